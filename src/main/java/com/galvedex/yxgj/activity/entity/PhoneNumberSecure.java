/*
 * Request body holding a phone number and a pin, set only by the constructor and never changed
 * after.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 获取手机验证码的请求体
 */
public class PhoneNumberSecure extends BaseEntity {
    private String phone;
    private String pin;

    public PhoneNumberSecure(String phone, String pin) {
        this.phone = phone;
        this.pin = pin;
    }
}
