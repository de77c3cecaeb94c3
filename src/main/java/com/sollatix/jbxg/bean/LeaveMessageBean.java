/*
 * Holds one page of LeaveMessageInfo records, a result code and the highest page number. The list
 * is stored and handed back as the same reference, not a copy.
 */
package com.sollatix.jbxg.bean;

import com.sollatix.jbxg.info.LeaveMessageInfo;

import java.util.List;

public class LeaveMessageBean {

    private int max_page;
    private int result;
    /**
     * Null until setInfo is called, so callers must check before iterating.
     */
    private List<LeaveMessageInfo> info;

    public int getMax_page() {
        return max_page;
    }

    public void setMax_page(int max_page) {
        this.max_page = max_page;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<LeaveMessageInfo> getInfo() {
        return info;
    }


    public void setInfo(List<LeaveMessageInfo> info) {
        this.info = info;
    }
}
