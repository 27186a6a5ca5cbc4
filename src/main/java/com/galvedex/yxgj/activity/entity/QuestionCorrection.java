/*
 * Write-only error report on one question: the client fills it through setters, and it has no
 * getters. It names the question by id and the reporter by both id and name; any field left unset
 * stays null.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 题目纠错
 */
public class QuestionCorrection extends BaseEntity {
    private Long questionId;
    private Long feedbackType; // 反馈类型
    private String feedbackText;
    private Long createUserid;
    private String createUsername;

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public void setFeedbackType(Long feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setCreateUserid(Long createUserid) {
        this.createUserid = createUserid;
    }

    public void setCreateUsername(String createUsername) {
        this.createUsername = createUsername;
    }
}
