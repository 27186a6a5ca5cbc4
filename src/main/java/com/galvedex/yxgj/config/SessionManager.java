/*
 * Manages the logged-in Session through one shared instance that also keeps the Context.
 * saveSession caches the Session and writes user id, session id, name, user type and avatar URL to
 * the "SP" preferences. getSession does not read those preferences back; on first use it parses
 * YxgjApp.getInstance().toString() with Gson into a Session. clearSession needs a cached Session,
 * so saveSession or a successful getSession must run first. finish drops the instance, and the
 * next getInstance starts with an empty cache.
 */
package com.galvedex.yxgj.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.entity.Session;

/**
 * 登录用户信息管理
 *
 */
public class SessionManager {
    protected static final String TAG = "LoginUserManager";
    protected static final String KEY_SESSION_ID = "SESSION_Id";
    protected static final String KEY_EM_USER_NAME = "EM_USER_NAME";
    protected static final String KEY_USER_ID = "USER_ID";
    protected static final String KEY_DEVICE_DISABLE = "KEY_DEVICE_DISABLE";
    protected static final String KEY_DEVICE_AUDIT = "KEY_DEVICE_AUDIT";
    protected static final String CLIENT_ROLE = "CLIENT_ROLE";
    protected static final String CLIENT_TYPE = "CLIENT_TYPE";
    protected static final String IS_FIRST_LOGIN_SERVER = "is_first_login_server";
    public static final String SESSION_ID_EMPTY = "";
    public static final long LOGIN_USER_ID_EMPTY = -1;
    private static SessionManager INSTANCE;
    private Session mSession = null;
    private Context mContext = null;

    /**
     * Because the constructor is public, an instance built here is separate from the one
     * getInstance returns and has its own cache.
     */
    public SessionManager(Context context) {
        mContext = context;
    }

    /**
     * Only the Context from the first call is kept; the Context passed on later calls is ignored
     * until finish resets the instance.
     */
    public static SessionManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SessionManager(context);
        }
        return INSTANCE;
    }

    public static void finish() {
        INSTANCE = null;
    }

    /**
     * 保存用户登录信息
     *
     * @param session 登录信息
     */
    public void saveSession(Session session) {
        mSession = session;
        SharedPreferences spf = mContext.getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // isFistLoginServer, the device values and vipGrade are not written, so they exist only in
        // the cached object.
        editor.putLong(KEY_USER_ID, session.getUserId());
        editor.putString(KEY_SESSION_ID, session.getSessionId());
        editor.putString(KEY_EM_USER_NAME, session.getUserName());
        editor.putString(CLIENT_TYPE, session.getmUserType());
        editor.putString("avatar_url", session.getAvatarUrl());
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
        saveSessionToFile(session);
    }

    /**
     * 解析应用保存的Session，结果不使用
     *
     * @param session
     */
    public void saveSessionToFile(Session session) {
        // Parse failures are printed and swallowed, so saveSession always finishes normally once
        // the preferences are committed.
        try {
            new Gson().fromJson(YxgjApp.getInstance().toString(), Session.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录,重置首次登录标记并保存
     */

    public void clearSession() {
        // A null mSession throws NullPointerException here. After the flag is reset, the whole
        // session is written again through saveSession.
        mSession.setFistLoginServer(false);
        saveSession(mSession);
    }


    /**
     * 取session
     * @return
     */
    public Session getSession(){
        // The parse runs only while the cache is empty. If it fails, null is returned and the next
        // call tries again.
        if (mSession == null) {
            try {
                mSession = new Gson().fromJson(YxgjApp.getInstance().toString(), Session.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSession;
    }
}
