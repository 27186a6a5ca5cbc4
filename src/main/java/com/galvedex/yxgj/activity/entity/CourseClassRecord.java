/*
 * Write-only record of study progress for one course class: the client fills it through setters,
 * and it has no getters. The two lengths use different units, so a 90-second play that stopped at
 * 1:30 is duration 90 and position 90000.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 课节学习记录
 */
public class CourseClassRecord extends BaseEntity {
    private Long courseClassId;
    private Long duration; // 已学习秒数
    private Long position; // 播放位置 毫秒

    public void setCourseClassId(Long courseClassId) {
        this.courseClassId = courseClassId;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}
