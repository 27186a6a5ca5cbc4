/*
 * A password-change screen for the signed-in user, using an SMS verification code. init reads the
 * phone number once from private preferences and shows it read-only; the validators, the code
 * request and the password post all reuse that stored value. The get-code button checks the phone
 * format and the network, then requests a pin asynchronously; a successful reply starts a
 * 60-second countdown that locks the button. The commit button checks every field and the network,
 * then posts the phone, the new password and the pin. On success a dialog closes the screen; error
 * replies become toasts through RestClientNew.handleError.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.entity.PhoneNumberSecure;
import com.galvedex.yxgj.activity.entity.UserSecure;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码
 */
public class PersonSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1.控件定义
     */
    private LinearLayout linRight, linLeft;
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight, txtTitle;
    private TextView txtPhone;
    private EditText editCode, editPsd, editAgainPsd;
    private Button btnCommit, btnGetCode;
    protected static final String TAG = "PersonSetActivity";
    /**
     * 60000 ms in total; with REPEAT_TIME at 1000 ms, onTick fires about sixty times before
     * onFinish.
     */
    private static final long ALL_TIME = 60 * 1000;// 倒计时总时间 60秒
    private static final long REPEAT_TIME = 1000;// 间隔时间 1秒
    private SharedPreferences mPreferences;
    /**
     * Starts as an empty string so the validators can call trim on it before anything is stored;
     * init replaces it with the stored user name.
     */
    private String mPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView, because findViewById only finds views in the layout
        // that has been inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_changepsd);
        init();
    }

    /**
     * 2.控件初始化
     */
    private void init() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        RelativeLayout relatveTitile = (RelativeLayout) findViewById(R.id.relatve_titile);
        txtPhone = (TextView) findViewById(R.id.txt_person_changepsd_phone);
        editCode = (EditText) findViewById(R.id.edit_person_changepsd_code);
        editPsd = (EditText) findViewById(R.id.edit_person_changepsd_newpsd);
        editAgainPsd = (EditText) findViewById(R.id.edit_person_changepsd_again_newpsd);
        btnCommit = (Button) findViewById(R.id.btn_person_changepsd_commit);
        btnGetCode = (Button) findViewById(R.id.btn_person_changepsd_get_code);

        // 0标题
        txtTitle.setText("修改密码");
        txtTitle.setTextColor(getColorFromSrc(R.color.black));
        // The background call is wrapped so that any exception is printed and ignored, and the
        // rest of the title setup still runs.
        try {
            relatveTitile.setBackgroundResource(R.color.bg_color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 1.左
        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
        // 3.监听
        linLeft.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        try {
            relatveTitile.setBackgroundResource(R.color.bg_color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The phone is read only here, so a later change to "user_name" is not seen until the
        // activity is created again; a missing key gives "".
        mPreferences = getSharedPreferences("yxgj.base.db", Context.MODE_PRIVATE);
        mPhone = mPreferences.getString("user_name", "");
        txtPhone.setText(mPhone);
    }

    /**
     * Builds a PhoneNumberSecure from the stored phone and the trimmed code field, then enqueues
     * getPhonePin without blocking. On Android, Retrofit runs these callbacks on the main thread,
     * so they can update views directly.
     */
    void GetCode() {
        try {
            final PhoneNumberSecure user = new PhoneNumberSecure(mPhone, editCode.getText().toString().trim());

            RestClientNew.getApi().getPhonePin(user).enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    stopProgressDialog();

                    // Retrofit leaves body null for non-2xx replies, so a non-null body is taken
                    // as success and starts the countdown that disables the button.
                    if (response.body() != null) {
                        /* 第一个参数：总时间，第二个参数：间隔时间 */
                        new TimeCount(ALL_TIME, REPEAT_TIME).start();
                    } else {
                        RestResult result;
                        // Only a 400 reply has its error body read as text for handleError; other
                        // codes pass an empty string. If reading the body throws, errorInfo stays
                        // "".
                        if (response.code() == 400) {
                            String errorInfo = "";
                            try {
                                errorInfo = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result = RestClientNew.handleError(response.code(), errorInfo);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    // Called when the request could not complete at all, for example no
                    // connection, instead of when the server returned an error code.
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueuing the request, which happen
            // before any callback runs.
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "获取验证码失败");
        }
    }

    /**
     * 3.点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 1.左边返回
            case R.id.lin_left:
                finish();
                break;
            // 2.修改
            case R.id.btn_person_changepsd_commit:
                commit();
                break;

            case R.id.btn_person_changepsd_get_code:
                // The code request goes out only if the phone passes isPhoneLegal and the app
                // reports the network as up, checked in that order.
                if (isPhoneLegal()) {

                    if (YxgjApp.getInstance().initNetState()) {
                        GetCode();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void commit() {
        // Validation runs before the network check, so a field error is shown even when offline;
        // only when both pass is the request sent.
        if (isCheckLogin()) {
            if (myApp.initNetState()) {
                updatePsdPost();
            } else {
                showToast(this, "网络连接断开，请检查网络是否连接正常！");
            }
        }
    }

    /**
     * Opens a progress dialog first; every path that follows, both callbacks and the catch, closes
     * it.
     */
    void updatePsdPost() {
        try {
            startProgressDialog("保存中..");
            // The new password is sent untrimmed, matching the untrimmed equality check in
            // isCheckLogin. For example, "abc " is sent with its trailing space.
            String newPsd = editPsd.getText().toString();
            UserSecure user = new UserSecure();
            user.setPhone(mPhone);
            user.setPassword(newPsd);

            user.setPin(this.editCode.getText().toString().trim());
            RestClientNew.getApi().changePasswordUsePin(user).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    stopProgressDialog();
                    // A non-null body means the change succeeded; the failure branches below
                    // mirror the ones in GetCode.
                    if (response.body() != null) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PersonSafeActivity.this);
                            // setCancelable(false) means back or an outside tap cannot dismiss the
                            // dialog, so only the OK button closes it, and that also finishes the
                            // activity.
                            builder.setMessage("修改密码成功").setTitle("提示").setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            // If building or showing the dialog throws, the user gets a toast
                            // instead and the screen stays open.
                            e.printStackTrace();
                            showToast(getApplicationContext(), "err:修改密码失败");
                            return;
                        }
                    } else {
                        RestResult result;
                        if (response.code() == 400) {
                            String errorInfo = "";
                            try {
                                errorInfo = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result = RestClientNew.handleError(response.code(), errorInfo);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                    return;
                }
            });

        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "修改密码失败!");
        }

    }

    /**
     * 3.非空
     */
    private boolean isCheckLogin() {
        // Checks run in order (phone, code, password, confirmation), and the first failure shows
        // its toast and returns false. The emptiness checks trim the input, so a password of only
        // spaces is rejected, but the match check compares raw text: "abc" and "abc " count as
        // different.
        if (CommonUtils.isStringEmpty(mPhone.trim())) {
            showToast(PersonSafeActivity.this, "手机号不能为空");
            return false;
        }
        if (CommonUtils.isStringEmpty(editCode.getText().toString().trim())) {
            showToast(PersonSafeActivity.this, "短信验证码不能为空");
            return false;
        }

        if (CommonUtils.isStringEmpty(editPsd.getText().toString().trim())) {
            showToast(PersonSafeActivity.this, "请输入密码");
            return false;
        }
        if (!editPsd.getText().toString().equals(editAgainPsd.getText().toString())) {
            showToast(PersonSafeActivity.this, "两次密码输入不一致");
            return false;
        }
        return true;
    }

    private boolean isPhoneLegal() {
        // An empty phone gets the string-resource message; a non-empty phone must also pass
        // CommonUtils.isPhoneNum before a code is requested.
        if (CommonUtils.isStringEmpty(mPhone.trim())) {
            showToast(PersonSafeActivity.this, getStringFromSrc(R.string.login_phonenum_illegal));
            return false;
        }
        if (!CommonUtils.isPhoneNum(mPhone.trim().toString())) {
            showToast(PersonSafeActivity.this, "请输入正确的手机号");
            return false;
        }
        if (!CommonUtils.isPhoneNum(mPhone.trim())) {
            showToast(PersonSafeActivity.this, getStringFromSrc(R.string.login_phonenum_illegal));
            return false;
        }
        return true;
    }

    /**
     * 获取验证码倒计时，计时期间禁用按钮
     */
    class TimeCount extends CountDownTimer {

        /**
         * Counts down from the given total at the given interval. It writes to the outer
         * activity's btnGetCode, so it must be started only after init has set that field.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button is enabled again and its label restored, so the
            // user can ask for a new code.
            btnGetCode.setEnabled(true);
            btnGetCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabled on every tick to keep the button locked during the countdown. The seconds
            // shown use integer division: 59500 ms left shows 59, and 999 ms shows 0.
            btnGetCode.setEnabled(false);
            btnGetCode.setText("(" + millisUntilFinished / 1000 + getStringFromSrc(R.string.register_reget_code) + ")");
        }
    }

}
