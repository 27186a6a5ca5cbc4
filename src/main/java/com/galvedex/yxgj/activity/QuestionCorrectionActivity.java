/*
 * A feedback screen for a single question: the user picks one of six type chips, writes a text and
 * submits it. init() binds the views and reads the question id from the launching Intent. onClick
 * sends chip taps to selectTextView, which records the chosen type and restyles the chips, and
 * sends the commit button to commit(). That method checks the input and the network before
 * commitQuestionCorrection() posts a QuestionCorrection asynchronously through RestClientNew. The
 * user then sees a confirmation dialog that closes the screen, or a toast with the error message.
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
import com.galvedex.yxgj.activity.entity.QuestionCorrection;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionCorrectionActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "QuestionCorrectionActivity";

	private LinearLayout linRight, linLeft;
	private ImageView imgLeft, imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private EditText editContent;
	private TextView txtType0, txtType1, txtType2, txtType3, txtType4, txtType5;
	private Button btnCommit;// 提交

	/**
	 * Holds the six chips in layout order 0 to 5. selectTextView highlights a chip by its position
	 * here, so a chip only lights up when its tag parses to its own index in this list.
	 */
	private List<TextView> textViewList;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_correction);

		mIntent = this.getIntent();
		init();
	}

	/**
	 * Stays null when the "question_id" extra is missing or not a number, and is then passed to
	 * setQuestionId as null.
	 */
	private Long mQuestionId;

	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		RelativeLayout rlTitle = (RelativeLayout) findViewById(R.id.relatve_titile);
		editContent = (EditText) findViewById(R.id.edit_question_correction_content);
		txtType0 = (TextView) findViewById(R.id.txt_question_correction_type_0);
		txtType1 = (TextView) findViewById(R.id.txt_question_correction_type_1);
		txtType2 = (TextView) findViewById(R.id.txt_question_correction_type_2);
		txtType3 = (TextView) findViewById(R.id.txt_question_correction_type_3);
		txtType4 = (TextView) findViewById(R.id.txt_question_correction_type_4);
		txtType5 = (TextView) findViewById(R.id.txt_question_correction_type_5);
		btnCommit = (Button) findViewById(R.id.btn_question_correction_commit);

		textViewList = new ArrayList<>();
		textViewList.add(txtType0);
		textViewList.add(txtType1);
		textViewList.add(txtType2);
		textViewList.add(txtType3);
		textViewList.add(txtType4);
		textViewList.add(txtType5);

		txtTitle.setText("题目反馈");
		txtTitle.setTextColor(getColorFromSrc(R.color.black));
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_main);
		txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
		linLeft.setOnClickListener(this);

		btnCommit.setOnClickListener(this);

		txtType0.setOnClickListener(this);
		txtType1.setOnClickListener(this);
		txtType2.setOnClickListener(this);
		txtType3.setOnClickListener(this);
		txtType4.setOnClickListener(this);
		txtType5.setOnClickListener(this);

		// Long.parseLong throws on a null or non-numeric extra, and the catch only logs it.
		try {
			rlTitle.setBackgroundResource(R.color.bg_color);
			mQuestionId = Long.parseLong(mIntent.getStringExtra("question_id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until a chip is tapped; isCheck refuses to submit while it is null.
	 */
	Long mQuestionType;

	/**
	 * Stores the type and restyles every chip in one pass. For example, a tag of "3" sets
	 * mQuestionType to 3 and gives list index 3 the selected drawable with white text, while the
	 * other five get the hint drawable with black text. A type above 5 is still stored, but no
	 * chip is highlighted.
	 */
	void selectTextView(Long type) {
		mQuestionType = type;
		int index = 0;
		for (TextView textView : textViewList) {
			if (index == type.intValue()) {
				textView.setBackground(getDrawableFromSrc(R.drawable.button_main_tab_radius_22));
				textView.setTextColor(getColorFromSrc(R.color.white));
			} else {
				textView.setBackground(getDrawableFromSrc(R.drawable.tag_hint_radius_22));
				textView.setTextColor(getColorFromSrc(R.color.black));
			}
			index++;
		}
	}

	@Override
	public void onClick(View v) {
		// Each type chip must carry a numeric string tag in the layout, or parsing its tag throws.
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		case R.id.btn_question_correction_commit:
			commit();
			break;
		case R.id.txt_question_correction_type_0:
			selectTextView(Long.parseLong(txtType0.getTag().toString()));
			break;
		case R.id.txt_question_correction_type_1:
			selectTextView(Long.parseLong(txtType1.getTag().toString()));
			break;
		case R.id.txt_question_correction_type_2:
			selectTextView(Long.parseLong(txtType2.getTag().toString()));
			break;
		case R.id.txt_question_correction_type_3:
			selectTextView(Long.parseLong(txtType3.getTag().toString()));
			break;
		case R.id.txt_question_correction_type_4:
			selectTextView(Long.parseLong(txtType4.getTag().toString()));
			break;
		case R.id.txt_question_correction_type_5:
			selectTextView(Long.parseLong(txtType5.getTag().toString()));
			break;

		default:
			break;
		}
	}

	/**
	 * Validation runs before the network check, so an incomplete form shows its own toast even
	 * when offline. The request is sent only when both checks pass.
	 */
	private void commit() {
		if (isCheck()) {
			if (myApp.initNetState()) {
				commitQuestionCorrection();

			} else {
				showToast(this, "网络连接断开，请检查网络是否连接正常！");
			}

		}
	}

	void commitQuestionCorrection() {
		try {

			// The dialog opened here is closed on every exit path: onResponse, onFailure and the
			// outer catch.
			startProgressDialog("保存中..");

			QuestionCorrection questionCorrection = new QuestionCorrection();
			questionCorrection.setFeedbackType(mQuestionType);
			questionCorrection.setFeedbackText(editContent.getText()
					.toString());
			questionCorrection.setQuestionId(mQuestionId);
			questionCorrection.setCreateUserid(myApp.getmUserId());
			questionCorrection.setCreateUsername(myApp.getmUserName());

			// enqueue returns at once, and the result arrives later in one of the two callbacks
			// below.
			RestClientNew.getApi()
					.commitQuestionCorrection(questionCorrection)
					.enqueue(new Callback<JsonObject>() {

						@Override
						public void onResponse(Call<JsonObject> call,
								Response<JsonObject> response) {
							stopProgressDialog();
							// Retrofit gives a non-null body only for a successful response. Every
							// other case falls to the error branch.
							if (response.body() != null) {
								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											QuestionCorrectionActivity.this);
									// The dialog cannot be cancelled, so OK, which finishes the
									// activity, is the only way to dismiss it.
									builder.setMessage("反馈成功")
											.setTitle("提示")
											.setCancelable(false)
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id1) {
															finish();
														}

													});

									builder.create().show();
								} catch (Exception e) {
									e.printStackTrace();
									showToast(getApplicationContext(),
											"err" + ":" + "反馈失败");
								}
							} else {
								String errorBody = "";
								// Only a 400 response has its error body text read and passed to
								// handleError for the message. For other codes an empty string is
								// passed. If reading fails, errorBody stays "".
								if (response.code() == 400) {
									try {
										errorBody = response.errorBody()
												.string();
									} catch (Exception e) {
										e.printStackTrace();
									}
									RestResult result = RestClientNew
											.handleError(response.code(),
													errorBody);
									showToast(getApplicationContext(),
											result.getMessage());
								} else {
									RestResult result = RestClientNew
											.handleError(response.code(), "");
									showToast(getApplicationContext(),
											result.getMessage());
								}
							}

						}

						// Called when no HTTP response was received at all, for example a
						// connection failure or a timeout.
						@Override
						public void onFailure(Call<JsonObject> call,
								Throwable t) {
							stopProgressDialog();
							showToast(getApplicationContext(), "服务器请求失败");

						}

					});

		} catch (Exception e) {
			// Covers exceptions thrown while building or enqueuing the request, not those thrown
			// later inside the callbacks.
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "反馈失败!");
		}
	}

	/**
	 * The type is checked first, so only the first failing check shows a toast. The content is
	 * trimmed before CommonUtils.isStringEmpty sees it, so surrounding spaces are ignored.
	 */
	private boolean isCheck() {
		if (mQuestionType == null) {
			showToast(this, "请选择反馈类型");
			return false;
		}

		if (CommonUtils.isStringEmpty(editContent.getText().toString().trim())) {
			showToast(this, "请输入反馈内容");
			return false;
		}

		return true;

	}

}
