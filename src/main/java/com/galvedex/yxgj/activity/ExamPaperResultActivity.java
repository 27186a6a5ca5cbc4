/*
 * Shows the questions of one exam paper result one at a time, each with the user's answer, the
 * correct answer and the explanation. onCreate binds the views in initView, which also reads the
 * intent extras and picks the mode. In exam mode getExamPaper starts the paper on the server and
 * chains into getExamPaperResult with the returned id; otherwise getExamPaperResult is called
 * directly with the paper id. The loaded result list and the index mPosition are the shared state:
 * the previous/next buttons and onActivityResult move mPosition, and showQuestion fetches the
 * question (rendered by getQuestionView) and its favourite status. The correction and favourite
 * buttons read the shown question's id from the correction view's tag.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.galvedex.yxgj.activity.entity.ExamPaperResult;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;
import com.galvedex.yxgj.activity.entity.Question;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.AsyncImageGetter;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.utils.Utils;
import com.galvedex.yxgj.wheel.BottomMenu;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that walks through an exam paper result; it handles its own clicks through onClick.
 */
public class ExamPaperResultActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout linRight;
	private LinearLayout linLeft;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private TextView txtPrevious;//上一题
	private TextView txtNext;//下一题
	private LinearLayout linExapQuestionList;//试卷list
	private TextView txtQuestionTitle;//题目标题
	private TextView txtQuestionType;
	private LinearLayout linSelectAnswer;//所有题型
	private LinearLayout linSelectAnswerResult;//答案
	private LinearLayout linSelectAnswerResultdo;//解析
	private LinearLayout linErrorCorrection;//纠错
	private LinearLayout linFavQuestion;//收藏
	private TextView txtNumQuestions;//所有题数量
	private TextView txtSelectAnswer;//答案
	private TextView txtResultRightAnswer;//正确答案
	private TextView txtResultSelectAnswer;//用户答案
	private TextView txtResultAnswer;
	private TextView txtResultAnswerDo;//解析
	private TextView txtResultRightAnswerDo;
	private TextView txtQuestionCollect;
	private ImageView imgQuestionCollect;

	private Intent mIntent;
	/**
	 * Static and replaced on every onCreate; onDestroy cancels whichever timer is current.
	 */
	public static Timer timer;
	/**
	 * Static mode flag, rewritten by initView from the intent extras before onCreate reads it:
	 * true starts the paper on the server first, false loads an existing result directly.
	 */
	public static boolean isExamPaper =  true;
	/**
	 * Filled from the intent extras in initView, defaulting to 0 when absent.
	 */
	private Long mExaminationid,mExampaperId;
	/**
	 * Set from each loaded result and passed to the answer-card screen when the right title button
	 * is tapped.
	 */
	private Long mExamResultId;//试卷结果ID
	private Long mDuration;
	/**
	 * Static map from question id to true for every question that already has a non-empty answer;
	 * cleared in each onCreate so marks from an earlier paper do not carry over, and a repeated
	 * question id just overwrites its entry.
	 */
	private static Map<Long, Boolean> mCommitQuestionMap = new HashMap<Long, Boolean>();

	//请求试卷成功后的List
	List<ExamQuestionResult> mExamQuestionResults = new ArrayList<ExamQuestionResult>();
	/**
	 * Zero-based index into mExamQuestionResults of the question on screen; starts from the
	 * intent's "index" extra.
	 */
	private int mPosition = 0;
	/**
	 * 0 when the shown question is not a favourite and 1 when it is; the favourite button uses it
	 * to choose between collecting and un-collecting.
	 */
	private int mFavor = 0;
	private String mPaperTitle = "";
	private BottomMenu mBottomMenu;
	/**
	 * Static handle to the newest instance, set in onCreate.
	 */
	public static ExamPaperResultActivity instance = null;
	/**
	 * True when the loaded result carries an examination id; forwarded to the answer-card screen
	 * as "exampaperresultactivity".
	 */
	boolean mExampaperresultactivity  = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exampaper);
		// mIntent must be set before initView, which reads the ids, duration and start index from
		// it.
		instance = ExamPaperResultActivity.this;
		mIntent = getIntent();
		timer = new Timer();
		mCommitQuestionMap.clear();


	
		// initView decides isExamPaper and fills mExampaperId, so it has to run before the branch
		// below.
		initView();
		if(isExamPaper)
		{
			// getExamPaper opens its own progress dialog, so only the other branch opens one here.
			getExamPaper();
		}else{
			startProgressDialog("加载中..");
			// The dialog opened here stays up through the chained requests and is closed by
			// getQuestion's callback or by an error path.
			getExamPaperResult(mExampaperId);
		}
	}

	/**
	 * 请求服务器开始考试，获得试卷结果ID，然后调用getExamPaperResult显示结果
	 */
	private void getExamPaper() {
		
		// The progress dialog stays open on success; getExamPaperResult and then getQuestion take
		// over, and only getQuestion's response closes it.
		try {
			startProgressDialog("加载中..");
			//提交ExamPaperResult
			ExamPaperResult examPaperResult = new ExamPaperResult();
			// Builds the start request from the user id and the two ids read by initView; extras
			// that were absent arrive here as 0.
			examPaperResult.setMemberId(myApp.getmUserId());
			examPaperResult.setExaminationId(mExaminationid);
			examPaperResult.setExamPaperId(mExampaperId);
			
			retrofit2.Call<ExamPaperResult> call = RestClientNew.getApi().startExamPaper(examPaperResult);
			call.enqueue(new Callback<ExamPaperResult>() {
			@Override
			public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
				if (response.body() != null) {
					
					ExamPaperResult result = response.body();
					// The duration from the server replaces the one from the intent.
					mDuration = result.getDuration();
					System.out.println("useTimes:==========="+String.valueOf(mDuration));
					
					// Both start and end times are divided by 1000 before getDiffTimes: a start of
					// 1000000 and an end of 1060000 are passed as 1000 and 1060.
					txtTitle.setText(CommonUtils.getDiffTimes(((result.getStartTime()) /1000), ((result.getEndTime()) /1000), true));
					mPaperTitle = result.getExamPaperName();
					
					// The result id returned by the start call is what getExamPaperResult loads,
					// so the paper is shown only after it has been started.
					getExamPaperResult(result.getId());
				} else {//没有Result返回
					
					stopProgressDialog();

					
					//解析result string
					String errorString = "";
					// Only a 400 response carries an error body that handleError parses; every
					// other code gets an empty string.
					if(response.code() == 400){
						try{
							errorString = response.errorBody().string();
						}catch(Exception e){
							e.printStackTrace();
						}
						RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
						
						// The dialog cannot be cancelled and its only button finishes the screen,
						// so a 400 on start leaves no way to stay on an unstarted paper.
						AlertDialog.Builder builder = new AlertDialog.Builder(ExamPaperResultActivity.this);
						builder.setMessage(resultApi.getMessage())
								   .setTitle("提示")
								   .setCancelable(false).setPositiveButton("确定",
								   new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
										ExamPaperResultActivity.this.finish();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}else{
						// For other codes the user only gets a toast and the screen stays open
						// with the dialog closed.
						RestResult resultApi = RestClientNew.handleError(response.code(),"");
						
						showToast(getApplicationContext(), resultApi.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<ExamPaperResult> call, Throwable t) {
				stopProgressDialog();
				showToast(getApplicationContext(), "服务器请求失败");
			}
		});
		} catch (Exception e) {
			// Any exception while building or queueing the call closes the dialog and reports a
			// parameter error.
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "参数错误");
		}
	}
	/**
	 * @param examPaperResultId 试卷结果ID
	 */
	private void getExamPaperResult(Long examPaperResultId) {
		try {
			retrofit2.Call<ExamPaperResult> call = RestClientNew.getApi().getExamPaperResult(examPaperResultId);
			call.enqueue(new Callback<ExamPaperResult>() {
				@Override
				public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
					
					if (response.body() != null) {
						ExamPaperResult result = response.body();
						// Kept for the answer-card button in onClick.
						mExamResultId = result.getId();
						
						// A result tied to an examination labels the right button as the exam
						// result; otherwise it reads as the answer card.
						if(result.getExaminationId()!=null){
							mExampaperresultactivity = true;
							txtRight.setText("考试结果");
						}else{
							mExampaperresultactivity = false;
							txtRight.setText("答题卡");
						}
						// Placeholder counter text with no numbers, kept when the list is missing
						// or empty.
						txtNumQuestions.setText("当前第 题/共 题");
						
						if (result.getExamQuestionResults() != null) {
							mExamQuestionResults = result.getExamQuestionResults();

							txtTitle.setText(CommonUtils.getDiffTimes(((result.getStartTime()) /1000), ((result.getEndTime()) /1000), true));
							
							// An empty list closes the dialog and leaves the screen without a
							// question.
							if (mExamQuestionResults.size() > 0) {
								// The previous button starts hidden and disabled; viewQuestionNext
								// shows it again when the start index is past 0.
								txtPrevious.setVisibility(View.INVISIBLE);
								txtPrevious.setEnabled(false);
								//已作答
								for (ExamQuestionResult examQuestionResult : mExamQuestionResults) {
									// Only a non-null, non-empty answer counts as answered; an
									// empty string leaves the question unmarked.
									if(examQuestionResult.getResult()!=null && examQuestionResult.getResult().length()>0){
										mCommitQuestionMap.put(examQuestionResult.getQuestionId(), true);
									}
								}
								
								// Example: with mPosition 2 and 10 questions the counter shows
								// question 3 of 10.
								txtNumQuestions.setText("当前第 " + (mPosition + 1) + " 题/共 " + mExamQuestionResults.size() + " 题");
								// A start index of 0 goes through viewQuestionPrevious so the
								// previous button stays hidden; any other index goes through
								// viewQuestionNext, which shows it and clamps the index to the
								// last question.
								if(mPosition == 0)
									viewQuestionPrevious();
								else
									viewQuestionNext();
							} else {
								stopProgressDialog();
							}
						} else {
							stopProgressDialog();
						}
					} else {
						// The dialog is closed before the error is reported, so a failed load
						// leaves an empty screen.
						stopProgressDialog();

						
						//解析result string
						if(response.code() == 400){
							String errorString = "";
							try{
								errorString = response.errorBody().string();
							}catch(Exception e){
								e.printStackTrace();
							}
							RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
							
							showToast(getApplicationContext(), resultApi.getMessage());
						}else{
							RestResult resultApi = RestClientNew.handleError(response.code(),"");
							
							showToast(getApplicationContext(), resultApi.getMessage());
						}
						
						
					}
				}
				@Override
				public void onFailure(Call<ExamPaperResult> call, Throwable t) {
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
		// timer is static, so this cancels the timer created by the latest onCreate.
		timer.cancel();

		finishActivity(ExamPaperResultActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			ExamPaperResultActivity.this.finish();
			break;
		case R.id.lin_right:
			// Passes the result id and the examination flag to the answer-card screen, then
			// finishes this one.
			mIntent = new Intent(ExamPaperResultActivity.this,
					ExamPaperCartResultActivity.class);
			mIntent.putExtra("exampaperResultId", mExamResultId);
			mIntent.putExtra("exampaperresultactivity", mExampaperresultactivity);
			startActivity(mIntent);
			finishActivity(ExamPaperResultActivity.class);
			break;
		case R.id.txt_previous_exampaper://上一题
			// The previous button is hidden and disabled at index 0, and viewQuestionPrevious
			// clamps the index back to 0.
			mPosition--;
			viewQuestionPrevious();
			break;
		case R.id.txt_next_exampaper://下一题
			// viewQuestionNext clears the next button's text on the last question, so an empty
			// label blocks moving past the end.
			if(!"".equals(txtNext.getText().toString())){
				mPosition++;
				viewQuestionNext();
			}
			break;
		case R.id.lin_exampaper_error_correction://纠错
			// The tag holds the current question id as a string; initView sets it to "" so the
			// check below catches a tap before any question has loaded.
			String questionid = linErrorCorrection.getTag().toString();
			if(questionid==null || questionid.length()==0){
				showToast(ExamPaperResultActivity.this, "获取数据失败不能反馈");
				return;
			}
			
			Intent incerr = new Intent(this, QuestionCorrectionActivity.class);
			
			incerr.putExtra("question_id", questionid);
			startActivity(incerr);
			break;
		case R.id.lin_exampaper_fav://收藏
			// The favourite action also reads the question id from the correction view's tag,
			// which getQuestion sets.
			String questionid_fav = linErrorCorrection.getTag().toString();
			if(questionid_fav==null || questionid_fav.length()==0){
				showToast(ExamPaperResultActivity.this, "获取数据失败不能收藏");
				return;
			}
			// mFavor comes from getQuestionCollect or the last (un)collect response and picks
			// which request to send.
			if(mFavor!=0)
			{
				unQuestionCollectData(questionid_fav);
			}else{
				questionCollectData(questionid_fav);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without data, such as a cancelled screen, leaves the position unchanged.
		if (data == null)
			return;

		switch (requestCode) {
		case 1:
			// Request code 1 returns the chosen question index under "index"; it replaces
			// mPosition and the question is shown the same way as on first load.
			mPosition = data.getIntExtra("index", 0);
			if (mPosition == 0) {
				// Restores the next label before viewQuestionPrevious decides its visibility,
				// since it may have been cleared on the last question.
				txtNext.setText("下一题");
				viewQuestionPrevious();
			} else {
				viewQuestionNext();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the question at mPosition, then hides the previous button at index 0 and shows the
	 * next button only when there is more than one question; with 3 questions at index 0, previous
	 * is hidden and next reads as visible.
	 */
	private void viewQuestionPrevious() {
		if (mExamQuestionResults.size() == 0)
			return;
		// The question id is taken before the clamp below, so mPosition must already be a valid
		// index here.
		showQuestion(mExamQuestionResults.get(mPosition)
				.getQuestionId(), mPosition + 1);
		if (mPosition <= 0) {
			mPosition = 0;
			txtPrevious.setVisibility(View.INVISIBLE);
			txtPrevious.setEnabled(false);
		}
		
		if (mExamQuestionResults.size() <= 1) {
			txtNext.setText("");
			txtNext.setEnabled(false);
			txtNext.setVisibility(View.INVISIBLE);
		} else {
			txtNext.setText("下一题");
			txtNext.setEnabled(true);
			txtNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the question at mPosition with the previous button visible, hides previous again at
	 * index 0, and at the last index hides next, clears its text and pins mPosition to size - 1;
	 * with 5 questions at index 4, next is hidden.
	 */
	private void viewQuestionNext() {
		if (mExamQuestionResults.size() == 0)
			return;
		txtPrevious.setVisibility(View.VISIBLE);
		txtPrevious.setEnabled(true);
		
		// The second argument only reaches showQuestion, which formats the counter from mPosition
		// instead.
		showQuestion(mExamQuestionResults.get(mPosition)
				.getQuestionId(), mPosition - 1);
		// 显示上一题
		txtPrevious.setVisibility(View.VISIBLE);
		txtPrevious.setEnabled(true);
		if (mPosition <= 0) {
			mPosition = 0;
			// 隐藏上一题
			txtPrevious.setVisibility(View.INVISIBLE);
			txtPrevious.setEnabled(false);
		}
		if (mPosition >= mExamQuestionResults.size() - 1) {
			txtNext.setText("");
			txtNext.setEnabled(false);
			txtNext.setVisibility(View.INVISIBLE);
			// Clamping here keeps later increments from the next button at the last valid index.
			mPosition = mExamQuestionResults.size() - 1;
		} else {
			txtNext.setText("下一题");
			txtNext.setEnabled(true);
			txtNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示当前题目并获取收藏状态
	 */
	private void showQuestion(final Long questionId, int position) {

		try {
			// Both requests below are queued at once; only getQuestion's callback closes this
			// dialog, and getQuestionCollect never touches it.
			startProgressDialog();
			// The counter is built from mPosition at call time.
			txtNumQuestions.setText("当前第 " + (mPosition + 1) + " 题/共 "
					+ mExamQuestionResults.size() + " 题");
			
			getQuestion(questionId);
			getQuestionCollect(questionId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Fetches one question and rebuilds the answer area; everything here runs in the Retrofit
	 * callback, so the title number uses mPosition as it is when the response arrives.
	 */
	private void getQuestion(Long questionId){
		//获取题目
		
		try {
			
			retrofit2.Call<Question> call = RestClientNew.getApi().getQuestionInfo(questionId);

		call.enqueue(new Callback<Question>() {
			@Override
			public void onResponse(Call<Question> call, Response<Question> response) {
				stopProgressDialog();
				
				if (response.body() != null) {
					Question question = response.body();

					// Each response removes the previous question's view so only one answer view
					// is ever in the list.
					linExapQuestionList.removeAllViews();
					txtQuestionTitle.setText((mPosition + 1) + "、 "
							+ question.getTitle() );
					// Stores the id as a string for the correction and favourite buttons in
					// onClick.
					linErrorCorrection.setTag(question.getId() + "");
					linErrorCorrection.setVisibility(View.VISIBLE);
					
					linFavQuestion.setVisibility(View.VISIBLE);
					
					linSelectAnswerResultdo.setVisibility(View.VISIBLE);
					
					
					
					txtQuestionType.setText("");
					// Types 1 and 2 show the chosen-versus-correct answer block and hide the
					// free-text answer view; types 3 to 5 do the reverse. Every type sets its own
					// badge background, and other values leave the visibilities as they were.
					if (question.getType() == 1) {
						linSelectAnswerResult.setVisibility(View.VISIBLE);
						txtResultRightAnswerDo.setVisibility(View.GONE);
						
						txtQuestionType.setBackgroundResource(R.drawable.qtype_1);
					} else if (question.getType() == 2) {
						linSelectAnswerResult.setVisibility(View.VISIBLE);
						txtResultRightAnswerDo.setVisibility(View.GONE);
						
						txtQuestionType.setBackgroundResource(R.drawable.qtype_2);
					} else if (question.getType() == 3) {
						linSelectAnswerResult.setVisibility(View.GONE);
						txtResultRightAnswerDo.setVisibility(View.VISIBLE);
						
						txtQuestionType.setBackgroundResource(R.drawable.qtype_3);
					} else if (question.getType() == 4) {
						linSelectAnswerResult.setVisibility(View.GONE);
						txtResultRightAnswerDo.setVisibility(View.VISIBLE);
						
						txtQuestionType.setBackgroundResource(R.drawable.qtype_4);
					} else if (question.getType() == 5) {
						linSelectAnswerResult.setVisibility(View.GONE);
						txtResultRightAnswerDo.setVisibility(View.VISIBLE);
						
						txtQuestionType.setBackgroundResource(R.drawable.qtype_5);
					}
					// A question with options passes its option JSON and no image paths; one
					// without options passes "" for the options and the thumbnail and full image
					// paths instead.
					String selectItem = question.getSelectItem();
					if(selectItem != null) //普通题型
					{
						linExapQuestionList.addView(getQuestionView(question.getType().intValue(),
								selectItem, "", "", question));
					}else{//照片文字题
						linExapQuestionList.addView(getQuestionView(question.getType().intValue(),
								"", question.getRecipeSmallUrl(), question.getRecipeUrl(), question));
					}
					
				} else {
					// The dialog is already closed at the top of this callback; this second call
					// repeats it on the error path.
					stopProgressDialog();
					
					if(response.code() == 400){
						String errorString = "";
						try{
							errorString = response.errorBody().string();
						}catch(Exception e){
							e.printStackTrace();
						}
						RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
						
						showToast(getApplicationContext(), resultApi.getMessage());
					}else{
						RestResult resultApi = RestClientNew.handleError(response.code(),"");
						
						showToast(getApplicationContext(), resultApi.getMessage());
					}
				}
			}
			@Override
			public void onFailure(Call<Question> call, Throwable t) {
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
	/**
	 * Loads each image in an HTML explanation or answer synchronously from the network for
	 * AsyncImageGetter.
	 */
	Html.ImageGetter imgFetcher = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
	        	// Image sources are paths relative to FileCache.apiUrl. On any failure the method
	        	// returns null. It runs on imgGetter's thread.
	        	String url = FileCache.apiUrl+source;
                try (InputStream stream = new URL(url).openStream()) {
                    drawable = Drawable.createFromStream(stream, "");
                }
                // Bounds at the intrinsic size make Html lay the image out at its natural pixel
                // size; a null drawable here throws into the catch below.
                drawable.setBounds(
                        0,
                        0,
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };
	/** Shows the texts at once and the images as they arrive: setting the texts again lays them out with the image's size. */
	Html.ImageGetter imgGetter = new AsyncImageGetter(this, imgFetcher, new Runnable() {
		public void run() {
			txtResultRightAnswerDo.setText(txtResultRightAnswerDo.getText());
			txtResultAnswerDo.setText(txtResultAnswerDo.getText());
		}
	});
	/**
	 * @param type 题型
	 * @param selectItems 题目
	 * @param imgUrlPath 缩略图
	 * @param imgUrl 大图
	 * @return 题目视图
	 */
	View getQuestionView(final int type, String selectItems, final String imgUrlPath, final String imgUrl, final Question question) {
		View view = LinearLayout.inflate(ExamPaperResultActivity.this,
				R.layout.item_list_exampaper, null);
		try {
			LinearLayout linearLayoutCheckbox = (LinearLayout) view
					.findViewById(R.id.lin_checkbox_exampaper_item);
			LinearLayout linearLayoutRadiobutton = (LinearLayout) view
					.findViewById(R.id.lin_radiobutton_exampaper_item);
			LinearLayout linearLayoutText = (LinearLayout) view
					.findViewById(R.id.lin_text_exampaper_item);
			TextView editTextText = (TextView) view
					.findViewById(R.id.edit_text_exampaper_item);
			RadioGroup radioGroup = (RadioGroup) view
					.findViewById(R.id.radio_radiobutton_exampaper_item);
			// The answers are shown read-only, so the group takes no input.
			radioGroup.setEnabled(false);
			ImageView imageViewImg = (ImageView) view
					.findViewById(R.id.img_text_exampaper_item);
			RelativeLayout relativeLayoutImgClick = (RelativeLayout) view
					.findViewById(R.id.relatve_text_exampaper_item);
			TextView textViewImg = (TextView) view
					.findViewById(R.id.txt_img_exampaper_item);
			
			linearLayoutRadiobutton.setVisibility(View.GONE);
			linearLayoutCheckbox.setVisibility(View.GONE);
			linearLayoutText.setVisibility(View.GONE);
			
			// Example: a screen 1080 pixels wide gives the image area a height of 590.
			int screenWidth  = this.getResources().getDisplayMetrics().widthPixels;
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) relativeLayoutImgClick.getLayoutParams(); //取图片区域当前的布局参数
			linearParams.height = (screenWidth/2)+50;// 高度设为屏幕宽度的一半加50
			relativeLayoutImgClick.setLayoutParams(linearParams); //使设置好的布局参数应用到图片区域
			
			
			
			// 选项
			if (selectItems != null) {
				// Records per option tag whether the box is checked; it is local and is dropped
				// when this method returns.
				Map<String, Boolean> mCheckboxMap = new HashMap<String, Boolean>();

				JsonParser parser = new JsonParser();

				// The three result views are shared by all questions, so they are cleared before
				// each build.
				txtSelectAnswer.setText("");
				txtResultSelectAnswer.setText("");
				txtResultRightAnswer.setText("");

				// Type 1 reads selectItems as a JSON array of objects with "text" and "value" and
				// adds one radio button per option.
				if(type == 1){
					JsonArray jArray = parser.parse(selectItems).getAsJsonArray();

					for (int i = 0; i < jArray.size(); i++) {
						JsonObject obj = parser.parse(jArray.get(i).toString()).getAsJsonObject();

						// toString on a JSON string keeps its quotes; substring(1, length - 1)
						// below strips them, so "\"Paris\"" becomes Paris.
						String obj_name = obj.get("text").toString();
						int obj_value = obj.get("value").getAsInt();

						RadioButton rb = new RadioButton(this);
						RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						rlp.setMargins(15, 0, 0, 0);
						rb.setPadding(getResources().getDimensionPixelSize(R.dimen.w40),
								getResources().getDimensionPixelSize(R.dimen.h30), 0,
								getResources().getDimensionPixelSize(R.dimen.h30));
						rb.setText(Utils.getLetterById(obj.get("value").getAsInt())+": "
								+ obj_name.substring(1, obj_name.length() - 1));
						// The tag is the option value as text, matching the numbers in the stored
						// result and the answer.
						rb.setTag(obj.get("value").toString());
						rb.setChecked(false);
						rb.setButtonDrawable(R.drawable.radio_off);

						if (mExamQuestionResults.get(mPosition).getResult() != null
								&& mExamQuestionResults.get(mPosition).getResult().length() > 0) {

							// The stored result for a single choice must be one integer; a
							// non-numeric result throws and the catch at the end stops building
							// the options.
							if(obj_value==Integer.parseInt(mExamQuestionResults.get(mPosition).getResult()))
							{
								rb.setChecked(true);
								rb.setButtonDrawable(R.drawable.radio_on);

								txtResultSelectAnswer.setText(Utils.getLetterById(obj_value)+"");
							}
						}
						radioGroup.addView(rb);
					}

					StringBuffer answerStringBuffer = new StringBuffer();
					if (question.getAnswer() != null) {
						// The answer is a comma list of option values, each mapped through
						// Utils.getLetterById and joined with ", "; for "1,3" the text is
						// getLetterById(1) + ", " + getLetterById(3), because the last two
						// characters are cut off.
						for (String answer : question.getAnswer().split(
								",")) {
							answerStringBuffer.append(Utils.getLetterById(Integer.parseInt(answer))+", ");
						}
						if (answerStringBuffer.toString() != null&& answerStringBuffer.toString().length() > 0) {
							txtResultRightAnswer.setText(answerStringBuffer.toString().substring(
									0, answerStringBuffer.toString().length() - 2));
						}else{
							txtResultRightAnswer.setText("");
						}
					} else {
						txtResultRightAnswer.setText("");
					}
					// The explanation is parsed as HTML with imgGetter, so its images appear after
					// this text is first set.
					txtResultAnswerDo.setText(TextUtils.concat("解析:\n", Html.fromHtml(question.getExplanation(), imgGetter, null)));
					linearLayoutRadiobutton.setVisibility(View.VISIBLE);
				}else if(type == 2){
					JsonArray jArray = parser.parse(selectItems).getAsJsonArray();

					StringBuffer answerStringBuffer = new StringBuffer();
					StringBuffer answerStringBufferDo = new StringBuffer();

					for (int i = 0; i < jArray.size(); i++) {
						JsonObject obj = parser.parse(jArray.get(i).toString()).getAsJsonObject();
						String obj_name = obj.get("text").toString();
						int obj_value = obj.get("value").getAsInt();
						CheckBox ck = new CheckBox(ExamPaperResultActivity.this);
						LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						rlp.setMargins(15, 15, 15, 0);
						ck.setPadding(
										getResources().getDimensionPixelSize(R.dimen.w48),
										getResources().getDimensionPixelSize(R.dimen.h30),
										0,
										getResources().getDimensionPixelSize(R.dimen.h30)
										);
						ck.setText(Utils.getLetterById(obj.get("value").getAsInt())+": "
								+ obj_name.substring(1, obj_name.length() - 1));
						ck.setTag(obj.get("value").toString());
						ck.setChecked(false);
						ck.setButtonDrawable(R.drawable.checkbox_off);
						mCheckboxMap.put(ck.getTag().toString(), false);

						if (mExamQuestionResults.get(mPosition).getResult() != null
								&& mExamQuestionResults.get(mPosition).getResult().length() > 0) {

							String[] resultStrings = mExamQuestionResults.get(mPosition).getResult().split(",");

							// The break stops at the first matching value, so a value listed twice
							// in the result is counted once for this option.
							for (String result : resultStrings) {
								if(obj_value==Integer.parseInt(result))
								{
									ck.setChecked(true);
									ck.setButtonDrawable(R.drawable.checkbox_on);
									//答案
									mCheckboxMap.put(ck.getTag().toString(), true);
									answerStringBuffer.append(Utils.getLetterById(obj_value)+", ");
									break;
								}
							}
							// The user's answer text is rewritten after every option, so after the
							// last option it lists every matched letter in option order.
							if (answerStringBuffer.toString() != null
									&& answerStringBuffer.toString().length() > 0) {
								txtResultSelectAnswer.setText(answerStringBuffer.toString()
										.substring(0, answerStringBuffer.toString().length() - 2));
							}else{
								txtResultSelectAnswer.setText("");
							}
						}

						ck.setEnabled(false);

						linearLayoutCheckbox.addView(ck);

					}
					txtResultAnswerDo.setText(TextUtils.concat("解析:\n", Html.fromHtml(question.getExplanation(), imgGetter, null)));

					if (question.getAnswer() != null) {
						for (String answer : question.getAnswer()
								.split(",")) {
							answerStringBufferDo.append(Utils.getLetterById(Integer.parseInt(answer))+", ");
						}
						if (answerStringBufferDo.toString() != null && answerStringBufferDo.toString().length() > 0) {
							txtResultRightAnswer.setText(answerStringBufferDo.toString().substring(
									0, answerStringBufferDo.toString().length() - 2));
						}else{
							txtResultRightAnswer.setText("");
						}
					} else {
						txtResultRightAnswer.setText("");
					}

					linearLayoutCheckbox.setVisibility(View.VISIBLE);
				}else{
					if (mExamQuestionResults.get(mPosition).getResult() != null){
						// A null result shows the unanswered label instead; an empty string still
						// shows the answer prefix with nothing after it.
						editTextText.setText("您的答案:\n"+mExamQuestionResults.get(mPosition).getResult());
					}else{
						editTextText.setText("未填写");
					}
					editTextText.setEnabled(false);
					editTextText.setTextColor(getColorFromSrc(R.color.content_color));
					
					// The thumbnail path is relative to FileCache.apiUrl and is loaded only when
					// non-empty.
					if(imgUrlPath != null && imgUrlPath.length() > 0)
						Picasso.with(ExamPaperResultActivity.this).load(FileCache.apiUrl+imgUrlPath).into(imageViewImg);
					
					textViewImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The full-size image opens in a BottomMenu only when a full path
							// exists; the menu's click handler does nothing.
							if (imgUrl != null && imgUrl.length() > 0) {
								mBottomMenu = new BottomMenu("", FileCache.apiUrl+imgUrl, "imgbig",ExamPaperResultActivity.this,
										new View.OnClickListener() {
											public void onClick(View viewBM) {
											}
										});
								mBottomMenu.show();
							}
						}
					});
					
					// The watcher is attached after the text is set, so the prefixed text above is
					// not written back; later edits replace the stored result at the current
					// mPosition.
					editTextText.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							mExamQuestionResults.get(mPosition).setResult(s.toString());
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}
					});

					//答案
					txtResultRightAnswerDo.setText(TextUtils.concat("答案:\n", Html.fromHtml(question.getAnswer(), imgGetter, null)));
					//解析
					txtResultAnswerDo.setText(TextUtils.concat("\n解析:\n", Html.fromHtml(question.getExplanation(), imgGetter, null)));

					linearLayoutText.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relatve_titile);
		txtPrevious = (TextView) findViewById(R.id.txt_previous_exampaper);
		txtNext = (TextView) findViewById(R.id.txt_next_exampaper);
		linExapQuestionList = (LinearLayout) findViewById(R.id.lin_questionlist_exampaper);
		txtQuestionTitle = (TextView) findViewById(R.id.txt_title_exampaper);
		txtQuestionType = (TextView) findViewById(R.id.txt_type_exampaper);
		linSelectAnswer = (LinearLayout) findViewById(R.id.lin_select_answer_exampaper);
		linSelectAnswerResult = (LinearLayout) findViewById(R.id.lin_select_answer_exampaper_result);
		linSelectAnswerResultdo = (LinearLayout) findViewById(R.id.lin_select_answer_exampaper_resultdo);
		linErrorCorrection = (LinearLayout) findViewById(R.id.lin_exampaper_error_correction);
		linFavQuestion = (LinearLayout) findViewById(R.id.lin_exampaper_fav);
		txtNumQuestions = (TextView) findViewById(R.id.txt_num_exampaper);
		txtSelectAnswer = (TextView) findViewById(R.id.txt_select_answer_exampaper);
		txtResultRightAnswer = (TextView) findViewById(R.id.txt_select_answer_exampaper_result_right);
		txtResultSelectAnswer = (TextView) findViewById(R.id.txt_select_answer_exampaper_result);
		txtResultAnswer = (TextView) findViewById(R.id.txt_exampaper_result_mark);
		txtResultAnswerDo = (TextView) findViewById(R.id.txt_exampaper_result_answerdo);
		txtResultRightAnswerDo = (TextView) findViewById(R.id.txt_exampaper_result_rightanswerdo);
		txtQuestionCollect = (TextView) findViewById(R.id.txt_exampaper_fav);
		imgQuestionCollect = (ImageView) findViewById(R.id.image_exampaper_fav);
		
		
		txtSelectAnswer.setText("");
		txtResultSelectAnswer.setText("");

		txtResultAnswer.setVisibility(View.GONE);

		txtResultAnswerDo.setText("解析:\n");
		// An empty tag marks that no question is loaded, which the correction and favourite clicks
		// check.
		linErrorCorrection.setTag("");

		// Missing extras default to 0, and 0 counts as exam mode below.
		mExaminationid = mIntent.getLongExtra("examinationid", 0);
		mExampaperId = mIntent.getLongExtra("exampaperid", 0);
		mDuration = mIntent.getLongExtra("examduration", 0);
		mPosition = mIntent.getIntExtra("index", 0);
		// Review mode needs both the examination id and the duration below zero; missing extras
		// give 0 and 0, so the check fails and exam mode is chosen.
		if(mExaminationid<0 && mDuration<0){
			isExamPaper =  false;
		}else{
			isExamPaper =  true;
		}
		try {
			relativeLayout.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		linLeft.setVisibility(View.VISIBLE);

		txtLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("退出考试");
		txtLeft.setTextColor(getColorFromSrc(R.color.black));
		
		// Shows the duration from the intent until a loaded result replaces the title with its own
		// start and end times.
		txtTitle.setText(CommonUtils.getDiffTimes(0, mDuration, true));
		txtTitle.setTextColor(getColorFromSrc(R.color.paper_tag_color));
		txtRight.setText("答题卡");

		imgRight.setImageResource(R.drawable.cart_ico);

		imgRight.setVisibility(View.VISIBLE);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setTextColor(getColorFromSrc(R.color.main_tab));

		linLeft.setOnClickListener(this);
		txtPrevious.setOnClickListener(this);
		txtNext.setOnClickListener(this);
		linRight.setOnClickListener(this);
		linErrorCorrection.setOnClickListener(this);
		linFavQuestion.setOnClickListener(this);
	}

	/**
	 * Reads the favourite state of one question; a "favor" of 0 means not collected and any other
	 * value means collected, and mFavor and the favourite label follow it.
	 */
	void getQuestionCollect(Long mquestionid)
	{
		try {
			// 获取收藏状态
			retrofit2.Call<JsonObject> call = RestClientNew.getApi().getQuestionCollect(mquestionid);

			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					
					if (response.body() != null) {
						JsonObject jsonObject = response.body();
						// A body without a "favor" member throws here inside the callback.
						if (jsonObject.get("favor").getAsInt()==0) {
							mFavor = 0;
							txtQuestionCollect.setText("收藏");
							imgQuestionCollect.setImageResource(R.drawable.fav);
						}else{
							mFavor = 1;
							txtQuestionCollect.setText("已收藏");
							imgQuestionCollect.setImageResource(R.drawable.fav_selected);
						}
					} else {
						int errorcode = response.code();
						
						//解析result string
						if(errorcode == 400){
							String errorString = "";
							try{
								errorString = response.errorBody().string();
							}catch(Exception e){
								e.printStackTrace();
							}
							RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
							
							showToast(getApplicationContext(), resultApi.getMessage());
						}else{
							RestResult resultApi = RestClientNew.handleError(response.code(),"");
							
							showToast(getApplicationContext(), resultApi.getMessage());
						}
						
					}
				}
				// A network failure leaves the favourite label and mFavor as they were, with no
				// message.
				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//收藏题目
	void questionCollectData(final String questionid){
		
		startProgressDialog();
		try {
		retrofit2.Call<JsonObject> call = RestClientNew.getApi().questionCollect(Long.parseLong(questionid));
		call.enqueue(new Callback<JsonObject>() {
		@Override
		public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
			stopProgressDialog();
			
			if (response.body() != null) {
				// Any non-null body counts as success; its content is not read.
				mFavor = 1;
				txtQuestionCollect.setText("已收藏");
				imgQuestionCollect.setImageResource(R.drawable.fav_selected);
			} else {
				int errorcode = response.code();
				
				//解析result string
				if(errorcode == 400){
					String errorString = "";
					try{
						errorString = response.errorBody().string();
					}catch(Exception e){
						e.printStackTrace();
					}
					RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
					
					showToast(getApplicationContext(), resultApi.getMessage());
				}else{
					RestResult resultApi = RestClientNew.handleError(response.code(),"");
					
					showToast(getApplicationContext(), resultApi.getMessage());
				}
				
			}
		}
		@Override
		public void onFailure(Call<JsonObject> call, Throwable t) {
			stopProgressDialog();
			showToast(getApplicationContext(), "收藏失败");
		}
	});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "提交收藏失败");
		}
	}

	/**
	 * Removes the favourite mark, the mirror of questionCollectData: the same parsing, the same
	 * success rule, and mFavor is set back to 0.
	 */
	void unQuestionCollectData(final String questionid){

		startProgressDialog();
		try {

			retrofit2.Call<JsonObject> call = RestClientNew.getApi().unQuestionCollect(Long.parseLong(questionid));
		call.enqueue(new Callback<JsonObject>() {
		@Override
		public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
			stopProgressDialog();
			
			if (response.body() != null) {
				mFavor = 0;
				txtQuestionCollect.setText("收藏");
				imgQuestionCollect.setImageResource(R.drawable.fav);
			} else {
				int errorcode = response.code();
				
				//解析result string
				if(errorcode == 400){
					String errorString = "";
					try{
						errorString = response.errorBody().string();
					}catch(Exception e){
						e.printStackTrace();
					}
					RestResult resultApi = RestClientNew.handleError(response.code(),errorString);
					
					showToast(getApplicationContext(), resultApi.getMessage());
				}else{
					RestResult resultApi = RestClientNew.handleError(response.code(),"");
					
					showToast(getApplicationContext(), resultApi.getMessage());
				}
				
			}
		}
		@Override
		public void onFailure(Call<JsonObject> call, Throwable t) {
			stopProgressDialog();
			showToast(getApplicationContext(), "取消收藏失败");
		}
	});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "提交取消收藏失败");
		}
	}

}
