/*
 * Shows an array of names as a single-choice list where the row equal to selectPosition gets a
 * visible check image and blue (#0084FF) text, while all other rows get black text with the image
 * hidden. Clicking a row passes its position and name to SelectCompany01ItemInterface; the adapter
 * keeps its highlight until setSelectItem is called with a new position, which stores it and
 * redraws every row.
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

public class ProvinceCompanyAdapter extends BaseAdapter {
    private Context context;
    private String[] listDatas;

    /**
     * pos overrides the -1 initializer, since field initializers run ahead of the constructor
     * body.
     */
    public ProvinceCompanyAdapter(Context context, String[] listDatas, int pos) {
        this.selectPosition = pos;
        this.context = context;
        this.listDatas = listDatas;
    }

    public class ViewHolder {
        private TextView textName;
        private ImageView imgSelect;
        private RelativeLayout relativeView;
    }

    private int selectPosition = -1;

    public void setSelectItem(int pos){
        this.selectPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is not asked for any position.
        return listDatas==null?0:listDatas.length;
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
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.register_education_item, null);
            viewHolder.textName = (TextView) convertView.findViewById(R.id.textNames);
            viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.imgView);
            viewHolder.relativeView = (RelativeLayout) convertView.findViewById(R.id.relativeView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textName.setText(listDatas[position]);
        // Example: with selectPosition 2, row 2 turns blue with its image shown while rows 0, 1
        // and 3 are set to black with the image hidden, which also clears the style left on reused
        // rows.
        if(selectPosition == position){
            viewHolder.imgSelect.setVisibility(View.VISIBLE);
            viewHolder.textName.setTextColor(Color.parseColor("#0084FF"));
        }else{
            viewHolder.imgSelect.setVisibility(View.GONE);
            viewHolder.textName.setTextColor(Color.parseColor("#000000"));
        }

        // Requires setSelectCompany01ItemInterface to have been called before the first click.
        viewHolder.relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemInterface.selectProvinceCompany(position, listDatas[position]);
            }
        });
        return convertView;
    }
    private SelectCompany01ItemInterface selectItemInterface;

    public void setSelectCompany01ItemInterface(SelectCompany01ItemInterface selectItemInterface) {
        this.selectItemInterface = selectItemInterface;
    }

//    获取到item的接口监听，并设置给外部类
    public interface SelectCompany01ItemInterface{
        void selectProvinceCompany(int position, String company);
    }

}
