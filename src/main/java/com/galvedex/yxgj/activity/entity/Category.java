/*
 * A node in a category tree: pid links it to its parent and olevel gives its depth. All fields are
 * boxed and read-only.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 分类
 */
public class Category extends BaseEntity {
    private Long id;
    private String name;
    private Long pid; // 上级id
    private Long olevel; // 层级, 0-顶级

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getPid() {
        return pid;
    }

    public Long getOlevel() {
        return olevel;
    }
}
