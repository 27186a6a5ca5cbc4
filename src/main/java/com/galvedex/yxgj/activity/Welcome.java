/*
 * Counts down two seconds on a skip label, then opens LoginActivity when the intent's
 * activity_type extra equals "login" and IndexActivity otherwise, including when the extra is
 * missing. Tapping the label cancels the timer and opens the same screen at once.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galvedex.yxgj.R;

/**
 * 倒计时结束后，自动进入登录界面或主界面
 */
public class Welcome extends BaseActivity{

	private static final long ALL_TIME = 2000;

	private static final long REPEAT_TIME = 1000;
	
	private TextView txtTime;
	
	private Intent mIntent;
	
	private String mActivityType;
	
	private int times = 2;
	
	private TimeCount timeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		txtTime = (TextView)findViewById(R.id.txt_welcome_time);
		mIntent = this.getIntent();
		mActivityType = mIntent.getStringExtra("activity_type");
		timeCount = new TimeCount(ALL_TIME, REPEAT_TIME);//构造CountDownTimer对象  
		timeCount.start();
		
		txtTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeCount.cancel();
				startActivity();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a running timer from opening the next screen after this one is
		// destroyed.
		timeCount.cancel();
	}

	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {//计时完毕时触发
			txtTime.setText("跳过");
			startActivity();
		}
		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			// Integer division truncates, so 1999 ms left shows 1.
			times = (int) (millisUntilFinished/1000);
			txtTime.setText("跳过"+"("+times+")");
		}
	}
	
	
	private void startActivity(){
		if("login".equals(mActivityType)) this.startActivity(LoginActivity.class, "login");
		else this.startActivity(IndexActivity.class, "index");
		this.finishActivity(Welcome.class);
	}

}
