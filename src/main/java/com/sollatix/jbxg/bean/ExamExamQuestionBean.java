package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable: TestPracticeActivity deep-copies the question list through object streams.
 */
public class ExamExamQuestionBean implements Serializable {

    private String title;
    private String type;
    private List<String> options;
    /**
     * Indices (from 0) of the right options.
     */
    private List<Integer> answer;
    @SerializedName("question_score")
    private String questionScore;
    /**
     * App-side state: chosen option index -> 1 right / 2 wrong. The server does not send it;
     * the initializer keeps it non-null after parsing.
     */
    @SerializedName("has_select")
    private Map<Integer, Integer> hasSelect = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<String> getOptions() {
        return options;
    }

    public List<Integer> getAnswer() {
        return answer;
    }

    public String getQuestionScore() {
        return questionScore;
    }

    public Map<Integer, Integer> getHasSelect() {
        return hasSelect;
    }
}
