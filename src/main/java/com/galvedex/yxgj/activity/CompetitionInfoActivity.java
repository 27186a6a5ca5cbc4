/*
 * Shows one competition's details, fetched by the id passed in the launching intent, and one
 * action button whose label and look follow the competition's progress, audit and application
 * fields. onCreate binds the views and reads the id in initView before getData sends the request,
 * so the id is set when the call is built. The response fills the text views, loads the banner
 * with Picasso and renders the HTML introduction through imgGetter, which wraps imgFetcher. A
 * click on the button is routed by its current label: going to the exam opens the exam screen,
 * while signing up or re-applying asks for confirmation and calls SignUpPost, which reloads the
 * details on success.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Competition;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.AsyncImageGetter;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;

import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompetitionInfoActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout linRight, linLeft;
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight, txtTitle;
    private Intent mIntent;
    private TextView mInfoTitle, mInfoTime, mInfoEndTime, mInfoAddress,
            mInfoJoinPeople, mInfoContent;
    private TextView mInfoExamnationCommit;
    private LinearLayout mLinExamnationCommit;
    private ImageView mImgBanner;

    private Long mCompetionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_info);
        mIntent = getIntent();
        initView();
        getData();
    }

	/**
	 * Loads the details asynchronously; the progress dialog opens before the call and is closed in
	 * every callback branch, and the outer catch also closes it if building or queuing the call
	 * throws.
	 */
	void getData(){
		try {
			startProgressDialog("加载中..");
			RestClientNew.getApi().getCompetitionInfo(mCompetionid).enqueue(new Callback<Competition>() {
				
				@Override
				public void onResponse(Call<Competition> call, Response<Competition> response) {
					stopProgressDialog();
					if (response.body() != null) {
						// An exception while filling the views is only printed, so views after the
						// failing step keep their previous content.
						try {
							Competition mCompetitionInfo = response.body();

							mInfoTitle.setText(mCompetitionInfo.getTitle());
							// With a start time the line reads start 至 end, both in the yyyy.MM.dd
							// HH:mm pattern; without one the line is blanked even if an end time
							// exists.
							if (mCompetitionInfo.getStartTime() != null)
								mInfoTime.setText(CommonUtils.getFromLong(
										mCompetitionInfo.getStartTime(), "yyyy.MM.dd HH:mm")
										+ " 至 "
										+ CommonUtils.getFromLong(mCompetitionInfo
												.getEndTime(), "yyyy.MM.dd HH:mm"));
							else
								mInfoTime.setText("");
							// Province, city and address are joined with no separator between
							// them.
							mInfoAddress
									.setText(mCompetitionInfo.getProvince()
											+ mCompetitionInfo.getCity()
											+ mCompetitionInfo.getAddress());
							mInfoEndTime.setText(CommonUtils.getFromLong(
									mCompetitionInfo.getApplyDeadline(),
									"yyyy.MM.dd HH:mm"));
							// The banner path is relative and is appended to FileCache.apiUrl;
							// with no path the banner keeps whatever the layout already shows.
							if (mCompetitionInfo.getBannerUrl() != null) {
								Picasso.with(CompetitionInfoActivity.this)
										.load(FileCache.apiUrl+
												mCompetitionInfo.getBannerUrl())
										.into(mImgBanner);
							}
							if (mCompetitionInfo.getIntroductionText() != null){
								mInfoContent.setMovementMethod(
										ScrollingMovementMethod.getInstance());
								// Of the two movement methods LinkMovementMethod is set last and
								// so is the one in effect, which makes links in the HTML tappable.
								mInfoContent
										.setMovementMethod(
												LinkMovementMethod
														.getInstance());
								// Each img tag goes through imgGetter, which shows an empty placeholder
								// at once and fills it when that image has downloaded.
								mInfoContent
										.setText(Html.fromHtml(mCompetitionInfo
												.getIntroductionText(),imgGetter,null));
							}
							// A missing member count is shown as 0 rather than the word null.
							if(mCompetitionInfo.getMemberNumber() != null)
								mInfoJoinPeople.setText("已报名 "+mCompetitionInfo.getMemberNumber()+" 人");
							else
								mInfoJoinPeople.setText("已报名 0 人");
							Long auditOrNot = mCompetitionInfo.getAuditOrNot();
							Long progressStatus = mCompetitionInfo.getProgressStatus();
							// The action bar is hidden first so that any status combination not
							// matched below leaves it hidden; for example progress 0 with audit 1
							// shows 去考试, and progress 1 shows 活动已结束 whatever the audit value.
							mLinExamnationCommit.setVisibility(View.GONE);
							if (progressStatus != null && progressStatus == 1L) { // 活动已结束
								mLinExamnationCommit
										.setVisibility(View.VISIBLE);
								mInfoExamnationCommit.setText("活动已结束");
								mInfoExamnationCommit
										.setBackgroundResource(R.drawable.button_unjoin);
							
							} else if (progressStatus != null && progressStatus == 0L 
									&& auditOrNot != null && auditOrNot == 1L) { // 活动已开始，申请已通过
								mLinExamnationCommit
										.setVisibility(View.VISIBLE);
								mInfoExamnationCommit.setText("去考试");
								mInfoExamnationCommit
										.setBackgroundResource(R.drawable.button_join);
							
							} else {
								// The user has not applied: an applyStatus of 1 marks sign-up as
								// closed, and any other value, null included, offers 立即报名.
								if(mCompetitionInfo.getApplyOrNot() != 1L){
									if (mCompetitionInfo.getApplyStatus() != null && mCompetitionInfo.getApplyStatus() == 1L) {
										mLinExamnationCommit
												.setVisibility(View.VISIBLE);
										mInfoExamnationCommit.setText("报名结束");
										mInfoExamnationCommit
												.setBackgroundResource(
														R.drawable.button_unjoin);
									} else {
										mLinExamnationCommit
												.setVisibility(View.VISIBLE);
										mInfoExamnationCommit.setText("立即报名");
										mInfoExamnationCommit
												.setBackgroundResource(
														R.drawable.button_join);
									}
								}else{
									// The user has applied: with progress 0, audit 0 shows a
									// disabled 审核中, and audit 2 offers 重新报名 unless applyStatus 1
									// marks sign-up as closed.
									if (progressStatus != null && progressStatus == 0L 
											&& auditOrNot != null && auditOrNot == 0L) {
										mLinExamnationCommit
												.setVisibility(View.VISIBLE);
										mInfoExamnationCommit.setText("审核中");
										mInfoExamnationCommit.setEnabled(false);
										mInfoExamnationCommit
												.setBackgroundResource(R.drawable.button_unjoin);
									
									} else if (progressStatus != null && progressStatus == 0L 
											&& auditOrNot != null && auditOrNot == 2L) {
										if (mCompetitionInfo.getApplyStatus() != null && mCompetitionInfo.getApplyStatus() == 1L) {
											mLinExamnationCommit
													.setVisibility(View.VISIBLE);
											mInfoExamnationCommit.setText("报名结束");
											mInfoExamnationCommit
													.setBackgroundResource(
															R.drawable.button_unjoin);
										}else{
											mLinExamnationCommit
													.setVisibility(View.VISIBLE);
											mInfoExamnationCommit.setText("重新报名");
											mInfoExamnationCommit
													.setBackgroundResource(
															R.drawable.button_join);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A null body means an error status: a 400 hands its error body text to
						// RestClientNew.handleError, any other code an empty string, and the
						// returned message is toasted; if reading the body fails the empty string
						// is used.
						if(response.code() == 400){
							String error = "";
							try {
								error = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult result = RestClientNew.handleError(response.code(), error);
							showToast(getApplicationContext(), result.getMessage());
						}else{
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}
				
				@Override
				public void onFailure(Call<Competition> call, Throwable t) {
					// Reached on network failure or a response that cannot be converted; the
					// dialog is closed and a generic server-failure toast is shown.
					stopProgressDialog();
					showToast(getApplicationContext(), "服务器请求失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "参数错误");
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity(CompetitionInfoActivity.class);
    }

    private void startActivity() {
        finishActivity(CompetitionInfoActivity.class);
    }

    /** Fetches one image of the introduction, on imgGetter's thread. */
    Html.ImageGetter imgFetcher = new Html.ImageGetter() {
        // Returns null when the URL cannot be built, the stream fails or the bytes do not decode,
        // so that image gets no drawable.
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(FileCache.apiUrl + source);
                try (InputStream stream = url.openStream()) {
                    drawable = Drawable.createFromStream(stream, ""); // 获取网路图片
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (drawable == null) {
                return null;
            } else {
                // An Html drawable takes no space without bounds; the intrinsic size draws the
                // image at its decoded pixel size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
                return drawable;
            }
        }
    };
    /** Shows the introduction at once and its images as they arrive, laid out again with their size. */
    Html.ImageGetter imgGetter = new AsyncImageGetter(this, imgFetcher, new Runnable() {
        public void run() {
            // Setting the current text again makes the TextView measure and draw its image spans
            // anew, now with the downloaded bounds.
            mInfoContent.setText(mInfoContent.getText());
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:
                this.finish();
                break;
            case R.id.txt_competition_examnation_type:
                Intent intent = new Intent();
                // The action is chosen by the button's visible label, so these strings must match
                // those set in getData; labels such as 活动已结束, 报名结束 or 审核中 fall through and do
                // nothing.
                if ("去考试".equals(mInfoExamnationCommit.getText().toString())) {
                    // The exam screen receives the competition id and the shown title, and this
                    // screen finishes so back navigation skips it.
                    intent.putExtra("competionid", mCompetionid);
                    intent.putExtra("examinationtitle", mInfoTitle.getText()
                            .toString());
                    intent.setClass(CompetitionInfoActivity.this,
                            ExaminationRoomActivity.class);
                    startActivity(intent);
                    this.finish();
                } else {
                    String mExaminationType = mInfoExamnationCommit.getText().toString();
                    if("立即报名".equals(mExaminationType) || "重新报名".equals(mExaminationType)){
                        AlertDialog.Builder ab = new AlertDialog.Builder(this);
                        // The question is 是否 plus the label, e.g. 是否立即报名?, and only the positive
                        // button posts the sign-up.
                        ab.setTitle("询问").setMessage("是否" +mExaminationType +"?")
                                .setPositiveButton("是",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                SignUpPost();
                                            }
                                        })
                                .setNegativeButton("否",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        AlertDialog bn = ab.create();
                        bn.show();
                    }
                }
                break;
        }
    }

	/**
	 * Posts the sign-up with the competition id as a string and the user id followed by a comma;
	 * any non-null body counts as success and calls getData so the button reflects the new
	 * application state.
	 */
	void SignUpPost() {
		try {
			startProgressDialog("报名中..");
			RestClientNew.getApi().CompetitionSignUp(mCompetionid+"", myApp.getmUserId()+",").enqueue(new Callback<JsonObject>() {
				
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if (response.body() != null) {
						try {
							getData();
						} catch (Exception e) {
							e.printStackTrace();
							showToast(getApplicationContext(), "err:报名失败");
						}
					} else {
						// Error statuses are handled as in getData: a 400 passes its error body to
						// handleError, others an empty string, and the message is toasted.
						if(response.code() == 400){
							String error = "";
							try {
								error = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult result = RestClientNew.handleError(response.code(), error);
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
			showToast(getApplicationContext(), "报名失败!");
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
        mInfoTitle = (TextView) findViewById(R.id.txt_competition_info_title);
        mInfoTime = (TextView) findViewById(R.id.txt_competition_info_time);
        mInfoAddress = (TextView) findViewById(R.id.txt_competition_info_address);
        mInfoEndTime = (TextView) findViewById(R.id.txt_competition_info_endtime);
        mInfoContent = (TextView) findViewById(R.id.txt_competition_info_content);
        mImgBanner = (ImageView)findViewById(R.id.img_competition_info_banner);
        mLinExamnationCommit = (LinearLayout) findViewById(R.id.lin_competition_examnation);
        mInfoExamnationCommit = (TextView) findViewById(R.id.txt_competition_examnation_type);
        mInfoJoinPeople = (TextView) findViewById(R.id.txt_competition_info_joinnum);
        // The id defaults to 0 when the intent carries none; onCreate calls getData after this
        // method, so the request sends the value read here.
        mCompetionid = mIntent.getLongExtra("competionid", 0L);

        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);
        txtTitle.setText("比赛详情");
        linLeft.setOnClickListener(this);
        mInfoExamnationCommit.setOnClickListener(this);
        
        // The banner height follows the screen width, e.g. a 1080 px wide screen gives 1080/2+50 =
        // 590 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgBanner.getLayoutParams();
        layoutParams.height = width/2+50;
        mImgBanner.setLayoutParams(layoutParams);
    }
}
