package com.galvedex.yxgj.activity.entity;

/**
 * 试卷结构下的题目
 */
public class ExamQuestion extends BaseEntity {
}
