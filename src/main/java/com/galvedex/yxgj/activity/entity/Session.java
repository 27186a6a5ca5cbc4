/*
 * Holds the logged-in user's state as a mutable bean: id, name, session id, user type, two boxed
 * device values, avatar URL, VIP grade and a first-login flag. SessionManager writes parts of it
 * to SharedPreferences and rebuilds it with Gson. Gson matches JSON keys to the Java field names
 * such as mUserName and isFistLoginServer, not to the getter names, so renaming a field changes
 * which JSON key fills it.
 */
package com.galvedex.yxgj.activity.entity;

/**
 * 登录用户信息
 *
 */
public class Session {
    public boolean isFistLoginServer() {
        return isFistLoginServer;
    }

    public void setFistLoginServer(boolean fistLoginServer) {
        isFistLoginServer = fistLoginServer;
    }

    /**
     * Defaults to false. The getter and setter above are the only accessors, and
     * SessionManager.clearSession resets it through them.
     */
    private boolean isFistLoginServer; // 是否是第一次登陆
    private String sessionId; // 登录用户的sessionId
    private String mUserType; // 登录用户的类型
    private String mUserName; // 登录用户的名称
    private long mUserId; // 登录用户的id
    /**
     * The two device fields are boxed, so they stay null unless the eight-argument constructor or
     * a setter fills them.
     */
    private Long mDeviceDisable;
    private Long mDeviceAudit;
    private String avatarUrl; // 用户头像url
    private long vipGrade;

    /**
     * Gson can use this no-argument constructor when it builds a Session; every field then starts
     * at null, 0 or false until the JSON fills it.
     */
    public Session() {
    }

    /**
     * 获取用户名
     * @return
     */

    public String getUserName() {
        return mUserName;
    }

    /**
     * 设置用户名
     * @param mUserName
     */

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    /**
     * 获取用户id
     * @return
     */
    public long getUserId() {
        return mUserId;
    }

    /**
     * 设置用户id
     * @param mUserId
     */
    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    /**
     * 获取session
     * @return
     */

    public String getSessionId() {
        return sessionId;
    }

    /**
     * 设置session
     * @param sessionId
     */

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取用户类型
     * @return
     */
    public String getmUserType() {
        return mUserType;
    }

    /**
     * 设置用户类型
     * @param mUserType
     */
    public void setmUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public Long getmDeviceDisable() {
        return mDeviceDisable;
    }

    public void setmDeviceDisable(Long mDeviceDisable) {
        this.mDeviceDisable = mDeviceDisable;
    }

    public Long getmDeviceAudit() {
        return mDeviceAudit;
    }

    public void setmDeviceAudit(Long mDeviceAudit) {
        this.mDeviceAudit = mDeviceAudit;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(long vipGrade) {
        this.vipGrade = vipGrade;
    }

    /**
     * Fills every field except mUserType, which stays null until setmUserType is called.
     */
    public Session(long mUserId, String mUserName, String sessionId, boolean isFistLoginServer, Long mDeviceDisable,
                   Long mDeviceAudit, String avatarUrl, long vipGrade) {
        super();
        this.mUserId = mUserId;
        this.isFistLoginServer = isFistLoginServer;
        this.mUserName = mUserName;
        this.sessionId = sessionId;
        this.mDeviceDisable = mDeviceDisable;
        this.mDeviceAudit = mDeviceAudit;
        this.avatarUrl = avatarUrl;
        this.vipGrade = vipGrade;
    }

    // 只保存用户id和用户名，中间两个参数不使用
    public Session(long mUserId, String avatarUrl, String mUserType, String mUserName) {
        super();
        // Here avatarUrl, mUserType, vipGrade and the device fields all keep their defaults.
        this.mUserId = mUserId;

        this.mUserName = mUserName;
    }

    /**
     * vipGrade is printed inside single quotes like the string fields, e.g. vipGrade='3'. The
     * output is only for display, not for the Gson parsing in SessionManager.
     */
    @Override
    public String toString() {
        return "Session{" + "mUserId=" + mUserId + ", mUserName='" + mUserName + '\'' + ", isFistLoginServer="
                + isFistLoginServer + ", sessionId='" + sessionId + '\'' + ", mUserType='" + mUserType + '\''
                + ", mDeviceDisable=" + mDeviceDisable + ", mDeviceAudit=" + mDeviceAudit + ", avatarUrl='" + avatarUrl
                + '\'' + ", vipGrade='" + vipGrade + '\'' + '}';
    }
}
