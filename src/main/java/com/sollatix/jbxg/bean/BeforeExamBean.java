/*
 * Gson model holding title, name, read, idcard and the pre-exam flag; the annotation maps the
 * is_before_exam key to isBeforeExam, and every value stays a string.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

public class BeforeExamBean {

    private String title;
    private String name;
    private String read;
    private String idcard;
    @SerializedName("is_before_exam")
    private String isBeforeExam;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getRead() {
        return read;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getIsBeforeExam() {
        return isBeforeExam;
    }
}
