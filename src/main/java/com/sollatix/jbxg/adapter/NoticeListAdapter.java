/*
 * Shows notices in a list, each row built from one layout that holds two copies of the same
 * fields, one for unread and one for read notices. getView fills both copies from the NoticeInfo
 * at the row's position and shows only one of them, chosen by the notice's read time. Rows are
 * reused through a ViewHolder stored as the view's tag. A click on either copy goes to the
 * listener set through setOnItemClickListener, with the row position and the notice id; the
 * adapter never changes read state itself.
 */
package com.sollatix.jbxg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.info.NoticeInfo;
import com.sollatix.jbxg.tools.PubMethod;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<NoticeInfo> listDatas;
    private OnItemClickListenerInterface onItemClickListener;

    /**
     * Copies the given notices into a fresh ArrayList, so later adds or removes on the caller's
     * list do not change the rows; the NoticeInfo objects themselves are shared.
     */
    public NoticeListAdapter(Context context,List<NoticeInfo> listDatas){
        this.mContext = context;
        this.listDatas = new ArrayList<>();
        this.listDatas.clear();

        this.listDatas.addAll(listDatas);
    }

    /**
     * Appends to the end without checking for duplicates, then asks the list view to redraw;
     * passing the same page twice shows its notices twice.
     */
    public void addDatas(List<NoticeInfo> listDatas){
        this.listDatas.addAll(listDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the NoticeInfo; getItemId below does the same.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds lookups for both row variants so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder{
        private TextView noticeTitle;
        private TextView textContent;
        private TextView publishName;
        private TextView publistTime;
        private ImageView stateImg;
        private RelativeLayout relativeMain;

        private TextView noticeTitleHasRead;
        private TextView textContentHasRead;
        private TextView publishNameHasRead;
        private TextView publistTimeHasRead;
        private ImageView stateImgHasRead;
        private RelativeLayout relativeMainHasRead;
}

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
        if (convertView==null) {
            convertView=View.inflate(mContext, R.layout.notice_list_info, null);
            viewHolder=new ViewHolder();
            viewHolder.noticeTitle=(TextView)convertView.findViewById(R.id.noticeTitle);
            viewHolder.textContent=(TextView)convertView.findViewById(R.id.textContent);
            viewHolder.publishName=(TextView)convertView.findViewById(R.id.publishName);
            viewHolder.publistTime=(TextView)convertView.findViewById(R.id.publistTime);
            viewHolder.stateImg=(ImageView) convertView.findViewById(R.id.stateImg);
            viewHolder.relativeMain=(RelativeLayout)convertView.findViewById(R.id.relativeMain);


            viewHolder.noticeTitleHasRead=(TextView)convertView.findViewById(R.id.noticeTitleHasRead);
            viewHolder.textContentHasRead=(TextView)convertView.findViewById(R.id.textContentHasRead);
            viewHolder.publishNameHasRead=(TextView)convertView.findViewById(R.id.publishNameHasRead);
            viewHolder.publistTimeHasRead=(TextView)convertView.findViewById(R.id.publistTimeHasRead);
            viewHolder.stateImgHasRead=(ImageView) convertView.findViewById(R.id.stateImgHasRead);
            viewHolder.relativeMainHasRead=(RelativeLayout)convertView.findViewById(R.id.relativeMainHasRead);

            viewHolder.relativeMainHasRead=(RelativeLayout)convertView.findViewById(R.id.relativeMainHasRead);
            convertView.setTag(viewHolder);

        }else {
            // A reused row already carries its holder as tag, set when it was inflated above.
            viewHolder=(ViewHolder) convertView.getTag();
        }
		/*
		 * 向控件中添加数据
		 */
        viewHolder.noticeTitle.setText(listDatas.get(position).getNotice().getTitle());
        viewHolder.publishName.setText(listDatas.get(position).getNotice().getPublished_name());
        viewHolder.publistTime.setText(listDatas.get(position).getNotice().getPublished_at());
        viewHolder.textContent.setText(PubMethod.delHTMLTag(listDatas.get(position).getNotice().getContent()));


        viewHolder.noticeTitleHasRead.setText(listDatas.get(position).getNotice().getTitle());
        viewHolder.publishNameHasRead.setText(listDatas.get(position).getNotice().getPublished_name());
        viewHolder.publistTimeHasRead.setText(listDatas.get(position).getNotice().getPublished_at());
        viewHolder.textContentHasRead.setText(PubMethod.delHTMLTag(listDatas.get(position).getNotice().getContent()));

        // A notice counts as unread when read_at is null or is the text "null"; for example,
        // read_at "null" shows relativeMain and hides relativeMainHasRead. Both branches set both
        // visibilities because a reused row may still show the previous notice's state.
        if(listDatas.get(position).getRead_at()==null ||listDatas.get(position).getRead_at().equals("null")){
            viewHolder.relativeMain.setVisibility(View.VISIBLE);
            viewHolder.relativeMainHasRead.setVisibility(View.GONE);
        }else {
            viewHolder.relativeMain.setVisibility(View.GONE);
            viewHolder.relativeMainHasRead.setVisibility(View.VISIBLE);
        }



        // A new listener is set on every bind so a reused row reports its current position, not
        // the one it was first built for. setOnItemClickListener must be called before any row is
        // clicked.
        viewHolder.relativeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.setOnItemClick(position,listDatas.get(position).getId());
            }
        });

        viewHolder.relativeMainHasRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.setOnItemClick(position,listDatas.get(position).getId());
            }
        });

        return convertView;
    }

    /*
    *
    * 添加item点击处理，实现接口
    *
    * */
    public void setOnItemClickListener(OnItemClickListenerInterface onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    /**
     * Receives the clicked row's position and the id of that notice from NoticeInfo.getId().
     */
    public interface OnItemClickListenerInterface{
        void setOnItemClick(int position,String id);
    }



}
