/*
 * Paged Gson reply made of a result code, max_page and the items of one page as CompanyZdInfo
 * objects.
 */
package com.sollatix.jbxg.bean;

import com.sollatix.jbxg.info.CompanyZdInfo;

import java.util.List;

public class CompanyZDBean {

    private int result;
    private int max_page;
    private List<CompanyZdInfo> info;

    public int getResult() {
        return result;
    }

    public int getMax_page() {
        return max_page;
    }

    public List<CompanyZdInfo> getInfo() {
        return info;
    }
}
