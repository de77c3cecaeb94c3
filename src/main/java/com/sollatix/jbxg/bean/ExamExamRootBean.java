/*
 * Top-level Gson reply for an exam, made of a result code, a message and the exam data.
 */
package com.sollatix.jbxg.bean;

public class ExamExamRootBean {

    private int result;
    private String msg;
    private ExamExamDataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ExamExamDataBean getData() {
        return data;
    }
}
