/*
 * Gson reply holding a result code and the flat list of company nodes from which the tree is
 * built.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

/**
 * 企业树状结构: 全部公司, 由 parent_id 连成树("0" 为第一级)
 */
public class CompanyTreeBean {

    private int result;
    private List<CompanyTreeInfoBean> info;

    public int getResult() {
        return result;
    }

    public List<CompanyTreeInfoBean> getInfo() {
        return info;
    }
}
