/*
 * Shows the service agreement in a WebView and reports the user's choice to the screen that opened
 * it. The agree and disagree buttons both finish with result code 2 and a boolean "agree" extra on
 * the launching intent. The back control finishes without setting any result.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener{
	private static final long ALL_TIME = 60000;
    private static final long REPEAT_TIME = 1000;

	private LinearLayout linLeft;
	private LinearLayout linRight;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private Button	mBtnAgree;
	private Button	mBtnNoAgree;
	
	private WebView webView;
	private Intent mIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		mIntent = getIntent();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity(ProtocolActivity.class);
	}
	
	@Override
	public void onClick(View v) {
		Bundle myBundle = new Bundle();
		switch (v.getId()) {
		// No setResult here, so the caller receives the default RESULT_CANCELED with no data,
		// which differs from an explicit refusal.
		case R.id.lin_left:
			finish();
			break;
		case R.id.btn_protocol_agree:
			myBundle.putBoolean("agree", true);
			mIntent.putExtras(myBundle);
			// Result code 2 is shared by both buttons; only the "agree" flag tells them apart.
			setResult(2, mIntent);
			finish();
			break;
		case R.id.btn_protocol_noagree:
			myBundle.putBoolean("agree", false);
			mIntent.putExtras(myBundle);
			setResult(2, mIntent);
			finish();
			break;
		}
	}
	
	private void initView()
	{
		linRight = (LinearLayout)findViewById(R.id.lin_right);
		linLeft = (LinearLayout)findViewById(R.id.lin_left);
		
		imgLeft = (ImageView)findViewById(R.id.img_left);
		imgRight = (ImageView)findViewById(R.id.img_right);
		
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
				
		txtTitle.setText("服务协议");
		txtLeft.setText("返回");
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		
		imgLeft.setImageResource(R.drawable.left_white);
		webView = (WebView)findViewById(R.id.webview_protocol);
		mBtnAgree = (Button) findViewById(R.id.btn_protocol_agree);
		mBtnNoAgree = (Button)findViewById(R.id.btn_protocol_noagree);
		
		linLeft.setOnClickListener(this);
		mBtnAgree.setOnClickListener(this);
		mBtnNoAgree.setOnClickListener(this);
		
		try{
			webView.loadUrl("about:blank");
			webView.loadUrl("https://www.appvendor.example/service-agreement.html");
			webView.getSettings().setJavaScriptEnabled(true);
			// Links tapped inside the page load in this same WebView instead of being handed to
			// another app; returning true tells WebView the load was handled here.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				} 
				
			});
			}catch (Exception e) {
			}
	
	}
}
