/*
 * Gson reply with a result code, a message and an RLRegationInfoBean body.
 */
package com.sollatix.jbxg.bean;

public class RLRegationBean {

    private int result;
    private String msg;
    private RLRegationInfoBean info;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public RLRegationInfoBean getInfo() {
        return info;
    }
}
