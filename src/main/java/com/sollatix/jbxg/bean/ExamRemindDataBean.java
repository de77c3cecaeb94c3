/*
 * A single exam reminder entry with name, word, exam date and type as strings; the annotation maps
 * the exam_date key to examDate.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

public class ExamRemindDataBean {

    private String name;
    private String word;
    @SerializedName("exam_date")
    private String examDate;
    private String type;

    public String getName() {
        return name;
    }

    public String getWord() {
        return word;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getType() {
        return type;
    }
}
