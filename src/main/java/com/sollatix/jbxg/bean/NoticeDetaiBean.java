/*
 * Gson reply for a notice detail: a result code and an info object that holds its URL.
 */
package com.sollatix.jbxg.bean;

public class NoticeDetaiBean {

    private int result;
    private NoticeDetaiInfoBean info;

    public int getResult() {
        return result;
    }

    public NoticeDetaiInfoBean getInfo() {
        return info;
    }
}
