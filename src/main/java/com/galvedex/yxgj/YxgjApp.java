/*
 * Holds the process-wide application object: the current login session and a list of open
 * activities. onCreate stores the instance for getInstance and initialises the REST client, so
 * getInstance returns null until the system has created the application. Login replaces the
 * session and saves it through SessionManager. Logout resets it to an empty Session and finishes
 * every tracked activity. The getters and setters read or write fields of whichever Session is
 * current at the time of the call.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.galvedex.yxgj.activity.entity.Session;
import com.galvedex.yxgj.config.SessionManager;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.utils.SharePreConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用实例: 当前登录会话与打开的界面栈
 */
public class YxgjApp extends Application {

    /**
     * Assigned in onCreate and read through getInstance.
     */
    private static YxgjApp instance;
    /**
     * Activities in the order addActivity received them; an activity added twice appears twice,
     * and each remove drops only the first match.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();
    /**
     * Never null: it starts as an empty Session, Login replaces it with a non-null one (a null
     * argument fails before the assignment) and Logout resets it, so the delegating accessors
     * below need no null check.
     */
    private Session mSession = new Session();

    public static YxgjApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Test mode; both modes build the server address from FileCache.urlPath alike.
        RestClientNew.init(false);
    }

    public boolean initNetState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts as offline, as does having
        // no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //界面栈
    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Removed before finishing, so the list stops holding the activity; finish is skipped when
        // the activity is already finishing, so a call from its own finish path does not finish it
        // twice.
        mActivities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    //登录会话
    public void Login(Session session) {
        // The login answer's user type is set before the session object is built without it.
        session.setmUserType(mSession.getmUserType());
        // Must come after the copy above: once mSession is replaced, the previous user type is
        // gone.
        mSession = session;
        // Stores the same object that is now in memory, so the saved session and mSession agree at
        // this point.
        SessionManager.getInstance(this).saveSession(session);
    }

    public void Logout() {
        mSession = new Session();
        // commit writes synchronously, so the flag is stored before any activity is finished
        // below.
        getSharedPreferences(SharePreConstants.SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(SharePreConstants.IS_FIRST_LOGIN_SERVER, false).commit();
        // Iterates over a copy because finishActivity removes entries from mActivities, which
        // would otherwise throw ConcurrentModificationException during the loop.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            finishActivity(activity);
        }
    }

    /**
     * The session as JSON in Session's field names, which RestClientNew and SessionManager parse
     * back. Without a session it is "null", so no session headers are filled in.
     */
    @Override
    public String toString() {
        // Only the session id decides this: a Session with other fields set through the setters
        // below but no id still gives "null".
        return mSession.getSessionId() == null ? "null" : new Gson().toJson(mSession);
    }

    public long getmUserId() {
        return mSession.getUserId();
    }

    public void setmUserId(long mUserId) {
        mSession.setUserId(mUserId);
    }

    public String getmUserName() {
        return mSession.getUserName();
    }

    public void setmUserName(String mUserName) {
        mSession.setUserName(mUserName);
    }

    public String getSessionId() {
        return mSession.getSessionId();
    }

    public void setSessionId(String sessionId) {
        mSession.setSessionId(sessionId);
    }

    public String getmUserType() {
        return mSession.getmUserType();
    }

    public void setmUserType(String mUserType) {
        mSession.setmUserType(mUserType);
    }

    public Long getmDeviceDisable() {
        return mSession.getmDeviceDisable();
    }

    public void setmDeviceDisable(Long mDeviceDisable) {
        mSession.setmDeviceDisable(mDeviceDisable);
    }

    public Long getmDeviceAudit() {
        return mSession.getmDeviceAudit();
    }

    public void setmDeviceAudit(Long mDeviceAudit) {
        mSession.setmDeviceAudit(mDeviceAudit);
    }

    public String getAvatarUrl() {
        return mSession.getAvatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        mSession.setAvatarUrl(avatarUrl);
    }

    public long getVipGrade() {
        return mSession.getVipGrade();
    }

    public void setVipGrade(long vipGrade) {
        mSession.setVipGrade(vipGrade);
    }
}
