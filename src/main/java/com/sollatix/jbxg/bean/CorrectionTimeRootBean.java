/*
 * Gson reply for time correction: a result code, a message and a body holding the server's current
 * time in seconds.
 */
package com.sollatix.jbxg.bean;

public class CorrectionTimeRootBean {

    private int result;
    private String msg;
    private CorrectionTimeDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public CorrectionTimeDataBean getData() {
        return data;
    }
}
