/*
 * Gson reply with a result code and the sign details in info.
 */
package com.sollatix.jbxg.bean;

public class SignBean {

    private int result;
    private SignInfoBean info;

    public int getResult() {
        return result;
    }

    public SignInfoBean getInfo() {
        return info;
    }
}
