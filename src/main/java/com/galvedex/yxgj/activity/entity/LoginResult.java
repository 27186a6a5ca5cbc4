/*
 * Login answer with fields named as in the response, such as session_id and vip_grade, all
 * read-only. id, vip_grade and first_login are primitives, so absent values read as 0 or false,
 * while devicedisable and deviceaudit stay null when absent.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 登录应答
 */
public class LoginResult extends BaseEntity {
    private String session_id; // 会话id
    private long id; // 用户id
    private String type; // 用户类型
    private Long devicedisable; // 设备禁用
    private Long deviceaudit; // 设备审核
    private String avatar_url; // 头像
    private long vip_grade; // 会员等级
    private boolean first_login; // 是否首次登录

    public String getSession_id() {
        return session_id;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Long getDevicedisable() {
        return devicedisable;
    }

    public Long getDeviceaudit() {
        return deviceaudit;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public long getVip_grade() {
        return vip_grade;
    }

    public boolean isFirst_login() {
        return first_login;
    }
}
