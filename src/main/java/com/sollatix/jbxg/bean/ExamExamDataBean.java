/*
 * Data body of an exam reply: the time allowed as minute text, the integer num, the finishing time
 * and the question list.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExamExamDataBean {

    /**
     * Kept as a string, so it must be parsed before it is used in arithmetic.
     */
    private String minute;
    private int num;
    /**
     * Unix time in seconds.
     */
    @SerializedName("exam_finishes_time")
    private int examFinishesTime;
    private List<ExamExamQuestionBean> question;

    public String getMinute() {
        return minute;
    }

    public int getNum() {
        return num;
    }

    public int getExamFinishesTime() {
        return examFinishesTime;
    }

    public List<ExamExamQuestionBean> getQuestion() {
        return question;
    }
}
