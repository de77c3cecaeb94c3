/*
 * Personal information reply made of a result code and three sections, the login data, the
 * certificate data and the basic profile, each parsed into its own bean.
 */
package com.sollatix.jbxg.bean;

public class PersonalInformationBean {

    private int result;
    private LoginInfoBean login_info;
    private CertInfoBean cert_info;
    private BasicInfoBean basic_info;

    public int getResult() {
        return result;
    }

    public LoginInfoBean getLogin_info() {
        return login_info;
    }

    public CertInfoBean getCert_info() {
        return cert_info;
    }

    public BasicInfoBean getBasic_info() {
        return basic_info;
    }
}
