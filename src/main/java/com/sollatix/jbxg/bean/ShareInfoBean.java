/*
 * Gson reply with a result code and the share content in info.
 */
package com.sollatix.jbxg.bean;

public class ShareInfoBean {

    private int result;
    private ShareInfoDataBean info;

    public int getResult() {
        return result;
    }

    public ShareInfoDataBean getInfo() {
        return info;
    }
}
