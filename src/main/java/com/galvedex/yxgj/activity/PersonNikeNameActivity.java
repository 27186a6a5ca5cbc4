/*
 * Lets the user edit their nickname, prefilled from the "firstname" intent extra, and save it to
 * the server. A non-empty trimmed name with a network connection is sent with the user id. On
 * success, the user confirms a dialog, and then result code 1 with extras "result"="ok" and the
 * new "firstname" is returned on the launching intent. Errors are shown as toasts and leave the
 * screen open.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonNikeNameActivity extends BaseActivity implements
		View.OnClickListener {
	protected static final String TAG = "PersonNikeNameActivity";
	private Intent mIntent;
	private LinearLayout linRight, linLeft; 
	private ImageView imgLeft, imgRight;
	private TextView txtLeft, txtRight, txtTitle;
	private Button btnCommit;
	private EditText editNickName;
	/**
	 * Holds the incoming name, then the trimmed name last submitted. This is the value returned to
	 * the caller.
	 */
	private String mFirstname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_nickname);
		
		 init();
	}
	
	private void init(){
		linRight = (LinearLayout)findViewById(R.id.lin_right);
		linLeft = (LinearLayout)findViewById(R.id.lin_left);
		imgLeft = (ImageView)findViewById(R.id.img_left);
		imgRight = (ImageView)findViewById(R.id.img_right);
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.relatve_titile);
		editNickName=(EditText)findViewById(R.id.edit_person_nickname);
		btnCommit=(Button)findViewById(R.id.btn_person_nickname_commit);
		mIntent=getIntent();
		// The launching intent is kept in mIntent because it is reused as the result data.
		this.mFirstname=mIntent.getStringExtra("firstname");
		
		txtTitle.setText("修改昵称");
		txtTitle.setTextColor(getColorFromSrc(R.color.black));
		try {
			layout.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_main);
		txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
	
		linLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		try {
			layout.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//显示默认昵称
		editNickName.setText(mFirstname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left://返回按钮
			this.finish();
			break;
		case R.id.btn_person_nickname_commit://修改昵称
			// Whitespace-only input counts as empty and is rejected before any request.
			if(CommonUtils.isStringEmpty(editNickName.getText().toString().trim()))
				showToast(this, "昵称不能为空");
			else {
				if(myApp.initNetState())
					updateNickName();
				else
					showToast(this, "网络连接断开，请检查网络是否连接正常！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 */
	void updateNickName() {
		try {
			// Overwritten before the request is sent, so after a failed save it holds the unsaved
			// name.
			mFirstname = editNickName.getText().toString().trim();
			startProgressDialog("保存中..");
			
			Member member = new Member();
			// Only the user id and the new first name are set on the Member sent to
			// updateMemberNickname.
			member.setId(myApp.getmUserId());
			member.setFirstName(mFirstname);
			
			stopProgressDialog();
			
			Call<JsonObject> call = RestClientNew.getApi().updateMemberNickname(member);
			
			call.enqueue(new Callback<JsonObject>() {
				
				@Override
				public void onResponse(Call<JsonObject> call,
						Response<JsonObject> response) {
					stopProgressDialog();
					
					// Any non-null body counts as success; its contents are not inspected.
					if(response.body()!=null){
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(PersonNikeNameActivity.this);
							builder.setTitle("提示")
							.setMessage("修改昵称成功!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Bundle bundle = new Bundle();
											bundle.putString("result", "ok");
											bundle.putString("firstname", mFirstname);
											// The extras go onto the original launching intent, so
											// the caller gets back its own extras plus "result"
											// and "firstname", with result code 1.
											mIntent.putExtras(bundle);
											setResult(1, mIntent);
											finish();
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getApplicationContext(),
									"err:修改昵称失败");
						}
					}else {
						// Both error branches only toast the handled message. A 400 also passes
						// the server's error body to handleError.
						if (response.code() == 400) {
							String errorStr = "";
							try {
								errorStr = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(
									response.code(), errorStr);
							showToast(getApplicationContext(),
									restResult.getMessage());
						} else {
							RestResult restResult = RestClientNew.handleError(
									response.code(), "");
							showToast(getApplicationContext(),
									restResult.getMessage());
						}
					}
				}
				
				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					stopProgressDialog();
					// Network failures show a fixed message and keep the edited text for a retry.
					showToast(getApplicationContext(), "服务器请求失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "修改昵称失败!");
		}
		
	}
	
}
