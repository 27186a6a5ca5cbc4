/*
 * Request body that carries the phone, the password or verification pin, and device details such
 * as the device id, OS type, app and system versions, manufacturer, model and brand.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 登录、注册与改密的请求体
 */
public class UserSecure extends BaseEntity {
    private String phone;
    private String password;
    private String pin; // 验证码
    private String deviceId;
    private String osType;
    private String appVersion;
    private String systemVersion;
    private String manufacturer;
    private String model;
    private String brand;

    public UserSecure() {
    }

    /**
     * Sets everything except pin, so a login or register body leaves pin null unless setPin is
     * called afterwards.
     */
    public UserSecure(String phone, String password, String deviceId, String osType, String appVersion,
                      String systemVersion, String manufacturer, String model, String brand) {
        this.phone = phone;
        this.password = password;
        this.deviceId = deviceId;
        this.osType = osType;
        this.appVersion = appVersion;
        this.systemVersion = systemVersion;
        this.manufacturer = manufacturer;
        this.model = model;
        this.brand = brand;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Used for flows that need the verification code, and may be combined with setPhone and
     * setPassword on an object built with the empty constructor.
     */
    public void setPin(String pin) {
        this.pin = pin;
    }
}
