/*
 * Shows one question, fetched by id from the REST API, in read-only form. onCreate reads the
 * "questionid" extra, binds the header and answer views in initView, then getQuestion enqueues a
 * Retrofit call. On a response, the question type sets a badge and chooses between the
 * letter-answer row and the text-answer area, and getQuestionView builds one inflated item from
 * the selectItem JSON: radio buttons for type 1, disabled checkboxes for type 2, or an image
 * section for any other type. The answer and explanation render as HTML through imgGetter, which
 * fetches images with imgFetcher and sets both texts again once an image arrives.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Question;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.AsyncImageGetter;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.utils.Utils;
import com.galvedex.yxgj.wheel.BottomMenu;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView txtTitle,txtLeft,txtRight, txtQuestionTitle, txtQuestionType,
			txtResultRightAnswer, txtResultRightAnswerDo,
			txtResultAnswerDo;
	private LinearLayout linLeft, linRight, linExapQuestionList,
			linResultRightAnswer;
	private ImageView imgLeft, imgRight;

	/**
	 * Read from the "questionid" intent extra; it is 0 when the extra is absent, and that 0 is
	 * still sent to the API.
	 */
	private Long questionId;

	private Intent mIntent;

	/**
	 * Created anew each time the full-size image is tapped, so it holds only the most recent menu.
	 */
	private BottomMenu mBottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_info);
		mIntent = getIntent();
		// initView must run before the request, because the callback writes into the views it
		// binds.
		questionId = mIntent.getLongExtra("questionid", 0L);
		initView();
		getQuestion(questionId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finishActivity(QuestionInfoActivity.class);
	}

	// 条件判断所有的点击事件
	public void onClick(View view) {
		// 左上角按钮
		switch (view.getId()) {
		// Only the left header area has a case; taps on linRight, which is also registered, reach
		// this switch and do nothing.
		case R.id.lin_left:
			this.finish();
			break;
		}
	}

	 private void getQuestion(Long questionId) {
			try {
				Call<Question> retrofitCall = RestClientNew.getApi().getQuestionInfo(questionId);
				retrofitCall.enqueue(new Callback<Question>() {
					@Override
					public void onResponse(Call<Question> call, Response<Question> res) {
						// Every outcome path (success, error code, failure, synchronous exception)
						// stops the progress dialog.
						stopProgressDialog();
						if (res.body() != null) {
							Question question=res.body();
							// Clearing first means a repeated response replaces the item instead
							// of adding a second one.
							linExapQuestionList.removeAllViews(); 
							txtQuestionTitle.setText(question.getTitle());
							// Types 1 and 2 show the letter-answer row and hide the text answer;
							// types 3 to 5 do the reverse. Any other type leaves the badge and
							// both areas as they were.
							if (question.getType() == 1) {
								txtQuestionType.setText("");
								txtQuestionType
										.setBackgroundResource(R.drawable.qtype_1);
								linResultRightAnswer.setVisibility(View.VISIBLE);
								txtResultRightAnswerDo
										.setVisibility(View.GONE);
							} else if (question.getType() == 2) {
								txtQuestionType.setText("");
								txtQuestionType
										.setBackgroundResource(R.drawable.qtype_2);
								linResultRightAnswer.setVisibility(View.VISIBLE);
								txtResultRightAnswerDo
										.setVisibility(View.GONE);
							} else if (question.getType() == 3) {
								txtQuestionType.setText("");
								txtQuestionType
										.setBackgroundResource(R.drawable.qtype_3);
								linResultRightAnswer.setVisibility(View.GONE);
								txtResultRightAnswerDo
										.setVisibility(View.VISIBLE);
							} else if (question.getType() == 4) {
								txtQuestionType.setText("");
								txtQuestionType
										.setBackgroundResource(R.drawable.qtype_4);
								linResultRightAnswer.setVisibility(View.GONE);
								txtResultRightAnswerDo
										.setVisibility(View.VISIBLE);
							} else if (question.getType() == 5) {
								txtQuestionType.setText("");
								txtQuestionType
										.setBackgroundResource(R.drawable.qtype_5);
								linResultRightAnswer.setVisibility(View.GONE);
								txtResultRightAnswerDo
										.setVisibility(View.VISIBLE);
							}
							// Both calls pass a non-null selectItems, so getQuestionView always
							// enters its option branch, and the type alone picks the section.
							// Without select items, the image URLs are passed instead, and only
							// the non-choice branch uses them.
							String selectitems=question.getSelectItem();
							if (selectitems != null) {
								linExapQuestionList.addView(getQuestionView(question.getType().intValue(), selectitems, "", "",question));
							} else {
								linExapQuestionList.addView(getQuestionView(question.getType().intValue(), "", question.getRecipeSmallUrl(),
										question.getRecipeUrl(),question));
								
							}
						} else {
							stopProgressDialog();
							// Only a 400 has its error body read and passed to handleError to
							// build the message. If reading the body fails, the empty string is
							// used. Any other code passes an empty body.
							if (res.code() == 400) {
								String	errbody="";
								try {
									errbody=res.errorBody().string();
									
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								RestResult result= RestClientNew.handleError(res.code(),
								errbody);
								showToast(getApplicationContext(), result.getMessage());
							}else{
								RestResult result= RestClientNew.handleError(res.code(),"");
								showToast(getApplicationContext(), result.getMessage());
							}
						}
					}
					@Override
					public void onFailure(Call<Question> call, Throwable throwable) {
						stopProgressDialog();
						showToast(getApplicationContext(), "服务器请求失败");
					}
				});
			} catch (Exception e) {
				// This catch only covers failures while building or enqueuing the call; results
				// arrive later, in the callbacks above.
				stopProgressDialog();
				e.printStackTrace();
				showToast(getApplicationContext(), "参数错误");
			}
		}

	/**
	 * 生成单个题目
	 * 
	 * @param questype 题目类型
	 * @param selectItems 选项 JSON
	 * @param img 小图地址
	 * @param imgBig 大图地址
	 * @param questionobject 题目
	 * @return 题目视图
	 */
	View getQuestionView(int questype, String selectItems, String img,
			final String imgBig, final Question questionobject) {
		View convertView = null;
		convertView = View.inflate(this, R.layout.item_list_exampaper, null);
		try {
			LinearLayout linear_checkbox = (LinearLayout) convertView
					.findViewById(R.id.lin_checkbox_exampaper_item);
			LinearLayout linear_radiobutton = (LinearLayout) convertView
					.findViewById(R.id.lin_radiobutton_exampaper_item);
			LinearLayout linear_text = (LinearLayout) convertView
					.findViewById(R.id.lin_text_exampaper_item);
			TextView edit_text = (TextView) convertView
					.findViewById(R.id.edit_text_exampaper_item);
			RadioGroup radio_radiobutton = (RadioGroup) convertView
					.findViewById(R.id.radio_radiobutton_exampaper_item);
			radio_radiobutton.setEnabled(false);
			ImageView img_backgroud = (ImageView) convertView
					.findViewById(R.id.img_text_exampaper_item);
			RelativeLayout relative_backgroud = (RelativeLayout) convertView
					.findViewById(R.id.relatve_text_exampaper_item);

			TextView txt_img = (TextView) convertView
					.findViewById(R.id.txt_img_exampaper_item);

			// All three sections start hidden, and only the branch for the type reveals one, as soon
			// as its options are built. If an exception interrupts it, the rest is left unfilled.
			linear_radiobutton.setVisibility(View.GONE);
			linear_checkbox.setVisibility(View.GONE);
			linear_text.setVisibility(View.GONE);

			int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) relative_backgroud
					.getLayoutParams(); // 取图片区域当前的布局参数
			// The image area's height follows the screen width: for example, 1080 px wide gives
			// 1080 / 2 + 50 = 590 px.
			linearParams.height = screenWidth / 2 + 50;// 高度设为屏幕宽度的一半加50
			relative_backgroud.setLayoutParams(linearParams); // 应用布局参数

			if (selectItems != null) {
				Map<String, Boolean> checkValueMap = new HashMap<String, Boolean>();
				JsonParser parser = new JsonParser();
				// The answer row is cleared before the type branch, so a type with no answer shows
				// nothing rather than stale text.
				txtResultRightAnswer.setText("");

				if (questype == 1) {
					JsonArray jarray = parser.parse(selectItems).getAsJsonArray();
					for (int i = 0; i < jarray.size(); i++) {
						JsonObject obj = (JsonObject) parser.parse(jarray
								.get(i).toString());
						// toString gives the JSON form of the text, quotes included. The substring
						// below strips the first and last character, so "\"Apple\"" is shown as
						// Apple after the label from Utils.getLetterById.
						String text = obj.get("text").toString();
						int value = obj.get("value").getAsInt();

						RadioButton radioButton = new RadioButton(this);
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(15, 0, 0, 0);
						radioButton
								.setPadding(
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.w40),
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.h30), 0,
										this.getResources()
												.getDimensionPixelSize(
														R.dimen.h30));
						radioButton.setText(Utils.getLetterById(obj.get("value")
								.getAsInt())
								+ ": "
								+ text.substring(1, text.length() - 1));
						// The tag holds the JSON form of the value, e.g. 2 becomes "2".
						radioButton.setTag(obj.get("value").toString());
						radioButton.setChecked(false);
						radioButton.setButtonDrawable(R.drawable.radio_off);
						radio_radiobutton.addView(radioButton);
					}
					linear_radiobutton.setVisibility(View.VISIBLE);
					// The answer is parsed as a single integer. A non-numeric answer throws, and
					// the catch at the end skips the explanation that would follow.
					if (questionobject.getAnswer() != null) {
						txtResultRightAnswer.setText(Utils
								.getLetterById(Integer
										.parseInt(questionobject.getAnswer())));
					} else {
						txtResultRightAnswer.setText("");
					}
					txtResultAnswerDo.setText(TextUtils.concat("解析:\n",
							Html.fromHtml(questionobject.getExplanation() == null ? "" : questionobject.getExplanation(),
									imgGetter, null)));
				} else if (questype == 2) {
					JsonArray jarray = parser.parse(selectItems).getAsJsonArray();
					StringBuffer ids = new StringBuffer();
					StringBuffer idsPre = new StringBuffer();
					for (int i = 0; i < jarray.size(); i++) {
						JsonObject obj = (JsonObject) parser.parse(jarray
								.get(i).toString());
						String text = obj.get("text").toString();
						int value = obj.get("value").getAsInt();

						CheckBox checkBox = new CheckBox(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(15, 15, 15, 0);
						checkBox.setPadding(
								this.getResources().getDimensionPixelSize(
										R.dimen.w48),
								this.getResources().getDimensionPixelSize(
										R.dimen.h30),
								0,
								this.getResources().getDimensionPixelSize(
										R.dimen.h30));
						checkBox.setText(Utils.getLetterById(obj.get("value")
								.getAsInt())
								+ ": "
								+ text.substring(1, text.length() - 1));
						checkBox.setTag(obj.get("value").toString());
						checkBox.setChecked(false);
						checkBox.setButtonDrawable(R.drawable.checkbox_off);
						checkValueMap.put(checkBox.getTag().toString(), false);
						checkBox.setEnabled(false);
						linear_checkbox.addView(checkBox);
					}
					linear_checkbox.setVisibility(View.VISIBLE);
					txtResultAnswerDo.setText(TextUtils.concat("解析:\n",
							Html.fromHtml(questionobject.getExplanation() == null ? "" : questionobject.getExplanation(),
									imgGetter, null)));
					if (questionobject != null
							&& questionobject.getAnswer() != null) {
						// A multi-choice answer is comma-separated. For example, "1,3" gives two
						// labels, each followed by ", ", and the substring at 313 drops the final
						// ", " so only the separator between them remains.
						String[] rightvalue = questionobject.getAnswer().split(
								",");
						for (String tm : rightvalue) {
							idsPre.append(Utils.getLetterById(Integer
									.parseInt(tm)) + ", ");
						}
						if (idsPre.toString() != null
								&& idsPre.toString().length() > 0) {
							txtResultRightAnswer.setText(idsPre.toString()
									.substring(0,
											idsPre.toString().length() - 2));
						} else {
							txtResultRightAnswer.setText("");
						}
					} else {
						txtResultRightAnswer.setText("");
					}
				} else {
					// This branch handles every type other than 1 and 2. It hides the edit field
					// and shows only the image section and the HTML answer.
					edit_text.setVisibility(View.GONE);
					linear_text.setVisibility(View.VISIBLE);
					// The small image path is relative; Picasso loads it from FileCache.apiUrl
					// plus the path. An empty path leaves the ImageView unloaded.
					if (img != null && img.length() > 0)
						Picasso.with(QuestionInfoActivity.this)
								.load(FileCache.apiUrl + img).into(img_backgroud);
					// Tapping opens a BottomMenu in "imgbig" mode with the full-size URL. Its own
					// click listener does nothing, and with no big-image URL the tap is ignored.
					txt_img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (imgBig != null && imgBig.length() > 0) {
								mBottomMenu = new BottomMenu("", FileCache.apiUrl
										+ imgBig, "imgbig",
										QuestionInfoActivity.this,
										new View.OnClickListener() {
											public void onClick(View v) {
											}
										});
								mBottomMenu.show();
							}
						}
					});
					// The answer text is rendered as HTML through imgGetter, so embedded images
					// appear once fetched.
					txtResultRightAnswerDo.setText(TextUtils.concat("答案:\n",
							Html.fromHtml(questionobject.getAnswer() == null ? "" : questionobject.getAnswer(),
									imgGetter, null)));
					txtResultAnswerDo.setText(TextUtils.concat("解析:\n",
							Html.fromHtml(questionobject.getExplanation() == null ? "" : questionobject.getExplanation(),
									imgGetter, null)));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The view is returned even if parsing threw partway, so the caller always has something
		// to add. It then shows whatever sections were filled before the exception.
		return convertView;
	}

	/**
	 * Fetches an image referenced in the HTML answer and explanation, on imgGetter's thread.
	 */
	Html.ImageGetter imgFetcher = new Html.ImageGetter() {
		// Opens the stream and decodes on the calling thread, so it blocks until the download
		// ends. It must not run on the UI thread, which is why it is wrapped by AsyncImageGetter.
		public Drawable getDrawable(String source) {
			try {
				Drawable drawable = null;
				// Image sources in the HTML are relative paths and are resolved against
				// FileCache.apiUrl.
				URL url = new URL(FileCache.apiUrl + source);
				// Try-with-resources closes the stream whether decoding succeeds or throws.
				try (InputStream stream = url.openStream()) {
					drawable = Drawable.createFromStream(stream, ""); // 获取网路图片
				}
				// Returning null leaves the placeholder empty.
				if (drawable == null)
					return null;
				// Html image spans draw with the drawable's bounds, so these are set to the
				// image's natural size; without them the image would take no space.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	};
	/** Shows the texts at once and the images as they arrive: setting the texts again lays them out with the image's size. */
	Html.ImageGetter imgGetter = new AsyncImageGetter(this, imgFetcher, new Runnable() {
		public void run() {
			txtResultRightAnswerDo.setText(txtResultRightAnswerDo.getText());
			txtResultAnswerDo.setText(txtResultAnswerDo.getText());
		}
	});

	private void initView() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);

		imgRight = (ImageView) findViewById(R.id.img_right);

		txtLeft = (TextView) findViewById(R.id.txt_left);

		txtRight = (TextView) findViewById(R.id.txt_right);

		txtTitle = (TextView) findViewById(R.id.txt_title);

		linExapQuestionList = (LinearLayout) findViewById(R.id.lin_questionlist_question_info);

		linResultRightAnswer = (LinearLayout) findViewById(R.id.lin_select_answer_question_info_right);

		txtQuestionTitle = (TextView) findViewById(R.id.txt_title_question_info);

		txtQuestionType = (TextView) findViewById(R.id.txt_type_question_info);

		txtResultRightAnswer = (TextView) findViewById(R.id.txt_select_answer_question_info_right);
		txtResultRightAnswerDo = (TextView) findViewById(R.id.txt_question_info_rightanswerdo);

		txtResultAnswerDo = (TextView) findViewById(R.id.txt_question_info_answerdo);
		// The explanation heading is filled in before the response arrives, so the area is not
		// blank while loading.
		txtResultAnswerDo.setText("解析:\n");
		// 左上角按键
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		imgLeft.setImageResource(R.drawable.left_white);
		// getColorFromSrc comes from BaseActivity and turns the colour resource into the value
		// used for the text.
		txtLeft.setTextColor(this.getColorFromSrc(R.color.bg_color));
		// 标题
		txtTitle.setText("题目详情");
		txtTitle.setTextColor(this.getColorFromSrc(R.color.bg_color));

		linLeft.setOnClickListener(this);
		// linRight gets this listener too, but onClick has no case for its id.
		linRight.setOnClickListener(this);
	}
}
