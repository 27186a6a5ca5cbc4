/*
 * A region with an id, a name and a letter header. Both name and header have setters; a Region
 * with name and header both set to "A" is what LetterAdapter draws as a grey, unclickable header
 * row.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 地区
 */
public class Region extends BaseEntity {
    private Long id;
    private String name;
    private String header; // 拼音首字母, 客户端排序用

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
