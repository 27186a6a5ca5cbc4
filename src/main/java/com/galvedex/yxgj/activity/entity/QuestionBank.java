/*
 * Read-only id and name of one question bank; QuestionBankAdapter shows the name.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 题库
 */
public class QuestionBank extends BaseEntity {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
