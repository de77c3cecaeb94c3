/*
 * Lists upcoming tests in a non-cancelable dialog that has a cancel button and a button that opens
 * the test list screen. show builds the dialog, then setAdapter binds a BaseAdapter over the given
 * list to the shared ListView. The dialog and adapter are static and are cleared together on
 * dismiss. As a result, each new show creates an adapter over the new list instead of refreshing
 * the old one.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.bean.ExamRemindDataBean;
import com.sollatix.jbxg.ui.activity.TestListActivity;

import java.util.List;

/**
 * @Description: 测评提示弹窗
 */
public class TestTipDialog {
    private static ListView listView;
    /**
     * Non-null only while the dialog is open. setAdapter uses it to choose between creating a new
     * adapter and refreshing the existing one.
     */
    private static BaseAdapter baseAdapter;
    private static Dialog testTipDialog;

    public static void show(Activity activity, List<ExamRemindDataBean> examRemindDataBeans) {
        if (testTipDialog != null) return;
        testTipDialog = new Dialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_test_tip, null);

        RelativeLayout rlCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        RelativeLayout rlLook = (RelativeLayout) view.findViewById(R.id.rl_look);
        listView = (ListView) view.findViewById(R.id.list_view);
        testTipDialog.setContentView(view);
        testTipDialog.getWindow().setDimAmount(0.8f);
        testTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        testTipDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        testTipDialog.setCanceledOnTouchOutside(false);
        testTipDialog.setCancelable(false);
        testTipDialog.show();

        testTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                testTipDialog = null;
                // Clearing the adapter makes the next show bind a new one to the new ListView.
                // Without this, setAdapter would only notify the old adapter.
                baseAdapter = null;
            }
        });

        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testTipDialog.dismiss();
            }
        });

        rlLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testTipDialog.dismiss();
                // The dialog is dismissed before the list screen starts, so it does not stay on
                // top of it.
                activity.startActivity(new Intent(activity, TestListActivity.class));
            }
        });

        // Must run after listView is assigned above, since setAdapter attaches the adapter to it.
        setAdapter(activity, examRemindDataBeans);
    }

    private static void setAdapter(Activity activity, List<ExamRemindDataBean> examRemindDataBeans) {
        if (baseAdapter == null) {
            // The anonymous adapter keeps the list passed in and reads it on each call, so its
            // count and rows follow that list.
            baseAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return examRemindDataBeans.size();
                }

                @Override
                public Object getItem(int position) {
                    return examRemindDataBeans.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The position doubles as the id, so ids carry nothing beyond row order.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView;
                    ViewHolder viewHolder;
                    // A null convertView means there is no row to recycle: inflate a new row and
                    // cache its views in a holder on the tag. Otherwise reuse both.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        itemView = LayoutInflater.from(activity).inflate(R.layout.item_dialog_test_tip, null);
                        viewHolder.tvTestName = (TextView) itemView.findViewById(R.id.tv_test_name);
                        viewHolder.tvTestTime = (TextView) itemView.findViewById(R.id.tv_test_time);
                        viewHolder.tvIcon = (TextView) itemView.findViewById(R.id.tv_icon);
                        viewHolder.view = itemView.findViewById(R.id.view);
                        itemView.setTag(viewHolder);
                    } else {
                        itemView = convertView;
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.tvTestName.setText(examRemindDataBeans.get(position).getName());
                    viewHolder.tvIcon.setText(examRemindDataBeans.get(position).getWord());
                    viewHolder.tvTestTime.setText("测评时间：" + examRemindDataBeans.get(position).getExamDate());
                    // Type "0" and type "1" each pick their own background. Any other value falls
                    // through to the third.
                    if (examRemindDataBeans.get(position).getType().equals("0")) {
                        viewHolder.tvIcon.setBackgroundResource(R.drawable.dialog_test_remind_shi_bg);
                    } else if (examRemindDataBeans.get(position).getType().equals("1")) {
                        viewHolder.tvIcon.setBackgroundResource(R.drawable.dialog_test_remind_xin_bg);
                    } else {
                        viewHolder.tvIcon.setBackgroundResource(R.drawable.dialog_test_remind_nian_bg);
                    }
                    // 最后一项隐藏分隔线
                    if (position == examRemindDataBeans.size() - 1) {
                        // The else branch is needed because a recycled row that was once last
                        // would otherwise keep its divider hidden.
                        viewHolder.view.setVisibility(View.GONE);
                    } else {
                        viewHolder.view.setVisibility(View.VISIBLE);
                    }
                    return itemView;
                }

                // Caches the row's views so getView skips findViewById on recycled rows.
                class ViewHolder {
                    TextView tvTestName;
                    TextView tvTestTime;
                    TextView tvIcon;
                    View view;
                }
            };
            listView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
