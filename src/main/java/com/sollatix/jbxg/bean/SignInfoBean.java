/*
 * Sign details with face_status, system_status, a message and is_sign; the status values are
 * strings, so checks on them are string comparisons.
 */
package com.sollatix.jbxg.bean;

public class SignInfoBean {

    private String face_status;
    private String system_status;
    private String message;
    private String is_sign;

    public String getFace_status() {
        return face_status;
    }

    public String getSystem_status() {
        return system_status;
    }

    public String getMessage() {
        return message;
    }

    public String getIs_sign() {
        return is_sign;
    }
}
