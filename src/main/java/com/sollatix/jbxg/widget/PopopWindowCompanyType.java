/*
 * Popup that lists entries from two parallel arrays, names and types, through CompanyTypeAdapter.
 * The adapter reports each row tap back through setSelection, which marks the row and records its
 * name and type. Confirm hands that pair to the registered OnGSLXClickListener, while cancel or a
 * release above id_pop_layout only dismisses. The first entry starts preselected, and setAnimation
 * replays the two entry animations that init starts.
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
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.CompanyTypeAdapter;

/**
 * 文件描述：公司类型选择框
 */

public class PopopWindowCompanyType extends PopupWindow implements CompanyTypeAdapter.SelectItemInterface {

    private View mPopView;                              //popwindow视图
    private ListView listView;                          //列表视图
    private String[] listDatas;                         //选项列表数据
    private Animation animation;                        //弹出框动画
    private Animation animation02;
    /**
     * Type codes parallel to listDatas: index i here belongs with name i there.
     */
    private String[] listDataTypes;                      //选项列表数据
    private CompanyTypeAdapter companyTypeAdapter;
    private LinearLayout id_pop_layout;

    //接口回调
    private OnGSLXClickListener onGSLXClickListener;
    private TextView textCancle;
    private TextView textSure;
    /**
     * Current pick as a name and type pair. It starts at index 0 and is overwritten by
     * setSelection.
     */
    private String selectStrName;
    private RelativeLayout relativeBc;
    private String selectType;
    private Context mContext;

    /**
     * Both arrays need at least one element, since index 0 is read as the default pick. The
     * adapter is built before init because init attaches it to the list. setPopupWindow runs last
     * because it needs the view inflated in init.
     */
    public PopopWindowCompanyType(Context context, String[] _listDatas, String[] _listDataTypes) {
        super(context);
        listDatas = _listDatas;
        listDataTypes = _listDataTypes;
        companyTypeAdapter = new CompanyTypeAdapter(context, listDatas, listDataTypes);
        selectStrName = listDatas[0];
        selectType = listDataTypes[0];
        companyTypeAdapter.setSelectItemInterface(this);
        mContext = context;
        init(context);
        setPopupWindow();
    }

    /**
     * @param context
     * @Description: 初始化数据
     */
    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.register_education, null);
        listView = (ListView) mPopView.findViewById(R.id.listViewEducation);
        animation = AnimationUtils.loadAnimation(context, R.anim.popupwindow_push_bottom_in);
        animation02 = AnimationUtils.loadAnimation(context, R.anim.popupwindow_apha_in);
        relativeBc = (RelativeLayout) mPopView.findViewById(R.id.relativeBc);
        id_pop_layout = (LinearLayout) mPopView.findViewById(R.id.id_pop_layout);
        // Both animations are started once here. setAnimation repeats the same calls later.
        id_pop_layout.setAnimation(animation);
        id_pop_layout.startAnimation(animation);
        relativeBc.setAnimation(animation02);
        relativeBc.startAnimation(animation02);
        listView.setAdapter(companyTypeAdapter);
        companyTypeAdapter.notifyDataSetChanged();
        textCancle = (TextView) mPopView.findViewById(R.id.textCancle);
        textSure = (TextView) mPopView.findViewById(R.id.textSure);

        textCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消
                dismiss();
            }
        });

        textSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确定
                if(selectStrName.equals("")){
                    Toast.makeText(mContext,"请选择公司类型",Toast.LENGTH_LONG).show();
                }else {
                    // The listener is used without a null check, so setOnGSLXClickListener must be
                    // called before the user can confirm.
                    onGSLXClickListener.setGslxOnItemClick(selectStrName,selectType);
                    dismiss();
                }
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
            // A release above id_pop_layout's top edge dismisses the popup. For example, with that
            // top at 600 px, releasing at y = 400 closes it and releasing at y = 700 does not.
            // Returning true consumes every event that reaches the root view.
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
     * The adapter calls this when a row is chosen. It passes the position back so the adapter can
     * mark that row, then stores the row's name and type for the confirm button.
     */
    @Override
    public void setSelection(int pos, String selectName, String selectType) {
        if (companyTypeAdapter != null) {
            companyTypeAdapter.setSelectItem(pos);
        }
        this.selectStrName = selectName;
        this.selectType=selectType;
    }


    /**
     * @param onGSLXClickListener 接口回调
     */
    public void setOnGSLXClickListener(OnGSLXClickListener onGSLXClickListener) {
        this.onGSLXClickListener = onGSLXClickListener;
    }

    // 回调接口
    public interface OnGSLXClickListener {
        public void setGslxOnItemClick(String selectStrName, String selectType);
    }

    /**
     * Reapplies and restarts the same two animations that init starts, logging each step.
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
