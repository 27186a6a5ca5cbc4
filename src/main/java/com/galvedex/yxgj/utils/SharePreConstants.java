/*
 * Groups string constants for user name, password, first server login, avatar URL, machinery
 * amount and SP_NAME; being static final literals, they are inlined into callers at compile time.
 */
package com.galvedex.yxgj.utils;

public class SharePreConstants {
    // 用户登录名
    public static final String USER_NAME = "user_name";
    // 密码
    public static final String USER_PASSWORD = "user_password";

    public static final String SP_NAME = "yxgj.base.db";

    // 首次登录服务器
    public static final String IS_FIRST_LOGIN_SERVER = "IS_FIRST_LOGIN_SERVER";

    public static final String USER_AVATAR_URL = "avatar_url";

    public static final String MACHINERY_AMOUNT = "machinery_amount";
}
