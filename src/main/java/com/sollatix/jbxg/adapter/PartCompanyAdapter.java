/*
 * Lists an array of strings as a single-choice list, highlighting the row at selectPosition with a
 * visible check image and blue text. A row click only reports the position and its text through
 * SelectCompany04ItemInterface; the highlight moves only when the caller then passes that position
 * to setSelectItem, which redraws the list.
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

public class PartCompanyAdapter extends BaseAdapter {
    private Context context;
    private String[] listDatas;

    /**
     * pos replaces the field's -1 default because field initializers run before the constructor
     * body; passing -1 leaves every row unhighlighted, since positions start at 0.
     */
    public PartCompanyAdapter(Context context, String[] listDatas, int pos) {
        this.context = context;
        this.listDatas = listDatas;
        this.selectPosition = pos;
    }

    public class ViewHolder {
        private TextView textName;
        private ImageView imgSelect;
        private RelativeLayout relativeView;
    }

    private int selectPosition = -1;

    public void setSelectItem(int selectItem) {
        this.selectPosition = selectItem;
        notifyDataSetChanged();
    }

    /**
     * Needs a non-null array; its length is the row count.
     */
    @Override
    public int getCount() {
        return listDatas.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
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
        viewHolder.textName.setText(listDatas[i]);

        // Every row sets both its image visibility and its text colour, so a reused row that was
        // selected before is reset to GONE and black.
        if (selectPosition == i) {
            viewHolder.imgSelect.setVisibility(View.VISIBLE);
            viewHolder.textName.setTextColor(Color.parseColor("#0084FF"));
        } else {
            viewHolder.imgSelect.setVisibility(View.GONE);
            viewHolder.textName.setTextColor(Color.parseColor("#000000"));
        }

        // The listener must be set through setSelectItemInterface before a row is clicked.
        viewHolder.relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItemInterface.selectPartCompany(i,listDatas[i]);
            }
        });
        return convertView;
    }

    private SelectCompany04ItemInterface selectItemInterface;
    public void setSelectItemInterface(SelectCompany04ItemInterface selectItemInterface){
        this.selectItemInterface = selectItemInterface;
    }
    public interface SelectCompany04ItemInterface{
        void selectPartCompany(int position,String partCompany);
    }

}
