/*
 * Company information screen with a title, a menu button and three rows, each opening its own
 * activity. The view is inflated once and reused, and click handling is shared through one switch
 * in onClick.
 */
package com.sollatix.jbxg.fragment.mainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.myInterface.MenuInterface;
import com.sollatix.jbxg.ui.activity.CompanyInformationListDataActivity;
import com.sollatix.jbxg.ui.activity.CompanyIntroductionActivity;
import com.sollatix.jbxg.ui.activity.CompanyZDActivity;

public class ConpanyInformationFragment extends BaseFragment implements View.OnClickListener{
    private MenuInterface.MyMenuInterface myMenuInterface;
    private TextView textTitle;
    private View view;
    private ImageView imageViewZK;
    private RelativeLayout introduce,guizhang,gsMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the already inflated layout if the view is created again; initView still runs and
        // rebinds the click listeners.
        if (view==null){
            view=inflater.inflate(R.layout.conpany,container,false);
        }
        // The hosting activity must implement MenuInterface.MyMenuInterface, or this cast throws.
        myMenuInterface=(MenuInterface.MyMenuInterface)getActivity();
        initView();
        return view;
    }

    private void initView() {
        imageViewZK=(ImageView)view.findViewById(R.id.imageViewZK);
        imageViewZK.setOnClickListener(this);
        textTitle=(TextView)view.findViewById(R.id.textTitle);
        textTitle.setText("公司信息");
        introduce=(RelativeLayout)view.findViewById(R.id.introduce);
        guizhang=(RelativeLayout)view.findViewById(R.id.guizhang);
        gsMessage=(RelativeLayout)view.findViewById(R.id.gsMessage);
        introduce.setOnClickListener(this);
        guizhang.setOnClickListener(this);
        gsMessage.setOnClickListener(this);
        // lazyLoad is called directly here, so it runs on every view creation; on this screen it
        // only writes a log line.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        Log.i("showTag---","conpany");
    }

    @Override
    public void onClick(View view) {
        // Views whose ids are not listed fall through and do nothing.
        switch (view.getId()){
            case R.id.imageViewZK:
                // The button does not open the menu itself; it asks the host activity to do so.
                myMenuInterface.setOpenMenu();
                break;
            case R.id.introduce:
                // Each row starts an activity without passing any extras.
                startActivity(new Intent(getActivity(),CompanyIntroductionActivity.class));
                break;
            case R.id.guizhang:
                startActivity(new Intent(getActivity(),CompanyZDActivity.class));
                break;
            case R.id.gsMessage:
                startActivity(new Intent(getActivity(),CompanyInformationListDataActivity.class));
                break;
        }
    }
}
