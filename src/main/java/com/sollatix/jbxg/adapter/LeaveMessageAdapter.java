/*
 * Lists LeaveMessageInfo entries with any replies, from a private list copied at construction and
 * extended by addDatas. Every row shows the same avatar image, loaded through Glide, and the same
 * user name given to the constructor, plus the message's creation time and content. A reply block
 * and a divider appear only when the message has a non-empty reply; rows have no click handling.
 */
package com.sollatix.jbxg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.info.LeaveMessageInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMessageAdapter extends BaseAdapter {
    private List<LeaveMessageInfo> listDatas=new ArrayList<LeaveMessageInfo>();
    private Context mContext;
    /**
     * One image source shared by all rows, so every message shows the same avatar.
     */
    private String mPhotoImg;
    /**
     * Likewise shown on every row, not read from the messages.
     */
    private String userName;

    public LeaveMessageAdapter(Context mContext,List<LeaveMessageInfo> datas,String img,String userName){
        this.mContext=mContext;
        this.mPhotoImg=img;
        this.userName=userName;
        this.listDatas.clear();
        this.listDatas.addAll(datas);
    }

    /**
     * Appends to the end and redraws; nothing is removed, so adding the same page twice shows its
     * rows twice.
     */
    public void addDatas(List<LeaveMessageInfo> datas){
        listDatas.addAll(datas);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.leave_message_info, null);
            viewHolder.userName=(TextView)convertView.findViewById(R.id.userName);
            viewHolder.createTime=(TextView)convertView.findViewById(R.id.createTime);
            viewHolder.textLeaveMessage=(TextView)convertView.findViewById(R.id.textLeaveMessage);
            viewHolder.relativeRecoderMessage=(RelativeLayout)convertView.findViewById(R.id.relativeRecoderMessage);
            viewHolder.ReplayTime=(TextView)convertView.findViewById(R.id.ReplayTime);
            viewHolder.replayContent=(TextView)convertView.findViewById(R.id.replayContent);
            viewHolder.imgUser=(CircleImageView)convertView.findViewById(R.id.user_head_img);
            viewHolder.viewSelegment=convertView.findViewById(R.id.viewSelegment);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // Loading into the ImageView on every bind replaces any Glide load left over from the
        // recycled row's previous position; the source is the same for all rows.
        Glide.with(mContext).load(mPhotoImg).into(viewHolder.imgUser);
        viewHolder.userName.setText(userName);
        viewHolder.createTime.setText(listDatas.get(position).getCreated_at());
        viewHolder.textLeaveMessage.setText(listDatas.get(position).getContent());

        // A reply counts only if it is not null, not the literal text "null" and not empty:
        // "Thanks" shows the block with its reply time, while null, "null" or "" hide both the
        // block and the divider. The else branch is needed so a recycled row that had a reply does
        // not keep showing it.
        if (listDatas.get(position).getReply()!=null&&!listDatas.get(position).getReply().equals("null")&&!listDatas.get(position).getReply().equals("")){
            viewHolder.relativeRecoderMessage.setVisibility(View.VISIBLE);
            viewHolder.ReplayTime.setText(listDatas.get(position).getReply_at());
            viewHolder.replayContent.setText(listDatas.get(position).getReply());
            viewHolder.viewSelegment.setVisibility(View.VISIBLE);
        }else{
            viewHolder.relativeRecoderMessage.setVisibility(View.GONE);
            viewHolder.viewSelegment.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder{
        private TextView userName;
        private TextView createTime;
        private CircleImageView imgUser;
        private TextView textLeaveMessage;
        private RelativeLayout relativeRecoderMessage;
        private TextView ReplayTime;
        private TextView replayContent;
        private View viewSelegment;
    }
}
