/*
 * Each list feeds one picker: education and political as plain strings, and company types as
 * code/name pairs; any list the server leaves out stays null.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

/**
 * 注册前获取选项: 学历、政治面貌、公司类型
 */
public class RegisterBeforeBean {

    private int result;
    private List<String> education;
    private List<String> political;
    private List<CompanyTypeBean> company_type;

    public int getResult() {
        return result;
    }

    public List<String> getEducation() {
        return education;
    }

    public List<String> getPolitical() {
        return political;
    }

    public List<CompanyTypeBean> getCompany_type() {
        return company_type;
    }
}
