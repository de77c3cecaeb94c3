/*
 * Shows company types as a single-choice list from two parallel arrays: listDatas gives each row's
 * label and listTypes the matching value at the same index. setSelectItem stores the highlighted
 * index and redraws all rows. A tap only reports the index, label and value to the registered
 * SelectItemInterface, which must call setSelectItem to move the highlight.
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

/**
 * 公司类型的选择
 */
public class CompanyTypeAdapter extends BaseAdapter {
    private Context context;
    private String[] listDatas;
    /**
     * Read by index alongside listDatas, so it needs at least as many entries as listDatas;
     * getCount uses only listDatas.length.
     */
    private String[] listTypes;
    /**
     * Starts at -1, which matches no row, so nothing is highlighted until setSelectItem is called.
     */
    private int selectPosition=-1;

    //选择公司类型的接口
    private SelectItemInterface selectItemInterface;

    public CompanyTypeAdapter(Context context, String[] listDatas,String[] listTypes){
        this.context=context;
        this.listDatas=listDatas;
        this.listTypes=listTypes;
    }

    //设置选中项并刷新
    public void setSelectItem(int selectPosition){
        this.selectPosition=selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
    public View getView(final int position , View convertView, ViewGroup parent) {

        //优化适配
        final ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,R.layout.register_education_item,null);
            viewHolder.textName=(TextView)convertView.findViewById(R.id.textNames);  //文本信息
            viewHolder.imgSelect=(ImageView)convertView.findViewById(R.id.imgView);    //选择的图标
            viewHolder.relativeView=(RelativeLayout)convertView.findViewById(R.id.relativeView);     //相对布局
            //将viewHolder存储在converView中
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        viewHolder.textName.setText(listDatas[position]);
        // Both branches reset the row because views are recycled: with selectPosition 0, row 0
        // shows blue text and the icon, and a view reused for row 3 goes back to black with the
        // icon gone.
        if (selectPosition==position){
            viewHolder.imgSelect.setVisibility(View.VISIBLE);
            viewHolder.textName.setTextColor(Color.parseColor("#0084FF"));
        }else{
            viewHolder.imgSelect.setVisibility(View.GONE);
            viewHolder.textName.setTextColor(Color.parseColor("#000000"));
        }
        //选择事件
        viewHolder.relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a tap on row 1 this passes 1, listDatas[1] and listTypes[1]; the first
                // argument is the position although the interface calls it type.
                selectItemInterface.setSelection(position,listDatas[position],listTypes[position]);
            }
        });
        return convertView;
    }

    //选择事件的回调
    public interface SelectItemInterface{
        void setSelection(int type,String name,String nameType);
    }

    public void setSelectItemInterface(SelectItemInterface selectItemInterface){
        this.selectItemInterface=selectItemInterface;
    }


    public class ViewHolder{
        private TextView textName;
        private ImageView imgSelect;
        private RelativeLayout relativeView;
    }
}
