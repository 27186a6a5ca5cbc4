/*
 * Shows the splash screen for at least LOAD_TIME, then asks the server for the newest Android
 * build and either offers the update or tries a silent login with the phone and password saved in
 * preferences. Control runs from onCreate through SplashTask, checkVersion and Login to loginPost,
 * each stage handing off from a Retrofit callback. A successful login fills the shared myApp state
 * and opens IndexActivity through startMain. Every other outcome ends in startLoading, which opens
 * LoginActivity. The progress dialog started in checkVersion is stopped on each branch that
 * follows it.
 */
package com.galvedex.yxgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.AppVersion;
import com.galvedex.yxgj.activity.entity.LoginResult;
import com.galvedex.yxgj.activity.entity.Session;
import com.galvedex.yxgj.activity.entity.UserSecure;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {

    private static final int UNLOGINED = -1;
    /**
     * Milliseconds SplashTask sleeps before the version check starts, so the splash stays up at
     * least this long.
     */
    private static final long LOAD_TIME =  2000;
    private SharedPreferences mPreferences;
    private String mPhone;
    private String mPassword;
    
    /**
     * versionCode of the installed package; sent with the version request and compared with the
     * server's versionCode to decide on an update.
     */
    private int mAppCode;
    private String mVersionName;
    
    /**
     * Read from preferences key IS_FIRST_LOGIN_SERVER; automatic login is attempted only when it
     * is true.
     */
    boolean isFirstLoginServer = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // When the launch only brings an already running task to the front, the splash closes at
        // once instead of rerunning the version check and login.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {   
            finish();   
            return;
        }  
        
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mAppCode = packageInfo.versionCode;
        mVersionName = packageInfo.versionName;
        
        // Missing keys read as an empty string or false, so a first run never auto-logs in.
        mPreferences = getSharedPreferences("yxgj.base.db", Context.MODE_PRIVATE);
        mPhone = mPreferences.getString("user_name", "");
        mPassword = mPreferences.getString("user_password", "");
        isFirstLoginServer = mPreferences.getBoolean("IS_FIRST_LOGIN_SERVER", false);
        
        // The task only waits LOAD_TIME off the main thread. checkVersion then runs on the UI
        // thread from onPostExecute, unless the splash was left meanwhile.
        new SplashTask().execute("");
    }
    
    /**
     * Online, it requests the latest Android version for mAppCode. A strictly greater server
     * versionCode leads to the update prompt, while an equal or lower one continues to Login. A
     * 400 reply shows the server's error text, other HTTP errors go through logoutMessage, and a
     * transport failure shows nothing; all three then open the login screen. Offline, it only
     * toasts and opens the login screen.
     */
    void checkVersion(){
    	if(myApp.initNetState()){
    		startProgressDialog("启动中..");
    		Call <AppVersion> callGetLatestAndroidAppVersion = RestClientNew.getApi().getLatestAndroidAppVersion(mAppCode);
    		callGetLatestAndroidAppVersion.enqueue(new Callback<AppVersion>() {
                @Override
                public void onResponse(final Call<AppVersion> call, final Response<AppVersion> response) { 
                	if(response.body()!=null){
                		AppVersion appVersion = response.body();
                        if(appVersion.getVersionCode()> mAppCode){
                        	stopProgressDialog();
                        	// A t query parameter taken from CommonUtils.getSysMillistime is
                        	// appended, so each download URL differs, as in url?t=<value>.
                        	String apkPath = appVersion.getUrl()+"?t="+CommonUtils.getSysMillistime();
                        	showUpdateApp(apkPath);
                        }else{
                        	Login();
                        }
                	}else{
 		               	stopProgressDialog();
 		               	String message = "";
 		               	// Only a 400 reply has its error body read; for other codes handleError
 		               	// gets an empty message and supplies its own text.
 		               	if(response.code()==400){
 		               		try {
 		                        message = response.errorBody().string();
 		                    } catch (Exception e) { e.printStackTrace();}
 		               		
 		               		RestResult restResult = RestClientNew.handleError(response.code(), message);
 		               		showToast(getApplicationContext(), restResult.getMessage());
 		               	}else{
 		               		RestResult restResult = RestClientNew.handleError(response.code(), message);
 		               		logoutMessage(SplashActivity.this, restResult.getMessage(), BaseActivity.number_1);
 		               	}
                		startLoading();
                	}
                }
                @Override
                public void onFailure(final Call<AppVersion> call, final Throwable t) {
                	stopProgressDialog();
                	startLoading();
                }
            });
    	}else{
    		showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
    		startLoading();
    	}
    }
    
    
    
    /**
     * Auto-login needs the flag true and both saved phone and password non-empty. Otherwise the
     * dialog from checkVersion is stopped here and the login screen opens; on the loginPost path
     * its callbacks stop the dialog instead.
     */
    void Login(){
    	if(isFirstLoginServer){
    		if(mPhone!=null&&mPhone.length()>0&&mPassword!=null&&mPassword.length()>0){
    			loginPost();
    		}else{
    			stopProgressDialog();
    			startLoading();
    		}
    	}else{
    		 stopProgressDialog();
    		 startLoading();
    	}
    }

    /**
     * Builds a UserSecure from the saved credentials plus device details and posts it. Each device
     * lookup has its own try, so a failing helper keeps its preset default while the others still
     * fill in; if the UUID-based device id throws, Utils.getUUID is used instead. Anything thrown
     * while building or enqueueing the call reaches the outer catch, which toasts and opens the
     * login screen.
     */
    void loginPost(){
    	String deviceId = "";
    	String systemVersion = "未知型号";
    	String manufacturer = "未知厂商";//制造商
    	String model = "未知型号";
    	String brand = "未知品牌";	
    	String version = "ver: ";
    	
    	try{
    		try {
    			deviceId = Utils.getUUIDDeviceId(this);
    		} catch (Exception e1) {
    			deviceId = Utils.getUUID();
    			e1.printStackTrace();
    		}
    		
    		try {systemVersion = Utils.getSystemVersion(); } catch (Exception e) {e.printStackTrace();}
    		try {manufacturer = Utils.getManufacturer();} catch (Exception e) {e.printStackTrace();}
    		try {model = Utils.getSystemModel();	} catch (Exception e) {e.printStackTrace();}
    		try {brand = Utils.getDeviceBrand();} catch (Exception e) {e.printStackTrace();}
    		
    		try {
    			version = "ver: "+mVersionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
    		UserSecure userSecure = new UserSecure(this.mPhone, this.mPassword, deviceId, "android", version, systemVersion, manufacturer, model, brand);
    		Call<LoginResult> call = RestClientNew.getApi().login(userSecure);
    		call.enqueue(new Callback<LoginResult>() {
                @Override
                public void onResponse(final Call<LoginResult> call, final Response<LoginResult> response) {
                	stopProgressDialog();
                	if(response.body()!=null){
                		try {
                    		LoginResult loginResult = response.body();
                    		// A body without a session id counts as a rejected login, not a
                    		// success.
                    		if(loginResult.getSession_id()==null){
                				String exceptionMessage = "登录授权失败";
                           		showToast(SplashActivity.this.getApplicationContext(), exceptionMessage);
                           		startLoading();
                    		}else{
	                    		// Copies the login result into myApp before Login(session) and
	                    		// startMain, so these values are set before IndexActivity is
	                    		// started.
	                    		myApp.setmUserId(loginResult.getId());
	                            myApp.setmUserName(mPhone);
	                            myApp.setSessionId(loginResult.getSession_id());
	                            myApp.setmUserType(loginResult.getType());
	                            
	                            myApp.setmDeviceDisable(loginResult.getDevicedisable());
	                            myApp.setmDeviceAudit(loginResult.getDeviceaudit());
	                            myApp.setAvatarUrl(loginResult.getAvatar_url());
	                            myApp.setVipGrade(loginResult.getVip_grade());
	                            
	                            // mPhone serves as the user name here, not a value from the
	                            // server.
	                            Session session = new Session(loginResult.getId(), mPhone, loginResult.getSession_id(), loginResult.isFirst_login(), loginResult.getDevicedisable(), loginResult.getDeviceaudit(), loginResult.getAvatar_url(), loginResult.getVip_grade());
	                            myApp.Login(session);
	                            
	                            startMain();
                    		}
                		} catch (Exception e) {
            				e.printStackTrace();
            				String exceptionMessage = "err:登录授权失败";
                       		showToast(SplashActivity.this.getApplicationContext(), exceptionMessage);
                       		startLoading();
            			} 
                	}else{  
                		// Unlike checkVersion, every HTTP error here is only toasted, never passed
                		// to logoutMessage; a 400 reply supplies its error body as the message.
                		int code = response.code();
                		String message = "";
                		if(code==400){
            				try {
                                message = response.errorBody().string();
            				
            				} catch (Exception e) {
            					e.printStackTrace();
            				}
            				RestResult restResult = RestClientNew.handleError(response.code(), message);
                    		showToast(getApplicationContext(), restResult.getMessage());
            			}else{
            				RestResult restResult = RestClientNew.handleError(response.code(), message);
                    		showToast(getApplicationContext(), restResult.getMessage());
            			}
                		startLoading();
                	}
                }
                @Override
                public void onFailure(final Call<LoginResult> call, final Throwable t) {
                	stopProgressDialog();
                    String exceptionMessage = "服务器请求失败";
                	showToast(SplashActivity.this.getApplicationContext(), exceptionMessage);
                	startLoading();
                }
            });
    	}catch(Exception e){
    		stopProgressDialog();
    		String exceptionMessage = "参数错误";
    		e.printStackTrace();
    		showToast(getApplicationContext(), exceptionMessage);
    		startLoading();
    	}
    }
    
    /**
     * 启动到登录界面
     */
    private void startLoading(){
    	// Opens LoginActivity tagged "login", then calls finishActivity for SplashActivity.
    	startActivity(LoginActivity.class, "login");
    	finishActivity(SplashActivity.class);
    }
    
    private void startMain() {
    	startActivity(IndexActivity.class, "index");
    	finishActivity(SplashActivity.class);
    }


    class SplashTask extends AsyncTask<String, String, Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // An interrupt only cuts the wait short; the task still returns and onPostExecute
                // still runs.
                Thread.sleep(LOAD_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return UNLOGINED;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	if (!isFinishing()) {
        		checkVersion();
        	}
            super.onPostExecute(result);
        }

        
    }

}
