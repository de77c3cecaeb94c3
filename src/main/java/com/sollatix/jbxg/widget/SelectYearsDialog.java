/*
 * Shows a list dialog of year strings on the given activity. A BaseAdapter over selectData draws
 * one row per string and colors blue the rows equal to selected. Tapping a row dismisses the
 * dialog and passes its position and string to the listener, while cancel or an outside tap only
 * dismisses it, with no callback.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollatix.jbxg.R;

import java.util.List;

/**
 * @Description: 选择年份弹窗，当前选中的年份高亮，点击某一年回调 select 并关闭
 */
public class SelectYearsDialog {

    public interface SelectListener {
        void select(int position, String selectStr);
    }

    /**
     * The adapter reads selectData directly on every call, so the list is used as passed, not
     * copied.
     */
    public static void show(final List<String> selectData, final String selected, final Activity activity, final SelectListener selectListener) {
        final Dialog selectYearsDialog = new Dialog(activity, R.style.Dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_years, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        selectYearsDialog.setContentView(view);
        selectYearsDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        selectYearsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        selectYearsDialog.setCanceledOnTouchOutside(true);

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return selectData.size();
            }

            @Override
            public Object getItem(int position) {
                return selectData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new row is inflated only when ListView has none to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_years, parent, false);
                }
                TextView tvYear = (TextView) convertView.findViewById(R.id.tv_year);
                tvYear.setText(selectData.get(position));
                // Both branches set a color because a reused row keeps its previous one. With data
                // ["2022", "2023"] and selected "2023", only the second row is blue; a null
                // selected highlights nothing, and equal duplicates are all highlighted.
                if (selectData.get(position).equals(selected)) {
                    tvYear.setTextColor(Color.parseColor("#3F81FB"));
                } else {
                    tvYear.setTextColor(Color.parseColor("#333333"));
                }
                return convertView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position is the index into selectData; the
                // dialog is dismissed before the callback runs.
                selectYearsDialog.dismiss();
                selectListener.select(position, selectData.get(position));
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYearsDialog.dismiss();
            }
        });

        selectYearsDialog.show();
    }
}
