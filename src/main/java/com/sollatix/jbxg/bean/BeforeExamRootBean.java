/*
 * Top-level Gson reply for the pre-exam training, made of a result code, a message and the data
 * body.
 */
package com.sollatix.jbxg.bean;

public class BeforeExamRootBean {

    private int result;
    private String msg;
    private BeforeExamDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BeforeExamDataBean getData() {
        return data;
    }
}
