/*
 * Shows a modal dialog that cannot be cancelled, with the finish text from an exam data bean and a
 * confirm row the user must tick before the go button works. Tapping go opens the online test
 * activity with the exam id and start and end times, finishes the calling activity and dismisses
 * the dialog. show() does nothing while a previous dialog still has an owner activity that is not
 * destroyed.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.bean.BeforeExamDataBean;
import com.sollatix.jbxg.ui.activity.OnlineTestActivity;

/**
 * 文件描述：学习完成提示框
 */
public class LearnCompleteDialog {

    /**
     * Static so only one dialog exists across all activities. It is reset to null only in the
     * dismiss listener, which lets the next show() build a fresh dialog. A dialog torn down with
     * its activity (no dismiss) does not hold the next show() back either.
     */
    private static Dialog learnCompleteDialog;

    public static void show(final Activity activity, BeforeExamDataBean examDataBean, final String examId, final String startTime, final String endTime) {
        // getOwnerActivity() is non-null here because each dialog gets its owner right after
        // creation. The early return applies even when a different activity calls show().
        if (learnCompleteDialog != null && !learnCompleteDialog.getOwnerActivity().isDestroyed()) {
            return;
        }
        learnCompleteDialog = new Dialog(activity);
        learnCompleteDialog.setOwnerActivity(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_learn_complete, null);
        final TextView tvGo = (TextView) view.findViewById(R.id.tv_go);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        LinearLayout llLearn = (LinearLayout) view.findViewById(R.id.ll_learn);
        final ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

        learnCompleteDialog.setContentView(view);
        learnCompleteDialog.getWindow().setDimAmount(0.8f);
        // A ColorDrawable built with no color is transparent, so only the inflated layout's own
        // background shows.
        learnCompleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        learnCompleteDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        learnCompleteDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap can close the dialog; within this class only the go
        // button dismisses it.
        learnCompleteDialog.setCancelable(false);
        learnCompleteDialog.show();

        // This runs after show(); examDataBean must be non-null.
        tvContent.setText(examDataBean.getFinishes());

        learnCompleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                learnCompleteDialog = null;
            }
        });

        llLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text doubles as the toggle state. While it reads 请确认, a tap confirms
                // and enables the button; any other text makes the tap revert to the disabled 请确认
                // state. A disabled view delivers no clicks, so the go listener only runs after
                // confirming.
                if (tvGo.getText().toString().equals("请确认")) {
                    ivIcon.setImageResource(R.mipmap.learn_select);
                    tvGo.setEnabled(true);
                    tvGo.setText("去测评");
                    tvGo.setTextColor(Color.parseColor("#0184FE"));
                } else {
                    ivIcon.setImageResource(R.mipmap.learn_unselect);
                    tvGo.setEnabled(false);
                    tvGo.setText("请确认");
                    tvGo.setTextColor(Color.parseColor("#B3B3B3"));
                }
            }
        });

        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OnlineTestActivity.class);
                intent.putExtra("id", examId);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                activity.startActivity(intent);
                // Dismissing after finish() still fires onDismiss, which clears the static field
                // so a later show() builds a new dialog.
                activity.finish();
                learnCompleteDialog.dismiss();
            }
        });
    }

}
