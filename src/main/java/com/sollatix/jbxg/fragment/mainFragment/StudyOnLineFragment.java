/*
 * Shows a static online-study screen: it inflates the layout once, sets the title and wires the
 * top-left button to open the host activity's menu, while lazyLoad only logs and loads no data.
 */
package com.sollatix.jbxg.fragment.mainFragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.MenuInterface;

/**
 * 在线学习
 */

public class StudyOnLineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Cached so the layout is inflated only on the first onCreateView; later calls reuse it and
     * rebind it in initView.
     */
    private View view;
    private  MenuInterface.MyMenuInterface myMenuInterface;
    private ImageView imageViewZK;
    private TextView textTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view==null){
            view=inflater.inflate(R.layout.study_online,container,false);
        }
        // The host activity must implement MyMenuInterface, or this cast fails.
        myMenuInterface=(MenuInterface.MyMenuInterface)getActivity();
        initView();
        return view;
    }
    private void initView(){
        imageViewZK=(ImageView) view.findViewById(R.id.imageViewZK);
        imageViewZK.setOnClickListener(this);
        textTitle=view.findViewById(R.id.textTitle);
        textTitle.setText("在线学习");
        lazyLoad();
    }
    @Override
    protected void lazyLoad() {
        // Nothing is fetched; the call from initView only writes a log line.
        Log.i("showTag---","study");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewZK:
                myMenuInterface.setOpenMenu();
                break;
        }
    }
}
