package com.sollatix.jbxg.bean;

/**
 * Reply envelope of every server call: one = Base64 of the result JSON, two = MD5 of that JSON.
 */
public class BaseBean {

    private String one;
    private String two;

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }
}
