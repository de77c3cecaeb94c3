/*
 * Holds one record's state, success and error counts, score, time used and creation time, all as
 * strings, plus an integer index. Gson's @SerializedName binds each snake_case key to a camelCase
 * field, and the accessors only store and return values.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

public class SimulationTestDataBean {

    private String state;
    @SerializedName("success_num")
    private String successNum;
    @SerializedName("error_num")
    private String errorNum;
    private String score;
    @SerializedName("time_use")
    private String timeUse;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("_index_")
    private int Index_;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setIndex_(int index) {
        // No this. prefix is needed because the parameter is named index and the field Index_, so
        // the two names do not clash.
        Index_ = index;
    }

    public int getIndex_() {
        return Index_;
    }
}
