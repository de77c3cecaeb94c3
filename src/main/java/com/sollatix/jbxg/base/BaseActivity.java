/*
 * Base activity that gives each screen a toast dialog builder, a Gson parser, title bar helpers
 * and read access to the login data stored on the device. onCreate creates the builder and
 * registers the activity with AppManager, and onDestroy unregisters it before the framework
 * teardown. setTitleName and setBtnBack look views up by id, so they work only after
 * setContentView has inflated a layout that contains textTitle and relBack.
 */
package com.sollatix.jbxg.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollatix.jbxg.AppStartActivity;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.ToastDialog;

/**
 * Activity基类: 标题栏、提示框、网络判断、本地用户信息
 */
public abstract class BaseActivity extends AppCompatActivity {

    //提示框
    public ToastDialog.Builder builder;
    //解析数据
    public Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created right after super.onCreate, so a subclass can use builder in its own onCreate
        // once it has called super.
        builder = new ToastDialog.Builder(this);
        AppManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化控件, 由子类在setContentView之后调用
     */
    protected abstract void initView();

    /**
     * 设置标题
     */
    public void setTitleName(String title) {
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(title);
    }

    /**
     * 返回按钮: 关闭当前界面
     */
    public void setBtnBack() {
        RelativeLayout relBack = (RelativeLayout) findViewById(R.id.relBack);
        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 判断网络是否可用
     */
    public boolean NetIsOK(Context cx) {
        return AppStartActivity.NetIsOK(cx);
    }

    public void goToActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /**
     * Every user getter reads this one private preferences file named by StrUtils.USERTOKENID;
     * each returns an empty string when its key was never saved, for example before the first
     * login.
     */
    private SharedPreferences getUserSp() {
        return getSharedPreferences(StrUtils.USERTOKENID, MODE_PRIVATE);
    }

    /**
     * 获取本地token
     */
    public String getUserToken() {
        return getUserSp().getString(StrUtils.userToken, "");
    }

    /**
     * 获取本地用户ID
     */
    public String getUserId_2() {
        return getUserSp().getString(StrUtils.userId, "");
    }

    /**
     * 获取本地员工ID(登录时保存)
     */
    public String getUserEmployId() {
        return getUserSp().getString(StrUtils.employee_id, "");
    }
}
