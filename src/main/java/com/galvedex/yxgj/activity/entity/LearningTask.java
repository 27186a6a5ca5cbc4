/*
 * A titled group of course classes with a progress percentage; progress is a primitive int, so a
 * missing value reads as 0.
 */
package com.galvedex.yxgj.activity.entity;

import java.util.List;

/**
 * 学习任务中的一组课节
 */
public class LearningTask extends BaseEntity {
    private String title;
    private int progress; // 进度 0-100
    private List<CourseClass> courseClassList;

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public List<CourseClass> getCourseClassList() {
        return courseClassList;
    }
}
