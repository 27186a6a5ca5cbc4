package com.galvedex.yxgj.activity.entity;

/**
 * 设备授权
 */
public class DeviceAuthorize extends BaseEntity {
}
