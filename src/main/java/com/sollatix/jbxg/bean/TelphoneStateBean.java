/*
 * Gson reply with a result code, an integer employee_status and an info object that carries a
 * photo.
 */
package com.sollatix.jbxg.bean;

public class TelphoneStateBean {

    private int result;
    private TelphoneStateInfoBean info;
    private int employee_status;

    public int getResult() {
        return result;
    }

    public TelphoneStateInfoBean getInfo() {
        return info;
    }

    public int getEmployee_status() {
        return employee_status;
    }
}
