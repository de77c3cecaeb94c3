/*
 * Gson reply that carries only a result code and a message.
 */
package com.sollatix.jbxg.bean;

public class TagBeforeExamRootBean {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
