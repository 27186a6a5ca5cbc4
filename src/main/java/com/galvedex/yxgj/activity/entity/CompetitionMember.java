/*
 * A member's registration for one competition, with its audit and progress states and the exams
 * under it. All fields are read-only and boxed, so a missing status reads as null, not 0.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

/**
 * 我的比赛报名
 */
public class CompetitionMember extends BaseEntity {
    private Long competitionId;
    private String competitionName;
    private String competitionImgUrl;
    private Long competitionStartTime;
    private Long auditStatus; // 0审核中 1通过 2未通过
    private Long competitionProgressStatus; // 0进行中 1已结束
    private Long competitionApplyStatus;
    /**
     * May be null when the data carries no exams, so check for null before iterating.
     */
    private List<CompetitionExaminationMember> competitionExaminationMemberList;

    public Long getCompetitionId() {
        return competitionId;
    }

    public String getCompetitionName() {
        return competitionName;
    }

    public String getCompetitionImgUrl() {
        return competitionImgUrl;
    }

    public Long getCompetitionStartTime() {
        return competitionStartTime;
    }

    public Long getAuditStatus() {
        return auditStatus;
    }

    public Long getCompetitionProgressStatus() {
        return competitionProgressStatus;
    }

    public Long getCompetitionApplyStatus() {
        return competitionApplyStatus;
    }

    public List<CompetitionExaminationMember> getCompetitionExaminationMemberList() {
        return competitionExaminationMemberList;
    }
}
