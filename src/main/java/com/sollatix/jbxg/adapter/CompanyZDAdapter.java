/*
 * Lists CompanyZdInfo entries from a private list filled by copying the constructor argument and
 * extended by addDatas. Each row shows the entry's publisher name, publish time and title stripped
 * of HTML tags by PubMethod.delHTMLTag, all read straight from the entry rather than from a nested
 * notice. Tapping a row passes its position and the entry id to the registered
 * OnItemClickListenerInterface.
 */
package com.sollatix.jbxg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.info.CompanyZdInfo;
import com.sollatix.jbxg.tools.PubMethod;

import java.util.ArrayList;
import java.util.List;

public class CompanyZDAdapter extends BaseAdapter {

    /**
     * Holds its own copy of the references given, so the caller's later edits to its own list are
     * not seen.
     */
    private List<CompanyZdInfo> listDatas=new ArrayList<CompanyZdInfo>();

    private OnItemClickListenerInterface onItemClickListener;
    private Context mContext;

    public CompanyZDAdapter(Context mContext,List<CompanyZdInfo> datas){
        this.mContext=mContext;
        this.listDatas.clear();
        this.listDatas.addAll(datas);
    }

    /**
     * Appends at the end and refreshes; rows already shown keep their positions, and duplicates
     * are kept.
     */
    public void addDatas(List<CompanyZdInfo> datas){
        this.listDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CompanyZdInfo at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a newly inflated row does the findViewById lookups; a recycled one brings its
        // ViewHolder back from the tag.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView = View.inflate(mContext, R.layout.company_zdinfo, null);
            viewHolder.textName=(TextView)convertView.findViewById(R.id.textName);
            viewHolder.textTime=(TextView)convertView.findViewById(R.id.textTime);
            viewHolder.textViewContent=(TextView)convertView.findViewById(R.id.textViewContent);
            viewHolder.relativeMain=(RelativeLayout)convertView.findViewById(R.id.relativeMain);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textName.setText(listDatas.get(position).getPublished_name());
        viewHolder.textTime.setText(listDatas.get(position).getPublished_at());
        viewHolder.textViewContent.setText(PubMethod.delHTMLTag(listDatas.get(position).getTitle()));

        // Rebound on each call so the captured position matches the row's current content.
        viewHolder.relativeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.setOnItemClick(position,listDatas.get(position).getId());
            }
        });

        return convertView;
    }

    public class ViewHolder{
        private TextView textName;
        private TextView textTime;
        private TextView textViewContent;
        private RelativeLayout relativeMain;
    }

    public void setOnItemClickListener(OnItemClickListenerInterface onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListenerInterface{
        void setOnItemClick(int position,String id);
    }
}
