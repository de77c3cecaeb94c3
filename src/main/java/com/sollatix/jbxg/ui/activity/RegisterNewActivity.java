package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;

/**
 * 注册
 */
public class RegisterNewActivity extends BaseActivity {

    /**
     * 一级公司列表(ProvinceFragment 读取)：名称、id、上级 id、地区 id，下标一一对应
     */
    public static String[] companyNames01 = new String[0];
    public static String[] companyIds01 = new String[0];
    public static String[] company_ParentIds01 = new String[0];
    public static String[] company_AreaIds01 = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_activity);
        setTitleName("注册");
        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {

    }
}
