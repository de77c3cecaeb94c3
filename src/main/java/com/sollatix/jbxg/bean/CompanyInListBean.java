/*
 * Paged Gson reply made of a result code, the integer max_page, and the companies of the requested
 * page as CompanyInformationInfo items.
 */
package com.sollatix.jbxg.bean;

import com.sollatix.jbxg.info.CompanyInformationInfo;

import java.util.List;

public class CompanyInListBean {

    private int result;
    private int max_page;
    private List<CompanyInformationInfo> info;

    public int getResult() {
        return result;
    }

    public int getMax_page() {
        return max_page;
    }

    public List<CompanyInformationInfo> getInfo() {
        return info;
    }
}
