/*
 * Holds a result code, an employee status and a message, each read and written through a plain
 * getter and setter.
 */
package com.sollatix.jbxg.bean;

public class Register03Bean {

    private int result;
    /**
     * Starts at -1 rather than 0, so reading it before any set returns -1.
     */
    private int employee_status=-1;
    private String msg;
    public int getResult() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public int getEmployee_status() {
        return employee_status;
    }

    public void setEmployee_status(int employee_status) {
        this.employee_status = employee_status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
