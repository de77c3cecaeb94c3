/*
 * Holds one history record: a state and its separate display name, success and error counts, score
 * and time used as strings, an integer index, and start and finish dates. @SerializedName binds
 * each snake_case key to a camelCase field. The accessors only store and return values, with no
 * parsing or checks, so numbers and dates stay in whatever text form the input used.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

public class TestScoreHistoryBean {

    private String state;
    @SerializedName("success_num")
    private String successNum;
    @SerializedName("error_num")
    private String errorNum;
    private String score;
    @SerializedName("time_use")
    private String timeUse;
    @SerializedName("state_name")
    private String stateName;
    @SerializedName("_index_")
    private int Index_;
    @SerializedName("exam_begins_date")
    private String examDateStart;
    @SerializedName("exam_finishes_date")
    private String examDateEnd;

    public String getExamDateStart() {
        return examDateStart;
    }

    public void setExamDateStart(String examDateStart) {
        this.examDateStart = examDateStart;
    }

    public String getExamDateEnd() {
        return examDateEnd;
    }

    public void setExamDateEnd(String examDateEnd) {
        this.examDateEnd = examDateEnd;
    }

    public void setSuccessNum(String successNum) {
        this.successNum = successNum;
    }

    public String getSuccessNum() {
        return successNum;
    }

    public void setErrorNum(String errorNum) {
        this.errorNum = errorNum;
    }

    public String getErrorNum() {
        return errorNum;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setTimeUse(String timeUse) {
        this.timeUse = timeUse;
    }

    public String getTimeUse() {
        return timeUse;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setIndex_(int index) {
        Index_ = index;
    }

    public int getIndex_() {
        return Index_;
    }
}
