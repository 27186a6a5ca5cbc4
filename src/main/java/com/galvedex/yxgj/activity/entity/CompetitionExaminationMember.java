/*
 * One exam a member holds within a competition, linking the exam, its paper and the paper result
 * by id. All fields are boxed Long or String, so a value missing from the data reads as null
 * rather than 0, and any check on examinationStatus must allow for null.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 比赛中我的考试
 */
public class CompetitionExaminationMember extends BaseEntity {
    private Long id; // 考试记录id
    private Long examinationId;
    private Long examPaperId;
    private Long examPaperResultId;
    private String examinationName;
    private Long examDuration; // 时长 秒
    private Long examinationStartTime;
    private Long examinationStatus; // 0未开始 1进行中 2已结束
    private Long endTime; // 交卷时间

    public Long getId() {
        return id;
    }

    public Long getExaminationId() {
        return examinationId;
    }

    public Long getExamPaperId() {
        return examPaperId;
    }

    public Long getExamPaperResultId() {
        return examPaperResultId;
    }

    public String getExaminationName() {
        return examinationName;
    }

    public Long getExamDuration() {
        return examDuration;
    }

    public Long getExaminationStartTime() {
        return examinationStartTime;
    }

    public Long getExaminationStatus() {
        return examinationStatus;
    }

    public Long getEndTime() {
        return endTime;
    }
}
