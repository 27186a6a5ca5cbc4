/*
 * Upload reply that holds one relative file path, read through its getter.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 上传文件应答
 */
public class StsFile extends BaseEntity {
    private String url; // 文件相对地址

    public String getUrl() {
        return url;
    }
}
