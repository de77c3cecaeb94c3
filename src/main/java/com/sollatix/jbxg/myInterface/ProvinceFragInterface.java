/*
 * Callback pair to show and dismiss the province pop-up fragment.
 */
package com.sollatix.jbxg.myInterface;

// 显示隐藏弹出FragProvince接口
public interface ProvinceFragInterface {

    public void showMsg();

    public void dissMsg();
}
