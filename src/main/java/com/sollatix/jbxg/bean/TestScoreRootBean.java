/*
 * Top-level Gson reply with a result code, a message and the score data body.
 */
package com.sollatix.jbxg.bean;

public class TestScoreRootBean {

    private int result;
    private String msg;
    private TestScoreDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public TestScoreDataBean getData() {
        return data;
    }
}
