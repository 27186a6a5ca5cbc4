package com.galvedex.yxgj.activity.entity;

/**
 * 学习任务列表; header: 任务数, 今日学习时长, 超过的会员百分比
 */
public class TaskList extends EntityList<Task> {
}
