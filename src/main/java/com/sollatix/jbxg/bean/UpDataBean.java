/*
 * Update check reply made of a result code and the update details in info.
 */
package com.sollatix.jbxg.bean;

public class UpDataBean {

    private int result;
    private UpDataInfoBean info;

    public int getResult() {
        return result;
    }

    public UpDataInfoBean getInfo() {
        return info;
    }
}
