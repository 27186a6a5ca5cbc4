/*
 * Read-only carousel item with a title and an image address; it has no setters, so its fields are
 * filled only by deserialisation.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 首页轮播
 */
public class BannerYXGJ extends BaseEntity {
    private String title;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
