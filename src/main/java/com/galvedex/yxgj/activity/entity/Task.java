/*
 * Learning task as the server returns it: title, a progress of 0 to 100, its learning items,
 * course and exam counts and a deadline. Only getters exist. The boxed counts and id can be null,
 * while progress and endTime fall back to 0 when absent.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

/**
 * 学习任务
 */
public class Task extends BaseEntity {
    private Long id;
    private String title;
    private int progress; // 进度 0-100
    private List<LearningTask> learningTaskList;
    private Long courseCount;
    private Long examCount;
    private long endTime; // 截止时间

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public List<LearningTask> getLearningTaskList() {
        return learningTaskList;
    }

    public Long getCourseCount() {
        return courseCount;
    }

    public Long getExamCount() {
        return examCount;
    }

    public long getEndTime() {
        return endTime;
    }
}
