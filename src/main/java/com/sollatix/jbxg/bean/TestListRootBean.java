/*
 * Top-level Gson reply with a result code, a message and a TestListDataBean body.
 */
package com.sollatix.jbxg.bean;

public class TestListRootBean {

    private int result;
    private String msg;
    private TestListDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public TestListDataBean getData() {
        return data;
    }
}
