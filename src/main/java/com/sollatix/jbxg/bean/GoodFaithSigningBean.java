/*
 * Paged Gson reply made of a result code, max_page and one page of GoodFaithSigningInfo items.
 */
package com.sollatix.jbxg.bean;

import com.sollatix.jbxg.info.GoodFaithSigningInfo;

import java.util.List;

public class GoodFaithSigningBean {

    private int result;
    private int max_page;
    private List<GoodFaithSigningInfo> info;

    public int getResult() {
        return result;
    }

    public int getMax_page() {
        return max_page;
    }

    public List<GoodFaithSigningInfo> getInfo() {
        return info;
    }
}
