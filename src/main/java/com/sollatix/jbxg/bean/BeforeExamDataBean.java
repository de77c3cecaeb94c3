/*
 * Gson model of the data part of a pre-exam training reply: title, person name and idcard, the
 * introduce and remind texts, the integer num, the finishes value, and the questions, which share
 * the exam question shape.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

public class BeforeExamDataBean {

    private String title;
    private String name;
    private String idcard;
    private String introduce;
    private int num;
    private List<BeforeExamQuestionBean> questions;
    private String remind;
    private String finishes;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getNum() {
        return num;
    }

    public List<BeforeExamQuestionBean> getQuestions() {
        return questions;
    }

    public String getRemind() {
        return remind;
    }

    public String getFinishes() {
        return finishes;
    }
}
