package com.sollatix.jbxg.bean;

/**
 * A question of the pre-exam training: the same shape as an exam question (title, type, options, answer, and the
 * app-side has_select).
 */
public class BeforeExamQuestionBean extends ExamExamQuestionBean {
}
