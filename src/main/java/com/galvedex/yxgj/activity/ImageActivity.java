/*
 * Shows one image full screen, loaded with Picasso from FileCache.apiUrl plus the "image_url"
 * extra, with a back button that finishes the screen. If system auto-rotate is on when the screen
 * opens, an OrientationEventListener turns sensor angles into one of four fixed orientations and
 * requests it. This lets the screen follow the device into the reverse orientations too. onDestroy
 * switches the listener off.
 */
package com.galvedex.yxgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.utils.FileCache;

public class ImageActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "ImageActivity";
	private ImageView imageView;
	private TextView txtTitle,txtRight,txtLeft;
	private LinearLayout linRight,linLeft;
	private ImageView imgRight,imgLeft;

	Intent mIntent;
	MyOrientoinListener myOrientoinListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are set before setContentView, because
		// requestWindowFeature must be called before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		mIntent = getIntent();
		initView();

		myOrientoinListener = new MyOrientoinListener(this);

		// 启动监听器
		// 用于判断检测屏幕方向开关是否已经打开，1：打开；0：关闭
		int flag = Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		// The sensor is followed only if system auto-rotate was on when the screen opened. The
		// setting is not re-read later. onDestroy stops following it.
		if (flag == 1) {
			myOrientoinListener.enable();
		}
	}

	@Override
	protected void onDestroy() {
		myOrientoinListener.disable();
		super.onDestroy();
	}

	/**
	 * Turns raw device angles into requested screen orientations for this activity. It receives
	 * events only while enabled in onCreate.
	 */
	class MyOrientoinListener extends OrientationEventListener {

		public MyOrientoinListener(Context context) {
			super(context);
		}

		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);

		}

		@Override
		public void onOrientationChanged(int rotation) {
			// rotation is in degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device
			// lies flat. The value -1 and the exact borders 45, 135, 225 and 315 match no branch,
			// so the orientation stays as it is. E.g. 270 requests landscape and 90 reverse
			// landscape. The landscape and reverse branches request a change only when it differs
			// from the current request, so repeated sensor events don't request it again and
			// again.
			Log.d(TAG, "orention" + rotation);

			int orientation = getResources().getConfiguration().orientation;
			if ((rotation >= 0 && rotation < 45) || rotation > 315) {
				// 自然方向竖屏
				if (!(orientation == Configuration.ORIENTATION_PORTRAIT || rotation == 9)) {
					Log.d(TAG, "设置竖屏");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else if (rotation > 225 && rotation < 315) {
				// 自然方向横屏
				Log.d(TAG, "设置横屏");
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else if (rotation > 45 && rotation < 135) {
				Log.d(TAG, "反向横屏");
				// 反向横屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else if (rotation > 135 && rotation < 225) {
				Log.d(TAG, "反向竖屏");
				// 反向竖屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:// 左上角回退
			finish();
			break;
		}
	}
	
	private void initView() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft=(ImageView) findViewById(R.id.img_left);
		imgRight=(ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		RelativeLayout relatveTitle = (RelativeLayout) findViewById(R.id.relatve_titile);
		
		imageView = (ImageView) findViewById(R.id.img_imageup);
		
		txtTitle.setTextColor(getResources().getColor(R.color.black));
		try {
			relatveTitle.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		

		imgLeft.setImageResource(R.drawable.left_main);
		txtLeft.setTextColor(getResources().getColor(R.color.main_tab));
		linLeft.setOnClickListener(this);
		
		String url = mIntent.getStringExtra("image_url");
		// The background is cleared first. When the url is missing or empty, nothing is loaded and
		// the view stays blank.
		imageView.setBackground(null);
		if(url!=null && url.length()>0)
		Picasso.with(this).load(FileCache.apiUrl+url).into(imageView);
	}
}
