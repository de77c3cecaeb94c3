/*
 * Carries a reminder text and an integer countdown. Gson maps them from the keys
 * before_exam_remind and count_down, and the accessors only store and return them.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

public class ExamNoticeDataBean {

    @SerializedName("before_exam_remind")
    private String beforeExamRemind;
    @SerializedName("count_down")
    private int countDown;

    public void setBeforeExamRemind(String beforeExamRemind) {
        this.beforeExamRemind = beforeExamRemind;
    }

    public String getBeforeExamRemind() {
        return beforeExamRemind;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public int getCountDown() {
        return countDown;
    }

}
