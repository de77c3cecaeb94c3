/*
 * Renders an array of names in the register_education_item layout as a one-choice list, marking
 * the row at selectPosition with a check image and blue text. The constructor's selectPosition
 * sets the starting mark; setSelectItem moves it and redraws. A tap on a row does not move the
 * mark itself but reports the position and name to SelectCompany03ItemInterface, leaving the
 * caller to decide whether to call setSelectItem.
 */
package com.sollatix.jbxg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;

public class TownCompanyAdapter extends BaseAdapter {
    private Context context;
    private String[] listDatas;

    public TownCompanyAdapter(Context context, String[] listDatas, int selectPosition) {
        this.context = context;
        this.listDatas = listDatas;
        this.selectPosition = selectPosition;
    }
    /**
     * 添加selectpos 的传递
     *
     */
    private int selectPosition = -1;
    /**
     * Any int is accepted; a value outside 0 to getCount()-1, such as -1, clears the mark from all
     * rows.
     */
    public void setSelectItem(int selectpos) {
        this.selectPosition = selectpos;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        private TextView textName;
        private RelativeLayout relativeView;
        private ImageView imgSelect;
    }
    @Override
    public int getCount() {
        // Needs a non-null array; each element becomes one row in array order.
        return listDatas.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // ViewHolder lookups happen only when a row is first inflated; recycled rows fetch them
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.register_education_item, null);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textNames);
            viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.imgView);
            viewHolder.relativeView = (RelativeLayout) convertView.findViewById(R.id.relativeView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textName.setText(listDatas[position]);
/*
*
* 条目点击后的样式改变
*
* */
        if (selectPosition == position) {
            viewHolder.imgSelect.setVisibility(View.VISIBLE);
            viewHolder.textName.setTextColor(Color.parseColor("#0084FF"));
        } else {
            viewHolder.imgSelect.setVisibility(View.GONE);
            viewHolder.textName.setTextColor(Color.parseColor("#000000"));
        }

        viewHolder.relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured per bind, so a recycled row reports the
                // index it currently shows; the listener must be set first.
                selectItemInterface.selectTowmCompany(position,listDatas[position]);
            }
        });
        return convertView;
    }

    private SelectCompany03ItemInterface selectItemInterface;
    public void setSelectItemInterface(SelectCompany03ItemInterface selectItemInterface){
        this.selectItemInterface = selectItemInterface;
    }
    public interface SelectCompany03ItemInterface{
        void selectTowmCompany(int position,String towmCompany);
    }
}
