/*
 * Base fragment that offers a Gson parser, a network check and read access to the login data
 * stored on the device. Subclasses load their content in lazyLoad, and onHiddenChanged calls it
 * again each time a show/hide switch makes the fragment visible, but only once its view exists.
 */
package com.sollatix.jbxg.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.sollatix.jbxg.AppStartActivity;
import com.sollatix.jbxg.tools.StrUtils;

/**
 * Fragment基类: 界面对用户可见时加载数据(lazyLoad)
 */
public abstract class BaseFragment extends Fragment {

    //解析数据
    public Gson gson = new Gson();

    /**
     * 界面可见时加载数据; 子类在onCreateView中首次调用
     */
    protected abstract void lazyLoad();

    /**
     * show/hide切换显示时
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // showing the fragment then starts no load.
        if (!hidden && getView() != null) {
            lazyLoad();
        }
    }

    /**
     * 判断网络是否可用
     */
    public boolean NetIsOK(Context cx) {
        return AppStartActivity.NetIsOK(cx);
    }

    public void goToActivity(Class<?> activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    /**
     * Depends on getActivity(), so the getters below need the fragment to be attached; each
     * returns an empty string for a key never saved.
     */
    private SharedPreferences getUserSp() {
        return getActivity().getSharedPreferences(StrUtils.USERTOKENID, Context.MODE_PRIVATE);
    }

    public String getUserToken() {
        return getUserSp().getString(StrUtils.userToken, "");
    }

    public String getUserId() {
        return getUserSp().getString(StrUtils.userId, "");
    }

    public String getUserPhoto() {
        return getUserSp().getString(StrUtils.userPhoto, "");
    }

    public String getUserName() {
        return getUserSp().getString(StrUtils.userName, "");
    }
}
