/*
 * Registers a new account: the activity reads a phone number, SMS code and password, checks them,
 * and posts them to the server through Retrofit. When the reply has a body, it returns the phone
 * number to the caller with result code 1 and closes. A separate button requests an SMS code, and
 * a successful reply starts a countdown that keeps that button disabled for sixty seconds. Tapping
 * the agreement row opens ProtocolActivity with request code 2, and its "agree" extra sets the
 * mIsAgree flag that commit checks before registering.
 */
package com.galvedex.yxgj.activity;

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

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout linRight;
	private LinearLayout linLeft;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;

	private EditText mEditUserName;
	private EditText mEditCode;
	private EditText mEditPsw;
	private Button mBtnGetPin;
	private Button mBtnRegister;
	private LinearLayout mLinAgree;
	private ImageView mImgAgree;
	/**
	 * Starts true to match the checked image set in initView, and only onActivityResult for
	 * request code 2 changes it.
	 */
	private boolean mIsAgree = true;
	/**
	 * The intent that started this activity, reused as the result intent so the caller receives
	 * the registered phone number.
	 */
	private Intent mIntent;

	/**
	 * Together with REPEAT_TIME this gives about sixty one-second ticks before the get-code button
	 * is enabled again.
	 */
	private static final long ALL_TIME = 60000; // 设置倒计时

	private static final long REPEAT_TIME = 1000; // 设置递减时间
	/**
	 * Set when a request is sent, so the registration callback returns the phone number as it was
	 * at submit time, even if the field is edited while the request is pending.
	 */
	private String mUserName = "";
	private String mPinCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mIntent = getIntent();
		initView();

	}
	/**
	 * Builds UserSecure from the three fields and sends it asynchronously, so this method returns
	 * before any reply. Any response with a non-null body counts as success, whatever its content.
	 */
	void registerPost(){
		try {
			startProgressDialog("保存中..");
			mUserName = mEditUserName.getText().toString();
			mPinCode = mEditCode.getText().toString();
			String password = mEditPsw.getText().toString();
			final UserSecure userInfo = new UserSecure();
			userInfo.setPhone(mUserName);
			userInfo.setPassword(password);
			userInfo.setPin(mPinCode);

			// The surrounding try only covers building and enqueueing the call; errors inside the
			// callbacks go to their own handlers.
			Call<JsonObject> call = RestClientNew.getApi().register(userInfo);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if(response.body() != null){
						try{
							Bundle data = new Bundle();
							data.putString("phone", mUserName);
							mIntent.putExtras(data);
							// The caller must check for result code 1 and read the "phone" extra.
							setResult(1, mIntent);
							RegisterActivity.this.finish();
						}catch (Exception e){
							e.printStackTrace();
							showToast(getApplicationContext(),"err:注册失败");
						}
					}else{
						// Only a 400 reply has its error body read and passed to handleError, so
						// the server's message can be shown; every other code passes an empty
						// string.
						if(response.code()==400) {
							String body = "";
							try {
								// If reading the error body throws, body stays empty and
								// handleError still produces a message.
								body = response.errorBody().string();
							} catch (Exception ee) {
								ee.printStackTrace();
							}
							RestResult result = RestClientNew.handleError(response.code(), body);
							showToast(getApplicationContext(), result.getMessage());
						}else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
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
			showToast(getApplicationContext(), "注册失败!");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity(RegisterActivity.class);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown: phone empty,
	 * phone format, code empty, then password empty.
	 */
	private boolean isCheckLogin() {

		if (CommonUtils.isStringEmpty(mEditUserName.getText().toString()
				.trim())) {
			showToast(this, "手机号不能为空");
			return false;
		} else if (!CommonUtils.isPhoneNum(mEditUserName.getText().toString())) {
			showToast(this, "请输入正确的手机号");
			return false;
		} else if (CommonUtils.isStringEmpty(mEditCode.getText().toString()
				.trim())) {
			showToast(this, "短信验证码不能为空");
			return false;
		} else if (CommonUtils.isStringEmpty(mEditPsw.getText().toString()
				.trim())) {
			showToast(this, "请输入密码");
			return false;
		}
		return true;
	}

	/**
	 * Order of gates: field checks first, then network state, then agreement, and only then the
	 * request.
	 */
	private void commit() {
		if (isCheckLogin()) {
			if (myApp.initNetState()) {
				if(mIsAgree){
					registerPost();
				}else{
					showToast(this, "未同意服务条款不能注册");
				}
			} else {
				showToast(this, "网络连接断开，请检查网络是否连接正常！");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register:
				commit();
				break;
			case R.id.lin_left:
				finishActivity(RegisterActivity.class);
				break;
			case R.id.lin_register_agree: {
				Intent i = new Intent(RegisterActivity.this,
						ProtocolActivity.class);
				// Request code 2 must match the check in onActivityResult.
				startActivityForResult(i, 2);
				break;
			}
			case R.id.btn_register_get_code: {
				// With && the phone is validated first and the network is only checked for a legal
				// phone; no countdown starts until the server replies.
				if (isPhoneLegal() && YxgjApp.getInstance().initNetState()) {
					GetCode();
				}
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result data, mIsAgree and the check image keep their previous state.
		if (data == null) {
			return;
		}
		if (requestCode == 2) {
			// A missing "agree" extra reads as false, which blocks registration in commit.
			mIsAgree = data.getBooleanExtra("agree", false);
			if (mIsAgree) {
				mImgAgree.setImageResource(R.drawable.login_check_selected);
			} else {
				mImgAgree.setImageResource(R.drawable.login_checkbox);
			}
		}
	}
	/**
	 * Like the phone part of isCheckLogin, but the format check uses the trimmed text.
	 */
	private boolean isPhoneLegal() {
		if (CommonUtils.isStringEmpty(mEditUserName.getText().toString()
				.trim())) {
			showToast(this, getStringFromSrc(R.string.login_phonenum_null));
			return false;
		} else if (!CommonUtils.isPhoneNum(mEditUserName.getText().toString()
				.trim())) {
			showToast(this, getStringFromSrc(R.string.login_phonenum_illegal));
			return false;
		}
		return true;
	}

	void GetCode() {
		try {

			mUserName = mEditUserName.getText().toString().trim();

			// The request carries the phone field and whatever is currently in the code field,
			// which is usually empty at this stage.
			PhoneNumberSecure secure = new PhoneNumberSecure(mEditUserName.getText().toString(), mEditCode.getText().toString().trim());
			Call<JsonObject> call = RestClientNew.getApi().getPhonePin(secure);

			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if(response.body() != null){
						// 倒计时类对象：构造函数，两个参数(使用毫秒)：第一个，倒计时的总时长,第2个，计时的时间间隔
						TimeCount timecount = new TimeCount(ALL_TIME, REPEAT_TIME);
						timecount.start();	//调用start()方法开始
					}else{
						if(response.code()==400) {
							String body = "";
							try {
								body = response.errorBody().string();
							} catch (Exception ee) {
								ee.printStackTrace();
							}
							RestResult result = RestClientNew.handleError(response.code(), body);
							showToast(getApplicationContext(), result.getMessage());
						}else{
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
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
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		/**
		 * Both values are in milliseconds, for example ALL_TIME and REPEAT_TIME from the outer
		 * class.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// The button stays disabled until onFinish, so a new code cannot be requested while
			// the countdown runs.
			mBtnGetPin.setEnabled(false);// 防止重复点击
			// Integer division drops the milliseconds, so 45800 ms left shows as 45 followed by
			// the resource text.
			mBtnGetPin.setText(millisUntilFinished / 1000
					+ getStringFromSrc(R.string.register_reget_code));// 更新显示剩余时间
		}

		@Override
		public void onFinish() {// 计时完
			mBtnGetPin.setEnabled(true);
			// Restores the label that each tick replaced.
			mBtnGetPin.setText("发送验证码");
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
		txtTitle.setText("注册");
		txtLeft.setText("返回");
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_white);
		mEditUserName = (EditText) findViewById(R.id.edit_register_name);
		mEditCode = (EditText) findViewById(R.id.edit_register_code);
		mEditPsw = (EditText) findViewById(R.id.edit_register_psw);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mLinAgree = (LinearLayout) findViewById(R.id.lin_register_agree);
		mImgAgree = (ImageView) findViewById(R.id.img_register_agree);
		mBtnGetPin = (Button) findViewById(R.id.btn_register_get_code);

		// The initial checked image matches mIsAgree starting as true.
		mImgAgree.setImageResource(R.drawable.login_check_selected);

		// All four clickable views send their clicks to onClick, which dispatches on the view id.
		linLeft.setOnClickListener(this);
		mBtnGetPin.setOnClickListener(this);
		mLinAgree.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}
}
