/*
 * Gson model of one exam or assessment entry: id, type, name, start and end dates, remind and
 * introduce texts, type name, state, score, makeup_exam, selected and the years that can be
 * picked. The annotated fields map snake_case JSON keys to camelCase names. Every field except
 * select_data stays a string, so the caller must parse values that look numeric, such as state or
 * score.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExamBean {

    private String id;
    private String type;
    private String name;
    /**
     * Dates are kept in whatever text form the server sends; nothing in this bean parses them.
     */
    @SerializedName("exam_date_start")
    private String examDateStart;
    @SerializedName("exam_date_end")
    private String examDateEnd;
    private String remind;
    private String introduce;
    @SerializedName("type_name")
    private String typeName;
    private String state;
    private String score;
    @SerializedName("makeup_exam")
    private String makeupExam;
    private String selected;
    /**
     * Years that can be picked for this assessment (type "2").
     */
    @SerializedName("select_data")
    private List<String> selectData;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getExamDateStart() {
        return examDateStart;
    }

    public String getExamDateEnd() {
        return examDateEnd;
    }

    public String getRemind() {
        return remind;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getState() {
        return state;
    }

    public String getScore() {
        return score;
    }

    public String getMakeupExam() {
        return makeupExam;
    }

    public String getSelected() {
        return selected;
    }

    public List<String> getSelectData() {
        return selectData;
    }
}
