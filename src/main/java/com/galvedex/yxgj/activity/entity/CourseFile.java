/*
 * Read-only pair of a video id and the play credential that comes with it.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 课程视频文件
 */
public class CourseFile extends BaseEntity {
    private String videoId;
    private String videoPlayAuth; // 播放凭证

    public String getVideoId() {
        return videoId;
    }

    public String getVideoPlayAuth() {
        return videoPlayAuth;
    }
}
