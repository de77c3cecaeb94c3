/*
 * Gson reply with a result code, a message, an integer employee_status and an info object holding
 * the is_real flag and a photo.
 */
package com.sollatix.jbxg.bean;

public class TakeHeadBean {

    private int result;
    private String msg;
    private int employee_status;
    private TakeHeadInfoBean info;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public int getEmployee_status() {
        return employee_status;
    }

    public TakeHeadInfoBean getInfo() {
        return info;
    }
}
