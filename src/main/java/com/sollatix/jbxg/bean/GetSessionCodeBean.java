/*
 * Gson reply with a result code and an integer time value.
 */
package com.sollatix.jbxg.bean;

public class GetSessionCodeBean {

    private int result;
    private int time;

    public int getResult() {
        return result;
    }

    public int getTime() {
        return time;
    }
}
