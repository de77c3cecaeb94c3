/*
 * Practice reply made of a result code, a message and the practice questions, which are parsed
 * with the same bean as exam questions.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

public class PracticeRootBean {

    private int result;
    private String msg;
    private List<ExamExamQuestionBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<ExamExamQuestionBean> getData() {
        return data;
    }
}
