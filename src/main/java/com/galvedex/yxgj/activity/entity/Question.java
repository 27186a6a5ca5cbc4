/*
 * A question with its options, answer, explanation and prescription images, all read-only.
 * selectItem is a JSON string, so callers parse the options themselves; recipeSmallUrl and
 * recipeUrl give a small and a full image.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 题目
 */
public class Question extends BaseEntity {
    private Long id;
    private String title;
    private Long type; // 1单选 2多选 3处方审核 4用药交代 5用药风险评估
    private String selectItem; // 选项 [{"text":..,"value":..}]
    /**
     * Kept as plain text; its format for each question type is not fixed here.
     */
    private String answer;
    private String explanation; // 解析
    private String recipeSmallUrl;
    private String recipeUrl;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getType() {
        return type;
    }

    public String getSelectItem() {
        return selectItem;
    }

    public String getAnswer() {
        return answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getRecipeSmallUrl() {
        return recipeSmallUrl;
    }

    public String getRecipeUrl() {
        return recipeUrl;
    }
}
