/*
 * Groups one BeforeExamBean with a list of ExamBean entries. Gson binds before_exam to beforeExam,
 * while exam uses its field name as the key.
 */
package com.sollatix.jbxg.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestListDataBean {

    @SerializedName("before_exam")
    private BeforeExamBean beforeExam;
    /**
     * Left null rather than empty when never set.
     */
    private List<ExamBean> exam;

    public void setBeforeExam(BeforeExamBean beforeExam) {
        this.beforeExam = beforeExam;
    }

    public BeforeExamBean getBeforeExam() {
        return beforeExam;
    }

    public void setExam(List<ExamBean> exam) {
        this.exam = exam;
    }

    public List<ExamBean> getExam() {
        return exam;
    }

}
