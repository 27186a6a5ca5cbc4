/*
 * Runs a password reset by SMS code. The user enters a phone number and taps the code button;
 * isPhoneLegal and the network check gate GetCode, which posts getPhonePin and, on a response with
 * a body, starts TimeCount to lock that button for a minute. The user then enters the code and a
 * new password and taps OK. commit runs isCheckLogin, the network check and the mIsAgree flag,
 * then updatePsdPost sends changePasswordUsePin. mIsAgree starts true and is updated only by the
 * result that ProtocolActivity returns under request code 2.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditUserName;

    private EditText mEditCode;

    private EditText mEditPsw;

    private Button mBtnOK;

    private Button mBtnGetPin;

    private LinearLayout mLinAgree;

    private ImageView mImgAgree;

    /**
     * Starts true to match the checked image set in initView, so a user who never opens the terms
     * can still submit; only a ProtocolActivity result can clear it.
     */
    private boolean mIsAgree = true;

    private Intent mIntent;

    private LinearLayout linRight;

    private LinearLayout linLeft;

    private ImageView imgLeft;

    private ImageView imgRight;

    private TextView txtLeft;

    private TextView txtRight;

    private TextView txtTitle;

    /**
     * Overwritten from the phone field by both updatePsdPost and GetCode before each request;
     * never read back in this class.
     */
    private String mUserName = "";

    private String mPinCode = "";

    /**
     * Length of the resend lockout, 60 * 1000 = 60000 ms, passed to TimeCount with REPEAT_TIME so
     * the button counts down about once per second.
     */
    private final static long ALL_TIME = 60 * 1000;

    private final static long REPEAT_TIME = 1000; // 执行间隔间隔;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mIntent = getIntent();
        initView();
    }

    /**
     * 忘记密码
     */
    void updatePsdPost() {

        try {
            // The dialog opened here is closed by stopProgressDialog in onResponse, in onFailure,
            // or in the catch below if building or enqueuing the request throws.
            startProgressDialog("保存中..");

            mUserName = mEditUserName.getText().toString();
            mPinCode = mEditCode.getText().toString();
            String password = mEditPsw.getText().toString();
            UserSecure userSecure = new UserSecure();
            userSecure.setPhone(mUserName);
            userSecure.setPassword(password);
            userSecure.setPin(mPinCode);

            // The request carries the phone, new password and pin read from the three fields just
            // above. enqueue runs it off the main thread and delivers both callbacks back on it,
            // so they can touch views and dialogs.
            final Call<JsonObject> jsonObjectCall = RestClientNew.getApi().changePasswordUsePin(userSecure);
            jsonObjectCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    stopProgressDialog();
                    // Any response with a non-null body counts as success; its content is not
                    // inspected. The dialog cannot be cancelled, so the user must tap the button,
                    // which finishes this screen.
                    if(response.body()!=null) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                            builder.setMessage("修改密码成功").setTitle("提示").setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                            AlertDialog a = builder.create();
                            a.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getApplicationContext(), "err:修改密码失败");
                        }
                    }else{
                        // A null body means an error status. For 400 the raw error body text is
                        // passed to handleError so the server's message can be shown. If reading
                        // it throws, errorStr stays empty and handleError still runs.
                        if (response.code() == 400) {
                            String errorStr = "";
                            try {
                                errorStr = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), errorStr);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }else{
                            // Every other status, such as 401 or 500, goes to handleError with an
                            // empty body, so the toast text depends only on the code.
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while reading the fields or building the call, before any
            // network callback exists.
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "修改密码失败!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity(ForgetPasswordActivity.class);
    }

    /**
     * 空检查
     */
    private boolean isCheckLogin() {
        // Checks run in order and stop at the first failure with its own toast: phone empty, phone
        // format, code empty, password empty. The password is only checked for being non-blank.
        if (CommonUtils.isStringEmpty(mEditUserName.getText().toString().trim())) {
            showToast(this, "手机号不能为空");
            return false;
        }
        if (!CommonUtils.isPhoneNum(mEditUserName.getText().toString())) {
            showToast(this, "请输入正确的手机号");
            return false;
        }
        if (CommonUtils.isStringEmpty(mEditCode.getText().toString().trim())) {
            showToast(this, "短信验证码不能为空");
            return false;
        }
        if (CommonUtils.isStringEmpty(mEditPsw.getText().toString().trim())) {
            showToast(this, "请输入密码");
            return false;
        }
        return true;
    }

    private void commit() {
        if (isCheckLogin()) {
            // Validation runs before the network check, so with empty fields the user sees the
            // field message, not the offline message, and no request is sent.
            if (myApp.initNetState()) {
                if (mIsAgree) {
                    updatePsdPost();
                } else {
                    showToast(this, "未同意服务条款不能修改密码");
                }
            } else {
                showToast(this, "网络连接断开，请检查网络是否连接正常！");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forget:
                commit();
                break;
            case R.id.lin_left:
                finishActivity(ForgetPasswordActivity.class);
                break;
            case R.id.lin_forget_agree:
                Intent intent = new Intent(this, ProtocolActivity.class);
                // Request code 2 must match the case in onActivityResult that reads the "agree"
                // extra.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_forget_psw_get_code:
                // The phone check runs first; if it fails, the network state is not checked and no
                // request is sent.
                if (isPhoneLegal()&&YxgjApp.getInstance().initNetState()) {
                    GetCode();
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning early on a null Intent keeps the previous mIsAgree, so leaving the terms
        // screen without a result does not clear the agreement.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 2:
                // A result Intent that lacks the "agree" extra counts as not agreed, because the
                // default passed here is false.
                mIsAgree = data.getBooleanExtra("agree", false);
                if (mIsAgree) {
                    mImgAgree.setImageResource(R.drawable.login_check_selected);
                } else {
                    mImgAgree.setImageResource(R.drawable.login_checkbox);
                }

                break;

            default:
                break;
        }
    }


    /**
     * Same phone rules as the first two steps of isCheckLogin, but both checks use trimmed text,
     * and the messages come from string resources.
     */
    private boolean isPhoneLegal() {
        if (CommonUtils.isStringEmpty(mEditUserName.getText().toString().trim())) {
            showToast(this, getStringFromSrc(R.string.login_phonenum_null));
            return false;
        }
        if (!CommonUtils.isPhoneNum(mEditUserName.getText().toString().trim())) {
            showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    void GetCode() {
        try {
            mUserName = mEditUserName.getText().toString().trim();

            // The request is built from the phone field and the code field as they are when the
            // button is tapped.
            PhoneNumberSecure phoneNumberSecure = new PhoneNumberSecure(mEditUserName.getText().toString() , mEditCode.getText().toString().trim());
            final Call<JsonObject> phonePinCall = RestClientNew.getApi().getPhonePin(phoneNumberSecure);
            phonePinCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    stopProgressDialog();
                    if(response.body()!=null){
                        // Each successful response creates and starts a new timer. While it runs,
                        // onTick keeps the button disabled, so the user cannot trigger an
                        // overlapping countdown from the UI.
                        new TimeCount(ALL_TIME, REPEAT_TIME).start(); // 开始倒计时;
                    }else{
                        // Error handling here mirrors updatePsdPost: the error body text is passed
                        // on only for status 400. No countdown starts, so the button stays enabled
                        // for a retry.
                        if (response.code() == 400) {
                            String errorStr = "";
                            try {
                                errorStr = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), errorStr);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }else{
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "获取验证码失败");
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        // Views come from activity_forget_password, so each id here must exist in that layout, or
        // the calls that use these fields will throw.
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText("忘记密码");
        txtLeft.setText("返回");
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);

        mEditUserName = (EditText) findViewById(R.id.edit_forget_name);
        mEditCode = (EditText) findViewById(R.id.edit_forget_code);
        mEditPsw = (EditText) findViewById(R.id.edit_forget_newpsw);
        mBtnOK = (Button) findViewById(R.id.btn_forget);
        mLinAgree = (LinearLayout) findViewById(R.id.lin_forget_agree);
        mImgAgree = (ImageView) findViewById(R.id.img_forget_agree);
        mBtnGetPin = (Button) findViewById(R.id.btn_forget_psw_get_code);
        // Shows the box as checked at start to match the default of mIsAgree.
        mImgAgree.setImageResource(R.drawable.login_check_selected);


        // One listener serves all four views; onClick tells them apart by view id.
        linLeft.setOnClickListener(this);
        mBtnGetPin.setOnClickListener(this);
        mLinAgree.setOnClickListener(this);
        mBtnOK.setOnClickListener(this);

    }

    /**
     * An inner class, so its callbacks can change mBtnGetPin on this activity directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnGetPin.setEnabled(false);
            // Integer division drops the remainder, so 59999 ms left shows as 59, followed by the
            // resend text from resources.
            mBtnGetPin.setText(millisUntilFinished / 1000 + getStringFromSrc(R.string.register_reget_code));
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the button and puts back its original label once the full ALL_TIME has
            // passed.
            mBtnGetPin.setEnabled(true);
            mBtnGetPin.setText("发送验证码");
        }
    }

}
