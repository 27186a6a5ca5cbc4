/*
 * Lets the user set up a practice session for one question bank. init shows the bank title and
 * type from the intent extras, publishes the bank id and type to static fields on MainActivity,
 * and clears the static selection fields there. Tapping the category row loads categories into
 * BottomCategoryOneMenu, and tapping the count row loads a QuestionReport into BottomTestNumMenu;
 * each menu's OK handler stores the choice both here and in MainActivity. The OK button sends the
 * stored selections to createForPractice and opens ExamPaperActivity with the new paper id.
 * Picking a category before the count matters, because mCategoryId is also passed to the report
 * request.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Category;
import com.galvedex.yxgj.activity.entity.ExamPaperResult;
import com.galvedex.yxgj.activity.entity.QuestionReport;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.wheel.BottomCategoryOneMenu;
import com.galvedex.yxgj.wheel.BottomTestNumMenu;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionBankTypeActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "QuestionBankTypeActivity";
	private LinearLayout linRight, linLeft;
	private ImageView imgLeft, imgRight;
	private TextView txtLeft, txtRight, txtTitle, txtCancel;
	private Intent mIntent;
	private LinearLayout linBankTypeSet, linBankTypeNumSet;
	private TextView txtBankTypeSet, txtBankTypeNumSet, txtOK;
	private BottomCategoryOneMenu menuCategoryWindow;
	private BottomTestNumMenu menuWindow;
	private List<Category> mCategoryDatas;
	/**
	 * Test type and count chosen in the number menu; both stay 0 until that menu's OK is pressed,
	 * and those defaults are what getTestQuestion sends otherwise.
	 */
	private long mSelectType;
	private int mSelectCount;
	/**
	 * -1 means no category chosen (all); the value is passed back into the category menu each time
	 * it opens.
	 */
	private long mSelectCategoryType = -1;
	private Long mBankId;
	private String mBankTitle;
	private int mBankType;
	private long mUserid;
	/**
	 * null until a category is picked, "" after choosing all, and otherwise the id from the menu
	 * tag; it is sent with both the report request and the practice request.
	 */
	private String mCategoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_questionbank_type);
		mIntent = getIntent();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);

		mCategoryDatas = new ArrayList<Category>();
		RelativeLayout mRelatveTitile = (RelativeLayout) findViewById(R.id.relatve_titile);
		// Any exception here, including one from a null lookup, is printed and does not stop
		// setup.
		try {
			mRelatveTitile.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The bankid extra arrives as a string; a missing or non-numeric value makes parseLong
		// throw, so callers must pass a numeric string.
		mBankId = Long.parseLong(mIntent.getStringExtra("bankid"));
		mBankTitle = mIntent.getStringExtra("banktitle");
		// Only 1, 3, 4 and 5 get an icon and a label below (multiple choice, prescription review,
		// medication counselling, risk assessment); any other value, including the -1 default,
		// leaves them as laid out.
		mBankType = mIntent.getIntExtra("banktype", -1);
		mUserid = myApp.getmUserId();
		TextView txtBankTypeBanktitle = (TextView) findViewById(R.id.txt_banktype_banktitle);
		ImageView imgBankTypeType = (ImageView) findViewById(R.id.img_banktype_type);
		TextView txtBankTypeType = (TextView) findViewById(R.id.txt_banktype_type);
		linBankTypeSet = (LinearLayout) findViewById(R.id.lin_banktype_typeset);
		txtBankTypeSet = (TextView) findViewById(R.id.txt_banktype_typeset);
		linBankTypeNumSet = (LinearLayout) findViewById(R.id.lin_banktype_numset);
		txtBankTypeNumSet = (TextView) findViewById(R.id.txt_banktype_numset);
		txtOK = (TextView) findViewById(R.id.txt_banktype_ok);
		switch (mBankType) {
		case 1:
			imgBankTypeType.setImageResource(R.drawable.type_1_2);
			txtBankTypeType.setText("选择题");
			break;
		case 3:
			imgBankTypeType.setImageResource(R.drawable.type_3);
			txtBankTypeType.setText("处方审核题");
			break;
		case 4:
			imgBankTypeType.setImageResource(R.drawable.type_4);
			txtBankTypeType.setText("用药交代题");
			break;
		case 5:
			imgBankTypeType.setImageResource(R.drawable.type_5);
			txtBankTypeType.setText("用药风险评估题");
			break;
		}
		// Publishes the bank id and type into static fields on MainActivity, which is state shared
		// outside this activity.
		MainActivity.mSelectBankId = mBankId;
		MainActivity.mSelectBankType = mBankType;
		txtBankTypeBanktitle.setText(mBankTitle);
		txtTitle.setText("选择题库类型");
		txtLeft.setText("返回");
		imgLeft.setImageResource(R.drawable.left_main);
		txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
		txtTitle.setTextColor(getColorFromSrc(R.color.black));
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		linLeft.setOnClickListener(this);
		linBankTypeSet.setOnClickListener(this);
		linBankTypeNumSet.setOnClickListener(this);
		txtOK.setOnClickListener(this);

		// Cleared on each setup so that choices from an earlier visit are not left in the shared
		// fields while this screen's own fields start at their defaults.
		MainActivity.mSelectType = 0L;
		MainActivity.mSelectCount = 0;
		MainActivity.mSelectBankCategoryId = "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		case R.id.lin_banktype_typeset:
			getCategoryData();
			break;
		case R.id.lin_banktype_numset:
			getTestNumData();
			break;
		case R.id.txt_banktype_ok:
			getTestQuestion();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取题目数量数据
	 */
	void getTestNumData() {
		startProgressDialog();
		// The report type is "0" for bank types below 2 (so 1 and the -1 default) and the number
		// itself otherwise; for example, 3 sends "3".
		RestClientNew.getApi().getQuestionReportList(mUserid, mBankType < 2 ? "0" : "" + mBankType, "" + mBankId, mCategoryId).enqueue(new retrofit2.Callback<QuestionReport>() {
			@Override
			public void onResponse(Call<QuestionReport> call, Response<QuestionReport> response) {
				stopProgressDialog();
				if (response.body() != null) {
					QuestionReport questionReport = response.body();
					// The menu is rebuilt on every tap from the fresh report, and it is given the
					// current type and count.
					menuWindow = new BottomTestNumMenu(2, mSelectType, mSelectCount, questionReport, QuestionBankTypeActivity.this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.item_testnummenu_ok:
								String mTag = v.getTag().toString();
								if (mTag != null && mTag.length() > 0) {
									// Only the first comma-separated field of the tag is read, as
									// the test type; the count is then fixed at 10 whatever the
									// menu offered.
									String[] mTags = mTag.split(",");
									mSelectType = Long.parseLong(mTags[0]);
									mSelectCount = 10;
									MainActivity.mSelectType = mSelectType;
									MainActivity.mSelectCount = mSelectCount;
									// The label shows the type with the count; for example, a type
									// equal to QUESTION_BANK_TEST_TYPE_1 shows 未做(10) (not done),
									// and a type matching none of the four constants shows 全部
									// (all) with no count.
									if (mSelectType == CommonUtils.QUESTION_BANK_TEST_TYPE_0) {
										txtBankTypeNumSet.setText("全部(" + mSelectCount + ")");
									} else if (mSelectType == CommonUtils.QUESTION_BANK_TEST_TYPE_1) {
										txtBankTypeNumSet.setText("未做(" + mSelectCount + ")");
									} else if (mSelectType == CommonUtils.QUESTION_BANK_TEST_TYPE_2) {
										txtBankTypeNumSet.setText("已做(" + mSelectCount + ")");
									} else if (mSelectType == CommonUtils.QUESTION_BANK_TEST_TYPE_3) {
										txtBankTypeNumSet.setText("错题(" + mSelectCount + ")");
									} else {
										txtBankTypeNumSet.setText("全部");
									}
								}
								break;
							}
						}
					});
					menuWindow.show();
				} else {
					// A 400 shows the server message from the error body as a toast; any other
					// code goes to logoutMessage with number_1.
					String mMessage = "";
					if (response.code() == 400) {
						try {
							mMessage = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult mRestResult = RestClientNew.handleError(response.code(), mMessage);
						showToast(getApplicationContext(), mRestResult.getMessage());
					} else {
						RestResult mRestResult = RestClientNew.handleError(response.code(), "");
						logoutMessage(QuestionBankTypeActivity.this, mRestResult.getMessage(), number_1);
					}
				}
			}

			@Override
			public void onFailure(Call<QuestionReport> call, Throwable t) {
				stopProgressDialog();
			}
		});
	}

	/**
	 * 获取类别数据
	 */
	void getCategoryData() {
		startProgressDialog("加载中...");
		// Passes the bank id and type as strings; the other arguments are fixed.
		RestClientNew.getApi().getCategoryList("", 0l, 5000l, 2l, "" + mBankId, "" + mBankType, 0l).enqueue(new retrofit2.Callback<List<Category>>() {
			@Override
			public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
				stopProgressDialog();
				if (response.body() != null) {
					// The list is replaced rather than appended, so repeated taps don't duplicate
					// categories in the menu.
					mCategoryDatas.clear();
					mCategoryDatas.addAll(response.body());
					menuCategoryWindow = new BottomCategoryOneMenu(2, mSelectCategoryType, mCategoryDatas, QuestionBankTypeActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.item_testnummenu_ok:
								String mTag = v.getTag().toString();
								if (mTag != null && mTag.length() > 0) {
									// The tag holds three comma-separated fields: a selection key,
									// the label text and the category id; for example, "2,X,17"
									// stores key 2, shows X and sets mCategoryId to "17".
									String[] mTags = mTag.split(",");
									mSelectCategoryType = Long.parseLong(mTags[0]);
									txtBankTypeSet.setText(mTags[1]);
									mCategoryId = mTags[2];
									MainActivity.mSelectBankCategoryId = mCategoryId;
								}
								break;
							// Choosing all resets the key to -1 and the id to an empty string, and
							// that empty id is what later requests send.
							case R.id.txt_item_testnummenu_all:
								mSelectCategoryType = -1;
								txtBankTypeSet.setText("全部");
								mCategoryId = "";
								MainActivity.mSelectBankCategoryId = mCategoryId;
								break;
							}
						}
					});
					menuCategoryWindow.show();
				} else {
					String mMessage = "";
					if (response.code() == 400) {
						try {
							mMessage = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult mRestResult = RestClientNew.handleError(response.code(), mMessage);
						showToast(QuestionBankTypeActivity.this, mRestResult.getMessage());
					} else {
						// For codes other than 400 the handled result is discarded, so no message
						// is shown.
						RestClientNew.handleError(response.code(), "");
					}
				}
			}

			@Override
			public void onFailure(Call<List<Category>> call, Throwable t) {
				stopProgressDialog();
			}
		});
	}

	/**
	 * 获取练习题
	 */
	private void getTestQuestion() {
		// Catches anything thrown while building or queuing the call and reports it as a parameter
		// error (参数错误).
		try {
			startProgressDialog();
			// Sends whatever selections are current; if no menu was used, type and count are 0 and
			// the category id is null.
			RestClientNew.getApi().createForPractice((long) mBankType, mSelectType, mSelectCount, mBankId, mCategoryId).enqueue(new Callback<ExamPaperResult>() {
				@Override
				public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
					stopProgressDialog();
					if (response.body() != null) {
						ExamPaperResult mEntity = response.body();
						Intent mIntent = new Intent();
						// Both -1 values are put as long, so the receiving screen must read them
						// as long extras.
						mIntent.putExtra("examinationid", (long) -1);
						mIntent.putExtra("exampaperid", mEntity.getId());
						mIntent.putExtra("examduration", (long) -1);
						mIntent.setClass(QuestionBankTypeActivity.this, ExamPaperActivity.class);
						startActivity(mIntent);
						finishActivity(QuestionBankTypeActivity.class);
					} else {
						stopProgressDialog();
						String mMessage = "";
						if (response.code() == 400) {
							try {
								mMessage = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult mRestResult = RestClientNew.handleError(response.code(), mMessage);
							showToast(getApplicationContext(), mRestResult.getMessage());
						} else {
							RestResult mRestResult = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), mRestResult.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<ExamPaperResult> call, Throwable t) {
					stopProgressDialog();
					// On a network failure the toast says that loading the practice questions
					// failed.
					showToast(getApplicationContext(), "获取练习题失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "参数错误");
		}
	}
}
