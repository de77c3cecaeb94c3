/*
 * Top-level Gson reply with a result code, a message and an ExamNoticeDataBean body.
 */
package com.sollatix.jbxg.bean;

public class ExamNoticeRootBean {

    private int result;
    private String msg;
    private ExamNoticeDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ExamNoticeDataBean getData() {
        return data;
    }
}
