/*
 * Lists GoodFaithSigningInfo entries, each wrapping a notice, from a private list copied at
 * construction and extended by addDatas. Each row shows the notice title, its content with HTML
 * tags removed by PubMethod.delHTMLTag, and a signed or unsigned label chosen from the entry's own
 * is_sign value. Tapping a row passes the position and the entry id to the registered
 * OnItemClickListenerInterface.
 */
package com.sollatix.jbxg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.info.GoodFaithSigningInfo;
import com.sollatix.jbxg.tools.PubMethod;

import java.util.ArrayList;
import java.util.List;

public class GoodFaithSigningAdapter extends BaseAdapter {


    /**
     * Holds its own copy of the references passed in; the caller's list itself is not kept.
     */
    private List<GoodFaithSigningInfo> listDatas=new ArrayList<GoodFaithSigningInfo>();
    private OnItemClickListenerInterface onItemClickListener;
    private Context mContext;

    public GoodFaithSigningAdapter(Context mContext,List<GoodFaithSigningInfo> datas){
        this.mContext=mContext;
        this.listDatas.clear();
        this.listDatas.addAll(datas);
    }

    /**
     * Appends and redraws; existing positions and their click ids stay unchanged.
     */
    public void addDatas(List<GoodFaithSigningInfo> datas){
        this.listDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDatas.size();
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

        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.activity_good_faith_signing_list_item, null);
            viewHolder.noticeTitle=(TextView)convertView.findViewById(R.id.noticeTitle);
            viewHolder.textContent=(TextView)convertView.findViewById(R.id.textContent);
            viewHolder.isSign=(TextView)convertView.findViewById(R.id.is_sign);
            viewHolder.relativeMain=(RelativeLayout)convertView.findViewById(R.id.relativeMain);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        viewHolder.noticeTitle.setText(listDatas.get(position).getNotice().getTitle());
        viewHolder.isSign.setText(listDatas.get(position).getNotice().getIs_sign());
        viewHolder.textContent.setText(PubMethod.delHTMLTag(listDatas.get(position).getNotice().getContent()));
        // Only the exact string "1" counts as signed: "1" gives the green 已签约 label, while "0",
        // any other text or null gives the red 未签约 label. Null does not throw because equals is
        // called on the literal. The check reads is_sign from the entry, not from its notice, and
        // the text it sets replaces whatever was set above.
        if ("1".equals(listDatas.get(position).getIs_sign())){
            viewHolder.isSign.setText("已签约");
            viewHolder.isSign.setTextColor(Color.parseColor("#53ea75"));
        }else{
            viewHolder.isSign.setText("未签约");
            viewHolder.isSign.setTextColor(Color.parseColor("#e1594c"));
        }

        // Bound again on each call so a recycled row reports the entry now at this position.
        viewHolder.relativeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.setOnItemClick(position,listDatas.get(position).getId());
            }
        });

        return convertView;
    }

    public class ViewHolder{
        private TextView noticeTitle;
        private TextView textContent;
        private TextView isSign;
        private RelativeLayout relativeMain;
    }

    public void setOnItemClickListener(OnItemClickListenerInterface onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListenerInterface{
        void setOnItemClick(int position,String id);
    }
}
