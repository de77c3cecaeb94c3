/*
 * Paged Gson reply with a result code, max_page and the notices of one page as NoticeInfo items.
 */
package com.sollatix.jbxg.bean;

import com.sollatix.jbxg.info.NoticeInfo;

import java.util.List;

public class NoticeBean {

    private int result;
    private int max_page;
    private List<NoticeInfo> info;

    public int getResult() {
        return result;
    }

    public int getMax_page() {
        return max_page;
    }

    public List<NoticeInfo> getInfo() {
        return info;
    }
}
