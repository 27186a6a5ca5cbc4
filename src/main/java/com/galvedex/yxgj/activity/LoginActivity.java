/*
 * Runs the login screen for the app. onCreate requests storage permission and calls initView.
 * initView binds the views, wires the click handlers, prefills the saved user name and reads the
 * app version. A tap on the login button goes through login(), which checks permission, the input
 * fields and the network, then calls loginPost. loginPost gathers device details, sends them with
 * the credentials through RestClientNew, and on a valid session fills myApp, saves the user name
 * and password in the "yxgj.base.db" preferences and opens IndexActivity. A phone number returned
 * from RegisterActivity under request code 1 is put into the user name field.
 */
package com.galvedex.yxgj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.LoginResult;
import com.galvedex.yxgj.activity.entity.Session;
import com.galvedex.yxgj.activity.entity.UserSecure;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 类说明：登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtTitle;
    private TextView mTxtVersion;
    private LinearLayout linRight;
    private LinearLayout linLeft;
    private EditText mEditUserName;
    private EditText mEditPsw;
    private Button mBtnLogin;
    private TextView mTxtForgetPassword;
    private TextView mTxtRegister;
    /**
     * Created in initView, which runs in onCreate, so it is ready before any login response
     * arrives. It is written only after a login that returns a session id.
     */
    private SharedPreferences mPreferences;
    private PackageManager mPackageManager;
    /**
     * Set from PackageInfo in initView. loginPost appends it to the "ver: " prefix of the version
     * string it sends.
     */
    private String mVersionName;
    /**
     * Captured from the text field when the request is built. The callback uses this value for
     * myApp and Session, while the preferences write re-reads the text fields.
     */
    private String mUserName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mPackageManager = this.getPackageManager();
        mPackageManager.checkPermission("android.permission.CAMERA", "com.galvedex.yxgj");
        // Compares the WRITE_EXTERNAL_STORAGE check for this package with PERMISSION_GRANTED. If
        // it is not granted, the system permission dialog is requested with request code 1.
        // login() repeats the check and refuses to log in until the permission is granted.
        boolean permission = (PackageManager.PERMISSION_GRANTED == mPackageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.galvedex.yxgj"));
        if (!permission) {
            //未获得权限
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView();
    }

    /**
     * Shows a progress dialog, builds a UserSecure from the fields and device details, and
     * enqueues an asynchronous login call. Any exception before the call is enqueued reaches the
     * outer catch, which closes the dialog and shows a parameter-error toast.
     */
    void loginPost() {
        try {
            String version = "ver: ";
            String systemVersion = "未知型号";
            String manufacturer = "未知厂商";
            String systemModel = "未知型号";
            String deviceBrand = "未知品牌";
            startProgressDialog("登录中..");

            String uuidDeviceId;
            // If the device-id lookup throws, Utils.getUUID() supplies the id so the request can
            // still be built.
            try {
                uuidDeviceId = Utils.getUUIDDeviceId(this);
            } catch (Exception ex) {
                uuidDeviceId = Utils.getUUID();
                ex.printStackTrace();
            }

            // Each device getter has its own try, so one that throws only leaves its placeholder
            // default and does not stop the login.
            try {
                systemVersion = Utils.getSystemVersion();
            } catch (Exception ex) {
                ex.printStackTrace();

            }

            try {
                manufacturer = Utils.getManufacturer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                systemModel = Utils.getSystemModel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                deviceBrand = Utils.getDeviceBrand();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // For example, a mVersionName of "1.2.0" gives "ver: 1.2.0". A null version name
                // gives "ver: null" by Java string concatenation.
                version += mVersionName;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            mUserName = mEditUserName.getText().toString();
            String psw = mEditPsw.getText().toString();
            final UserSecure userSecure = new UserSecure(mUserName, psw, uuidDeviceId, "android", version, systemVersion, manufacturer, systemModel, deviceBrand);
            Call<LoginResult> call = RestClientNew.getApi().login(userSecure);
            // Retrofit runs the request in the background and delivers onResponse or onFailure
            // through its callback executor, which on Android is the main thread. That is why the
            // callbacks can show toasts and close the dialog directly.
            call.enqueue(new Callback<LoginResult>() {
                             @Override
                             public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                                 // The dialog is closed first, so every branch below leaves the
                                 // screen usable.
                                 stopProgressDialog();
                                 LoginResult loginResult;
                                 if (response.body() != null) {
                                     loginResult = response.body();
                                     // A body with no session id counts as a failed authorization.
                                     // Nothing is stored and the screen stays open.
                                     if (loginResult.getSession_id() == null) {
                                         showToast(getApplicationContext(), "登录授权失败");
                                         return;
                                     }
                                     try {
                                         // The user fields on myApp are all set before myApp.Login
                                         // receives the Session built from the same LoginResult,
                                         // including its first-login flag.
                                         myApp.setmUserId(loginResult.getId());
                                         myApp.setmUserName(mUserName);
                                         myApp.setSessionId(loginResult.getSession_id());
                                         myApp.setmUserType(loginResult.getType());
                                         myApp.setmDeviceDisable(loginResult.getDevicedisable());
                                         myApp.setmDeviceAudit(loginResult.getDeviceaudit());
                                         myApp.setAvatarUrl(loginResult.getAvatar_url());
                                         myApp.setVipGrade(loginResult.getVip_grade());
                                         Session session = new Session(loginResult.getId(), mUserName, loginResult.getSession_id(), loginResult.isFirst_login(), loginResult.getDevicedisable(), loginResult.getDeviceaudit(),
                                                 loginResult.getAvatar_url(), loginResult.getVip_grade());
                                         myApp.Login(session);
                                         // 本地磁盘写入登录信息
                                         SharedPreferences.Editor editor = mPreferences.edit();
                                         editor.putString("user_name", mEditUserName.getText().toString());
                                         editor.putString("user_password", mEditPsw.getText().toString());
                                         // Set to true on every successful login.
                                         editor.putBoolean("IS_FIRST_LOGIN_SERVER", true);
                                         // commit writes synchronously, so the values are stored
                                         // before startMain finishes this screen.
                                         editor.commit();
                                         startMain();
                                     } catch (Exception ex) {
                                         ex.printStackTrace();
                                         showToast(getApplicationContext(), "err:登录授权失败");
                                         return;
                                     }
                                 } else {
                                     String str;
                                     // For HTTP 400 the error body text is passed to handleError
                                     // to build the message. If reading that body fails, an empty
                                     // string is passed. Any other status code passes an empty
                                     // string directly.
                                     if (response.code() == 400) {
                                         try {
                                             str = response.errorBody().string();
                                         } catch (Exception ex) {
                                             str = "";
                                             ex.printStackTrace();
                                         }
                                         RestResult restResult = RestClientNew.handleError(response.code(), str);
                                         showToast(getApplicationContext(), restResult.getMessage());
                                     } else {
                                         RestResult restResult = RestClientNew.handleError(response.code(), "");
                                         showToast(getApplicationContext(), restResult.getMessage());
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<LoginResult> call, Throwable t) {
                                 // Reached when no HTTP response is produced, for example when the
                                 // connection fails. The dialog closes and a server-request-failed
                                 // toast is shown.
                                 stopProgressDialog();
                                 showToast(getApplicationContext(), "服务器请求失败");
                             }
                         }

            );
        } catch (Exception ex) {
            stopProgressDialog();
            ex.printStackTrace();
            showToast(getApplicationContext(), "参数错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity(LoginActivity.class);
    }

    /**
     * 判断能否登陆
     *
     * @return
     */
    private boolean isCheckLogin() {
        // The checks run in order: empty user name, then phone format through
        // CommonUtils.isPhoneNum, then empty password. The first failure shows its toast and
        // returns false. The password is tested only for being empty.
        if (CommonUtils.isStringEmpty(mEditUserName.getText().toString())) {
            showToast(LoginActivity.this, "登录手机号码不能为空");
            return false;
        }
        if (!CommonUtils.isPhoneNum(mEditUserName.getText().toString())) {
            showToast(LoginActivity.this, "请输入正确的手机号");
            return false;
        }
        if (CommonUtils.isStringEmpty(mEditPsw.getText().toString())) {
            showToast(LoginActivity.this, "请输入8到16位密码");
            return false;
        }
        return true;
    }

    /**
     * 登陆后进入
     */
    private void startMain() {
        // Opens IndexActivity with the "index" tag, then finishes the login screen.
        startActivity(IndexActivity.class, "index");
        finishActivity(LoginActivity.class);
    }

    /**
     * Runs the gates in order: storage permission, field validation, network state. loginPost is
     * called only when all three pass.
     */
    private void login() {
        //检查权限
        {
            mPackageManager.checkPermission("android.permission.CAMERA", "com.galvedex.yxgj");
            boolean permission = (PackageManager.PERMISSION_GRANTED == mPackageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.galvedex.yxgj"));
            if (!permission) {
                // Without the permission, login is blocked and the toast points the user to the
                // system permission settings.
                showToast(LoginActivity.this, "请先到系统设置>权限管理中配置允许读写文件权限");
                return;
            }
        }

        if (isCheckLogin()) {
            if (myApp.initNetState()) {
                loginPost();
            } else {
                showToast(LoginActivity.this, "网络连接断开，请检查网络是否连接正常！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login: // 登录
                login();
                break;
            case R.id.txt_login_forget_password:
                startActivity(ForgetPasswordActivity.class, "forgetpassword");
                break;
            case R.id.txt_login_register:
                intent = new Intent(this, RegisterActivity.class);
                // Request code 1 must match the case in onActivityResult that fills the user name.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry an Intent are read. The resultCode is not consulted.
        if (data != null) {
            switch (requestCode) {
                case 1:// 注册完成回传电话号码
                    String phone = data.getStringExtra("phone");
                    mEditUserName.setText(phone);
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText("登录");
        mEditUserName = (EditText) findViewById(R.id.edit_login_name);
        mEditPsw = (EditText) findViewById(R.id.edit_login_psw);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mTxtVersion = (TextView) findViewById(R.id.txt_login_version);

        mTxtRegister = (TextView) findViewById(R.id.txt_login_register);
        mTxtForgetPassword = (TextView) findViewById(R.id.txt_login_forget_password);
        mTxtRegister.setOnClickListener(this);
        mTxtForgetPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        // This is the same private preferences file that the success callback writes to.
        mPreferences = getSharedPreferences("yxgj.base.db",
                Context.MODE_PRIVATE);
        // Defaults to an empty field when no name has been saved yet.
        mEditUserName.setText(mPreferences.getString("user_name", ""));
        // 非正式服务器时提示为测试系统
        if (!FileCache.urlPath.contains("www.learning-portal.example")) {
            mBtnLogin.setText("测试系统不对外使用");
            mBtnLogin.setTextSize(22);
            mBtnLogin.setTextColor(getColorFromSrc(R.color.btn_logout_normal));
        }

        // 显示版本号
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests only the basic package info for this app. Its versionName is shown
            // on screen and reused by loginPost.
            info = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mVersionName = info.versionName;
        mTxtVersion.setText("当前版本：" + mVersionName);
    }

}
