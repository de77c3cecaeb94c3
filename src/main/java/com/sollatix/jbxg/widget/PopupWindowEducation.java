/*
 * Popup that offers a list of string choices through EducationAdapter and reports the chosen one
 * to an OnEduSureClickListener. Row taps reach setSelection through the adapter's
 * SelectItemInterface callback, which marks the row and stores its text. Confirm forwards that
 * text and dismisses; cancel or a release above id_pop_layout just dismisses. It opens with the
 * first entry selected and can replay its entry animations through setAnimation.
 */
package com.sollatix.jbxg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.EducationAdapter;

/**
 * 文件描述：PopupWindow选择框
 */

public class PopupWindowEducation extends PopupWindow implements EducationAdapter.SelectItemInterface {

    private View mPopView;                              //popwindow视图
    private ListView listView;                          //列表视图
    private String[] listDatas;                         //选项列表数据
    private EducationAdapter educationAdapter;
    private LinearLayout id_pop_layout;

    //接口回调
    private OnEduSureClickListener onEduSureClickListener;
    private TextView textCancle;
    private TextView textSure;
    private String selectStrName;
    private Animation animation;
    private Animation animation02;
    private RelativeLayout relativeBc;

    /**
     * _listDatas needs at least one element, as element 0 is the starting pick. init must come
     * after the animations are loaded, since it starts them, and before setPopupWindow, which uses
     * the inflated view.
     */
    public PopupWindowEducation(Context context, String[] _listDatas) {
        super(context);
        listDatas = _listDatas;
        educationAdapter = new EducationAdapter(context, listDatas);
        // Because the first entry is preselected, confirming right away reports listDatas[0].
        selectStrName = listDatas[0];
        educationAdapter.setSelectItemInterface(this);
        animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_push_bottom_in);
        animation02 = AnimationUtils.loadAnimation(context, R.anim.popupwindow_apha_in);
        init(context);
        setPopupWindow();
    }

    /**
     * @Description: 初始化数据
     * @param context
     */
    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.register_education, null);
        relativeBc = (RelativeLayout) mPopView.findViewById(R.id.relativeBc);
        id_pop_layout = (LinearLayout) mPopView.findViewById(R.id.id_pop_layout);
        listView=(ListView) mPopView.findViewById(R.id.listViewEducation);
        listView.setAdapter(educationAdapter);
        id_pop_layout.setAnimation(animation);
        id_pop_layout.startAnimation(animation);
        relativeBc.setAnimation(animation02);
        relativeBc.startAnimation(animation02);
        educationAdapter.notifyDataSetChanged();
        textCancle = (TextView) mPopView.findViewById(R.id.textCancle);
        textSure = (TextView) mPopView.findViewById(R.id.textSure);

        textCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消
                dismiss();
            }
        });

        // No null check guards the listener, so setOnEduSureClickListener has to be called before
        // the user can press confirm.
        textSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确定
                onEduSureClickListener.setEduOnItemClick(selectStrName);
                dismiss();
            }
        });
    }

    /**
     * @Description: 设置popwindow
     */
    @SuppressLint("InlinedApi")
    private void setPopupWindow() {
        // 设置PopView
        this.setContentView(this.mPopView);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置是否获取焦点，为false则点击返回按钮会退出当前Activity，如果为true，则先退出PopupWindow
        this.setFocusable(true);

        // 设置背景透明
        this.setBackgroundDrawable(null);
        // 设置触屏监听
        this.mPopView.setOnTouchListener(new View.OnTouchListener() {
            // Coordinates are relative to the popup root. A release whose y is smaller than
            // id_pop_layout's top closes the popup, for example y = 120 against a top of 450.
            // Every event reaching the root view is consumed.
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                int height = mPopView.findViewById(R.id.id_pop_layout).getTop();
                int y = (int) arg1.getY();
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * The adapter invokes this for the tapped row. It hands the position back so the row is
     * marked, and saves the row's text for the confirm button.
     */
    @Override
    public void setSelection(int pos, String selectName) {
        if (educationAdapter != null) {
            educationAdapter.setSelectItem(pos);
        }
        this.selectStrName = selectName;
    }


    /**
     * @param onEduSureClickListener 接口回调
     */
    public void setOnEduSureClickListener(OnEduSureClickListener onEduSureClickListener) {
        this.onEduSureClickListener = onEduSureClickListener;
    }

    // 回调接口
    public interface OnEduSureClickListener {
        /**
         * Receives the selected entry's text when confirm is pressed.
         */
        public void setEduOnItemClick(String selectStrName);
    }

    /**
     * Restarts both entry animations on id_pop_layout and relativeBc exactly as init did, logging
     * as it goes.
     */
    public void setAnimation(){
        Log.i("tag-----","ssssss");
        if(animation!=null){
            Log.i("tag-----","animatiob");
            id_pop_layout.setAnimation(animation);
            id_pop_layout.startAnimation(animation);
        }
        if(animation02!=null){
            relativeBc.setAnimation(animation02);
            relativeBc.startAnimation(animation02);
        }
    }
}
