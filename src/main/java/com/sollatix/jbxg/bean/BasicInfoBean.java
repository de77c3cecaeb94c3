/*
 * Gson model of the basic profile section of the personal information reply: cert_number, company
 * name, join date, education, school, political status, address and creation time, all kept as the
 * strings the server sends.
 */
package com.sollatix.jbxg.bean;

public class BasicInfoBean {

    private String cert_number;
    private String company_name;
    private String join_company_time;
    private String education;
    private String school;
    private String political;
    private String address;
    private String created_at;

    public String getCert_number() {
        return cert_number;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getJoin_company_time() {
        return join_company_time;
    }

    public String getEducation() {
        return education;
    }

    public String getSchool() {
        return school;
    }

    public String getPolitical() {
        return political;
    }

    public String getAddress() {
        return address;
    }

    public String getCreated_at() {
        return created_at;
    }
}
