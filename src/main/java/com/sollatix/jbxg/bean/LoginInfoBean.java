/*
 * Login section of the personal information reply, holding the mobile number.
 */
package com.sollatix.jbxg.bean;

public class LoginInfoBean {

    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
