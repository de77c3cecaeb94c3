/*
 * Top-level Gson reply with a result code, a message and a list of exam reminder entries; the list
 * stays null when the key is absent.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

public class ExamRemindRootBean {

    private int result;
    private String msg;
    private List<ExamRemindDataBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExamRemindDataBean> getData() {
        return data;
    }
}
