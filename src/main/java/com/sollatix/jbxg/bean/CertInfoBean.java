/*
 * Gson model of the certificate section of the personal information reply, holding name, idcard,
 * sex, nation and birthday as server strings.
 */
package com.sollatix.jbxg.bean;

public class CertInfoBean {

    private String name;
    private String idcard;
    private String sex;
    private String nation;
    private String birthday;

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }
}
