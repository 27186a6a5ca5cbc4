/*
 * Runs a timed exam screen: it starts or reopens an exam paper through the REST API, shows one
 * question at a time, saves answers to the server as the user moves between questions, and finally
 * submits the paper. onCreate calls initView, which reads the intent extras and sets the static
 * isExamPaper flag, and then either getExamPaper (exam mode) or getExamPaperResult (review mode)
 * fills mExamQuestionResults. Navigation, the answer card, the countdown and the submit dialog all
 * go through commitExamQuestionResult. Its callback redraws the page through getQuestion and, when
 * iscommit is set, goes on to commitExamPaper. The widgets built in getQuestionView write the
 * chosen answer straight into the entry at mPosition, while a one-second TimerTask counts
 * mDuration down in exam mode, submitting at zero, or up in review mode.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.utils.Utils;
import com.galvedex.yxgj.wheel.BottomMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that initView can register this activity on the back,
 * answer-card, previous and next views, and onClick tells them apart by view id.
 */
public class ExamPaperActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linRight;
    private LinearLayout linLeft;
    private ImageView imgRight;
    private TextView txtRight;
    private ImageView imgLeft;
    private TextView txtLeft;
    private TextView txtTitle;
    private TextView txtPrevious;
    private TextView txtNext;
    private LinearLayout linExapQuestionList;
    private TextView txtQuestionTitle;
    private TextView txtQuestionType;
    private LinearLayout linSelectAnswer;
    private TextView txtNumQuestions;
    private TextView txtSelectAnswer;
    /**
     * Static and replaced by each new instance in onCreate; cancelled in onDestroy, after a
     * successful paper submit, and when the countdown reaches zero.
     */
    public static Timer timer;
    private Intent mIntent;
    /**
     * Replaced by the server's list in getExamPaperResult; the option widgets and the text watcher
     * edit each entry's result string in place, and a null or empty result counts as unanswered
     * throughout this class.
     */
    List<ExamQuestionResult> mExamQuestionResults = new ArrayList<ExamQuestionResult>();
    /**
     * Seconds left in exam mode or seconds elapsed in review mode; it starts from the intent
     * extra, is replaced by the server value in getExamPaper, and is changed once per timer tick.
     */
    private Long mDuration;

    /**
     * Index of the question on screen; the navigation handlers change it before calling
     * viewQuestionNext or viewQuestionPrevious, and every widget listener writes to the entry at
     * this index.
     */
    private int mPosition = 0;
    /**
     * Id of the server result record; commitExamPaper submits it and the answer card receives it.
     */
    private Long mExamResultId;
    private Long mExaminationid;
    private Long mExampaperId;
    private String mPaperTitle="";
    private BottomMenu mBottomMenu;

    // 已提交答题列表
    private static Map<Long, Boolean> mCommitQuestionMap = new HashMap<Long, Boolean>();

    /**
     * Set to the newest instance in onCreate and reachable from other classes through the static
     * field.
     */
    public static ExamPaperActivity instance=null;
    /**
     * Static, so it keeps its last value between instances; initView works it out again from the
     * extras on every creation.
     */
    public static boolean isExamPaper = true; // false 时为查看试卷模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exampaper);
        instance = this;
        mIntent = getIntent();

        // A fresh Timer is needed because a cancelled Timer cannot schedule tasks again.
        timer = new Timer();

        // The map is static and so shared by every instance; clearing it here keeps marks from an
        // earlier paper out of this one.
        mCommitQuestionMap.clear();
        // initView must run before the branch below because it sets isExamPaper, mExampaperId and
        // mExaminationid from the intent.
        initView();

        // 开始考试，查看考试试卷
        if (isExamPaper) {
            getExamPaper();
        } else {
            startProgressDialog("加载中..");
            // Review mode skips the start call and asks for the result directly by the paper id.
            getExamPaperResult(mExampaperId);  // 查看试卷
        }

    }

    /**
     * @Description: 获取开始考试的试卷
     */
    private void getExamPaper() {
        try {
            startProgressDialog("加载中..");
            // The start request carries the user id, the examination id and the paper id taken
            // from the intent.
            ExamPaperResult epResult = new ExamPaperResult();
            epResult.setMemberId(myApp.getmUserId());
            epResult.setExaminationId(mExaminationid);
            epResult.setExamPaperId(mExampaperId);

            Call<ExamPaperResult> getExamPaper = RestClientNew.getApi().startExamPaper(epResult);
            getExamPaper.enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    if (response.body() != null) {
                        ExamPaperResult paperResult = response.body();
                        // getDuration() is divided by 1000 so that each 1000 ms timer tick removes
                        // one unit; for example 5,400,000 becomes 5400 ticks, which is a 90-minute
                        // countdown.
                        mDuration = paperResult.getDuration()/1000;
                        System.out.println("useTimes:==========="+mDuration+"");
                        mExamResultId=paperResult.getId();
                        mPaperTitle=paperResult.getExaminationName();

                        // With no time left the paper is never loaded; the dialog cannot be
                        // cancelled, so its only way out is the button that finishes the activity.
                        if (mDuration<= 0) {
                            stopProgressDialog();
                            // 考试已结束
                            AlertDialog.Builder builder = new AlertDialog.Builder(ExamPaperActivity.this);
                            builder.setMessage("考试已结束").setTitle("提示").setCancelable(false)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }

                        // 获取考试试卷
                        getExamPaperResult(paperResult.getId());

                    }else {
                        stopProgressDialog();
                        // A 400 response carries a server message in the error body, shown in a
                        // dialog that closes the screen; other codes only show a toast and leave
                        // the screen open.
                        if ( response.code()==400) {
                            String re = "";
                            try {
                                // If reading the error body throws, re stays empty and handleError
                                // is given that empty text.
                                re = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), re);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ExamPaperActivity.this);
                            builder.setMessage(restResult.getMessage()).setTitle("提示").setCancelable(false)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    finish();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }else {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(), restResult.getMessage());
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
            // This catch covers only exceptions thrown while the call is built or queued; failures
            // inside the callbacks are handled there.
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "参数错误");
        }

    }


    /**
     * @Description: 获取考试试卷
     */
    private void getExamPaperResult(Long examResultId) {
        try {
            Call<ExamPaperResult> getExamPaperResult = RestClientNew.getApi().getExamPaperResult(examResultId);
            getExamPaperResult.enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    if (response.body() != null) {
                        ExamPaperResult paperResult = response.body();

                        // The record id from this response replaces the one from the start call,
                        // so commitExamPaper and the answer card use the id returned here.
                        mExamResultId = paperResult.getId();
                        // A placeholder counter is shown until the list size is known.
                        txtNumQuestions.setText("当前第 题/共 题");
                        // A paper with no question list leaves the screen empty, with no timer
                        // started.
                        if (paperResult.getExamQuestionResults() == null) {
                            stopProgressDialog();
                            return;
                        }

                        mExamQuestionResults = paperResult.getExamQuestionResults();
                        if (mExamQuestionResults.size() > 0) {
                            mPosition = 0;
                            txtPrevious.setVisibility(View.INVISIBLE);
                            txtPrevious.setEnabled(false);

                            // Questions that already have a non-empty stored result are marked as
                            // committed, so a reopened paper keeps its progress marks.
                            for (ExamQuestionResult examQuestionResult : mExamQuestionResults) {
                                if (examQuestionResult.getResult()!=null && examQuestionResult.getResult().length()>0) {
                                    mCommitQuestionMap.put(examQuestionResult.getQuestionId(),true);
                                }
                            }

                            txtNumQuestions.setText("当前第 "+(1) + " 题/共 " + mExamQuestionResults.size() + " 题");

                            // With a single question the next button becomes the submit button at
                            // once, since there is no later page.
                            if (mExamQuestionResults.size()==1) {
                                txtNext.setText("我要交卷");
                            }

                            // 获取试题
                            getQuestion(mExamQuestionResults.get(0).getQuestionId());

                            // 开启计时器
                            timer.schedule(timerTask, new Date(), 1000);

                        }else {
                            // An empty list stops the dialog without starting the timer, so the
                            // countdown shown in the title stays frozen.
                            stopProgressDialog();
                        }
                    }else {
                        stopProgressDialog();

                        if ( response.code()==400) {
                            String re = "";
                            try {
                                re = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), re);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }else {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(), restResult.getMessage());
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
        // Cancelling stops the ticks from touching views and sending requests after the screen is
        // gone.
        timer.cancel();
        finishActivity(ExamPaperActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:
                finish();
                break;
            case R.id.lin_right:
                // The current answer is saved before the answer card opens, when it has a result.
                // At position 0 or with one question the first answer is sent. Otherwise the
                // answer at mPosition is sent.
                if (mPosition<=0 && mExamQuestionResults.size()>0 && mExamQuestionResults.get(0).getResult()!=null) { // 提交第一条
                    // The question id passed is the question to redraw after the save and the
                    // index is the answer to save; here both point at the current page.
                    commitExamQuestionResult(mExamQuestionResults.get(0).getQuestionId(),0);
                }else{
                    if (mExamQuestionResults.size()==1 && mExamQuestionResults.get(0).getResult()!=null) { // 提交第一条
                        commitExamQuestionResult(mExamQuestionResults.get(0).getQuestionId(),0);
                    }else{
                        if (mExamQuestionResults.size()>1 && mExamQuestionResults.get(mPosition).getResult()!=null) { // 提交当前题
                            commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(),mPosition);
                        }
                    }
                }

                // The whole answer list goes to the card as a Serializable along with the current
                // duration and both ids; request code 1 is checked in onActivityResult.
                mIntent = new Intent(ExamPaperActivity.this, ExamPaperCartActivity.class);
                mIntent.putExtra("examQuestionResults", (Serializable) mExamQuestionResults);
                mIntent.putExtra("duration",mDuration);
                mIntent.putExtra("exampaperResultId",mExampaperId);
                mIntent.putExtra("examResultId",mExamResultId);
                mIntent.putExtra("papertitle",mPaperTitle);
                startActivityForResult(mIntent, 1);
                break;
            case R.id.txt_next_exampaper:

                // 考试结束
                if ("我要交卷".equals(txtNext.getText().toString())) {
                    String noCommitAnswer = "试卷已经做完,确定提交吗?";
                    String exTextMessage = "提交";
                    // Every entry is checked, so a single empty answer anywhere is enough to
                    // switch the dialog wording to the unfinished warning.
                    for (ExamQuestionResult examQuestionResult : mExamQuestionResults) {
                        if (examQuestionResult.getResult()==null || examQuestionResult.getResult().length()==0){
                            noCommitAnswer = "还有试题没有做完,确定提交吗?";
                            exTextMessage = "仍然提交";
                        }

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(ExamPaperActivity.this);
                    builder.setMessage(noCommitAnswer)
                            .setTitle("提示").setCancelable(false)
                            .setPositiveButton(exTextMessage,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            // iscommit blocks a second submission while the first
                                            // is running; the failure paths reset it so the user
                                            // can retry.
                                            if (!iscommit) {
                                                iscommit = true;
                                                // This only saves the current answer; because
                                                // iscommit is now true, the save callback then calls
                                                // commitExamPaper.
                                                commitExamQuestionResult(
                                                        mExamQuestionResults.get(mPosition).getQuestionId(),
                                                        (mExamQuestionResults.size() == 1) ? 0 : mPosition);
                                            }
                                        }
                                    }).setNegativeButton("取消",null);
                    builder.create().show();

                } else {
                    // mPosition moves first, so viewQuestionNext saves the answer at mPosition -
                    // 1, the page just left, and the save callback draws the new page.
                    mPosition += 1;
                    viewQuestionNext();
                }
                break;
            case R.id.txt_previous_exampaper:
                // As with next, the index changes first and viewQuestionPrevious saves the page
                // just left at mPosition + 1.
                mPosition -= 1;
                viewQuestionPrevious();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // data is null when the card closes without returning an intent, and in that case the page
        // stays as it is.
        if (data != null && requestCode == 1) {
            // The card returns the chosen question index, which defaults to 0 when the extra is
            // missing.
            mPosition = data.getIntExtra("index", 0);
            if (mPosition == 0) {
                txtNext.setText("下一题");

                // Index 0 goes through the previous path so that the previous button is hidden;
                // any other index goes through the next path, which sets the labels for a middle
                // or last page.
                viewQuestionPrevious();
            } else {
                viewQuestionNext();
            }

        }
    }


    /**
     * @Description: 上一题
     */
    private void viewQuestionPrevious() {
        // With no questions there is nothing to save or draw, and the get calls below would throw.
        if (mExamQuestionResults.size()==0) {
            return;
        }

        // 保存提交本页答案
        int position = (mExamQuestionResults.size()==1)?0:(mPosition+1);
        // The answer saved is the page left behind while the id passed is the page to show; for
        // example moving back from index 3 to 2 saves index 3 and then draws question 2.
        commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(),position);

        // On the first page there is no earlier question, so the previous button is hidden, except
        // with a single question, where the only page keeps the submit label.
        if (mPosition<=0) {
            if (mExamQuestionResults.size()==1) {
                txtNext.setText("我要交卷");
                txtNext.setVisibility(View.VISIBLE);
                txtNext.setEnabled(true);
            }else{
                // Clamps the index so that a value below zero never reaches the widget listeners.
                mPosition = 0;
                txtPrevious.setVisibility(View.INVISIBLE);
                txtPrevious.setEnabled(false);
            }
        }else{
            // After moving back the page is treated as a middle one, so the label goes back from
            // submit to next.
            txtNext.setText("下一题");
        }
    }

    /**
     * @Description: 下一题
     */
    private void viewQuestionNext() {
        // The guard keeps the get call below from throwing when the list is empty.
        if (mExamQuestionResults.size()==0) {
            return;
        }

        // Moving forward always leaves an earlier page, so the previous button is shown unless the
        // clamp below hides it again.
        txtPrevious.setVisibility(View.VISIBLE);
        txtPrevious.setEnabled(true);

        // 保存提交本页答案
        commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(),mPosition-1);

        // 设置上一题可见
        txtPrevious.setVisibility(View.VISIBLE);
        txtPrevious.setEnabled(true);

        // 判断是否第一页
        if (mPosition<=0) {
            // Index 0 only arrives here when it comes from the answer card; the previous button is
            // then hidden again.
            mPosition = 0;
            txtPrevious.setVisibility(View.INVISIBLE);
            txtPrevious.setEnabled(false);
        }

        // 判断是否最后一页
        if (mPosition >= mExamQuestionResults.size() - 1) {
            // On or past the last index the label switches to submit and the index is clamped;
            // with 5 questions and mPosition 4 the next tap on this button opens the submit
            // dialog.
            txtNext.setText("我要交卷");
            mPosition = mExamQuestionResults.size() - 1;
        } else {
            txtNext.setText("下一题");
        }

    }

    /**
     * Set to true by the submit dialog or by the countdown reaching zero, and tells the
     * answer-save callback to go on and submit the paper. It also keeps a second tap from starting
     * a second submission. It is reset when saving the answer or submitting the paper fails, so
     * the user can try again.
     */
    boolean iscommit = false;

    /**
     * @Description: 保存答题结果
     */
    private void commitExamQuestionResult(final Long questionId, int position) {
        // questionId is the question to draw after the save and position is the index of the
        // answer to send, so a save can store one page while another is shown.
        try {
            // The dialog opened here is closed by getQuestion's callback on success, or by the
            // error paths below.
            startProgressDialog();

            // An index outside the list throws here and goes to the catch below, which also resets
            // iscommit.
            ExamQuestionResult examQuestionResult = mExamQuestionResults.get(position);

            Call<ExamQuestionResult> commitExamQuestion = RestClientNew.getApi().commitExamQuestion(examQuestionResult);
            commitExamQuestion.enqueue(new Callback<ExamQuestionResult>() {
                @Override
                public void onResponse(Call<ExamQuestionResult> call, Response<ExamQuestionResult> response) {
                    // A null questionId is handled like an error response, so nothing is redrawn
                    // or submitted.
                    if (response.body() != null && questionId!=null) {
                        ExamQuestionResult results = response.body();

                        // 保存提交的答题
                        if (results.getResult()!=null && results.getResult().length()>0) {
                            // The map follows what the server stored: an answer returned empty
                            // removes its committed mark.
                            mCommitQuestionMap.put(results.getQuestionId(), true);
                        } else {
                            mCommitQuestionMap.remove(results.getQuestionId());
                        }

                        // The counter reads mPosition when the response arrives, so it matches the
                        // page being drawn rather than the answer just saved.
                        txtNumQuestions.setText("当前第 "+(mPosition + 1) + " 题/共 " + mExamQuestionResults.size() + " 题");

                        // The page is redrawn only after a successful save, so the next question's
                        // options are built after the previous answer reached the server.
                        getQuestion(questionId);

                        // Submitting is chained here so the last answer is stored before the paper
                        // is handed in.
                        if (iscommit) {
                            //交卷
                            commitExamPaper();
                        }
                    }else {
                        // Resetting the flag lets the user retry submission after a failed save.
                        iscommit = false;
                        stopProgressDialog();
                        if ( response.code()==400) {
                            String re = "";
                            try {
                                re = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), re);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }else {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamQuestionResult> call, Throwable t) {
                    iscommit = false;
                    stopProgressDialog();
                    showToast(getApplicationContext(), "当前答题提交失败");
                }
            });

        } catch (Exception e) {
            iscommit = false;
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "参数错误");
        }
    }

    /**
     * @Description: 获取试题
     */
    private void getQuestion(Long questionId) {
        try {
            // Fetches one question and rebuilds the option area for it, reading and writing
            // answers at mPosition.
            Call<Question> questionInfo = RestClientNew.getApi().getQuestionInfo(questionId);
            questionInfo.enqueue(new Callback<Question>() {
                @Override
                public void onResponse(Call<Question> call, Response<Question> response) {
                    // The dialog is stopped first so that it closes in both the success and the
                    // error paths.
                    stopProgressDialog();

                    if (response.body() != null) {
                        Question question = response.body();
                        // Clears the previous question's option views before the new set is added.
                        linExapQuestionList.removeAllViews();

                        // 设置问题标题
                        txtQuestionTitle.setText((mPosition + 1) + "、 " + question.getTitle());

                        // 设置题目类型（1=单选，2=多选）
                        if (question.getType() == 1) {
                            // Each of types 1 to 5 gets its own badge drawable; the
                            // selected-answer row shows only for types 1 and 2, and any other type
                            // value leaves the previous look in place.
                            txtQuestionType.setText("");
                            txtQuestionType.setBackgroundResource(R.drawable.qtype_1);
                            linSelectAnswer.setVisibility(View.VISIBLE);
                        } else if (question.getType() == 2) {
                            txtQuestionType.setText("");
                            txtQuestionType.setBackgroundResource(R.drawable.qtype_2);
                            linSelectAnswer.setVisibility(View.VISIBLE);
                        } else if (question.getType() == 3) {
                            txtQuestionType.setText("");
                            txtQuestionType.setBackgroundResource(R.drawable.qtype_3);
                            linSelectAnswer.setVisibility(View.GONE);
                        } else if (question.getType() == 4) {
                            txtQuestionType.setText("");
                            txtQuestionType.setBackgroundResource(R.drawable.qtype_4);
                            linSelectAnswer.setVisibility(View.GONE);
                        } else if (question.getType() == 5) {
                            txtQuestionType.setText("");
                            txtQuestionType.setBackgroundResource(R.drawable.qtype_5);
                            linSelectAnswer.setVisibility(View.GONE);
                        }

                        String selectItem = question.getSelectItem();
                        // When the question has option JSON it is passed on with no image links;
                        // otherwise an empty string and the two image paths are passed, so
                        // getQuestionView never receives null from here.
                        if (selectItem!=null) {
                            linExapQuestionList.addView(getQuestionView(question.getType().intValue(),selectItem,"",""));
                        }else {
                            linExapQuestionList.addView(getQuestionView(question.getType().intValue(),"",question.getRecipeSmallUrl(),question.getRecipeUrl()));
                        }
                    }else {
                        stopProgressDialog();
                        if ( response.code()==400) {
                            String re = "";
                            try {
                                re = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), re);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }else {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(), restResult.getMessage());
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
     * @Description: 读取选项数据
     */
    View getQuestionView(int type,String selectItem,String smallimgUrl,final String imgUrl) {

        // The inflated item holds three hidden sections (radio, checkbox and text), and only the
        // one matching the type is made visible.
        View view = LinearLayout.inflate(ExamPaperActivity.this,R.layout.item_list_exampaper, null);
        LinearLayout linCheckbox = (LinearLayout) view.findViewById(R.id.lin_checkbox_exampaper_item);
        LinearLayout linRadioButton = (LinearLayout) view.findViewById(R.id.lin_radiobutton_exampaper_item);
        LinearLayout linText = (LinearLayout) view.findViewById(R.id.lin_text_exampaper_item);
        final TextView edittext = (TextView) view.findViewById(R.id.edit_text_exampaper_item);
        final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radio_radiobutton_exampaper_item);
        ImageView imgText = (ImageView)view.findViewById(R.id.img_text_exampaper_item);
        RelativeLayout relatveText = (RelativeLayout)view.findViewById(R.id.relatve_text_exampaper_item);
        TextView txtImg = (TextView)view.findViewById(R.id.txt_img_exampaper_item);

        linRadioButton.setVisibility(View.GONE);
        linCheckbox.setVisibility(View.GONE);
        linText.setVisibility(View.GONE);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        int winWitdh = dm.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relatveText.getLayoutParams();
        // The text and image area is half the screen width plus 50 px tall; on a 1080 px wide
        // screen that is 590 px.
        params.height = (winWitdh/2)+50;
        relatveText.setLayoutParams(params);

        // Always true when called from getQuestion, so one of the three sections is always built.
        if (selectItem!=null) {

            // One map per drawn question, shared by all of its checkbox listeners, from option
            // value string to checked state.
            final Map<String, Boolean> checkValueMap = new HashMap<String, Boolean>();
            JsonParser parser = new JsonParser();

            txtSelectAnswer.setText("");

            if (type==1) { // 单选
                // selectItem must be a JSON array of objects with a text field and an integer
                // value field.
                JsonArray array = parser.parse(selectItem).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject object = parser.parse(array.get(i).toString()).getAsJsonObject();
                    // toString of a JSON string keeps its quotes, so the substring below strips
                    // the first and last characters; a text of "Red" shows as Red after the letter
                    // and colon.
                    String input = object.get("text").toString();
                    int intValue = object.get("value").getAsInt();

                    final RadioButton rbutton = new RadioButton(ExamPaperActivity.this);
                    RadioGroup.LayoutParams lp2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
                    lp2.setMargins(15,0,0,0);
                    rbutton.setPadding(getResources().getDimensionPixelSize(R.dimen.w40), getResources().getDimensionPixelSize(R.dimen.h30), 0, getResources().getDimensionPixelSize(R.dimen.h30));
                    rbutton.setText(Utils.getLetterById(object.get("value").getAsInt()) + ": " + input.substring(1, input.length() - 1));
                    // The tag keeps the option value as a string; the click listener stores it as
                    // the answer and parses it back for the letter.
                    rbutton.setTag(object.get("value").toString());
                    rbutton.setChecked(false);
                    rbutton.setButtonDrawable(R.drawable.radio_off);
                    if (mExamQuestionResults.get(mPosition).getResult()!=null && mExamQuestionResults.get(mPosition).getResult().length()>0) {
                        // The stored result must be a single integer string, as written by the
                        // click listener, for the option to appear preselected.
                        if ((intValue==Integer.parseInt(mExamQuestionResults.get(mPosition).getResult()))) {
                            rbutton.setChecked(true);
                            rbutton.setButtonDrawable(R.drawable.radio_on);

                            txtSelectAnswer.setText(Utils.getLetterById(intValue));
                        }
                    }
                    // Every button in the group is reset before the tapped one is marked, so only
                    // one option shows as selected, and the answer is written into the entry at
                    // mPosition at once.
                    rbutton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //先全部置为未选
                            for (int i=0;i<radioGroup.getChildCount();i++) {
                                RadioButton rbo = (RadioButton)radioGroup.getChildAt(i);
                                rbo.setButtonDrawable(R.drawable.radio_off);
                                rbo.setChecked(false);
                            }
                            //设置选中true
                            rbutton.setButtonDrawable(R.drawable.radio_on);
                            txtSelectAnswer.setText(Utils.getLetterById(Integer.parseInt(rbutton.getTag().toString())));

                            //并且赋值
                            mExamQuestionResults.get(mPosition).setResult(rbutton.getTag().toString());
                        }
                    });
                    radioGroup.addView(rbutton);
                }
                linRadioButton.setVisibility(View.VISIBLE);

            } else if (type==2) { // 多选
                JsonArray array = parser.parse(selectItem).getAsJsonArray();
                // Collects the letters of preselected options across the loop, and the
                // selected-answer text is refreshed from it on each pass.
                StringBuffer corrBox = new StringBuffer();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject object = parser.parse(array.get(i).toString()).getAsJsonObject();
                    String input = object.get("text").toString();
                    int intValue = object.get("value").getAsInt();

                    final CheckBox ch = new CheckBox(ExamPaperActivity.this);

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2.setMargins(15,15,15,0);
                    ch.setPadding(getResources().getDimensionPixelSize(R.dimen.w48), getResources().getDimensionPixelSize(R.dimen.h30), 0, getResources().getDimensionPixelSize(R.dimen.h30));
                    ch.setText(Utils.getLetterById(object.get("value").getAsInt()) + ": " + input.substring(1, input.length() - 1));
                    ch.setTag(object.get("value").toString());
                    ch.setChecked(false);
                    ch.setButtonDrawable(R.drawable.checkbox_off);

                    // Each option starts as unchecked in the map, so the click listener can
                    // rebuild the full answer from the map alone.
                    checkValueMap.put(ch.getTag().toString(), false);

                    if (mExamQuestionResults.get(mPosition).getResult() != null
                            && mExamQuestionResults.get(mPosition).getResult().length() > 0) {

                        // Multiple-choice answers are stored as comma-separated values such as
                        // 1,3.
                        String strResult[] =  mExamQuestionResults.get(mPosition).getResult().split(",");

                        // 多个答案比较
                        for (String temp : strResult ) {
                            if (intValue==Integer.parseInt(temp)) {
                                ch.setChecked(true);
                                ch.setButtonDrawable(R.drawable.checkbox_on);

                                checkValueMap.put(ch.getTag().toString(), true);
                                corrBox.append(Utils.getLetterById(intValue)+", ");
                                // Once this option matches one stored value there is no need to
                                // check the rest.
                                break;
                            }
                        }

                        if (corrBox.toString()!=null && corrBox.toString().length()>0) {
                            // The last two characters are cut to drop the trailing comma and space
                            // after the final letter.
                            txtSelectAnswer.setText(corrBox.toString().substring(0,corrBox.toString().length()-2));
                        }else {
                            txtSelectAnswer.setText("");
                        }

                    }

                    ch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuffer stringBuffer = new StringBuffer();
                            StringBuffer correctBox = new StringBuffer();
                            CheckBox ceb = (CheckBox) v;

                            txtSelectAnswer.setText("");

                            // The box has already toggled when onClick runs, so isChecked gives
                            // the new state.
                            if (ceb.isChecked()) {
                                ch.setButtonDrawable(R.drawable.checkbox_on);

                                checkValueMap.put(ceb.getTag().toString(),true);
                            } else {
                                ch.setButtonDrawable(R.drawable.checkbox_off);

                                checkValueMap.put(ceb.getTag().toString(),false);
                            }

                            // Entries are sorted by their value strings so that the saved answer
                            // does not depend on click order.
                            List<Map.Entry<String, Boolean>> resultList = new ArrayList<Map.Entry<String, Boolean>>(checkValueMap.entrySet());
                            Collections.sort(resultList, new Comparator<Map.Entry<String, Boolean>>() {
                                @Override
                                public int compare(Map.Entry<String, Boolean> o1, Map.Entry<String, Boolean> o2) {
                                    return o1.getKey().toString().compareTo(o2.getKey());
                                }
                            });

                            // 按选项顺序拼接已选结果
                            for (int j=0;j<resultList.size();j++) {
                                String tempStr = resultList.get(j).getKey();
                                // Only checked values are joined, so checking 3 and then 1 saves
                                // 1,3.
                                if (checkValueMap.get(tempStr)) {
                                    stringBuffer.append(tempStr + ",");
                                    correctBox.append(Utils.getLetterById(Integer.parseInt(tempStr))+", ");
                                }
                            }

                            if (stringBuffer.toString()!=null && stringBuffer.toString().length()>0) {
                                // The trailing comma is removed before the answer is stored in the
                                // entry at mPosition.
                                mExamQuestionResults.get(mPosition).setResult(stringBuffer.toString().substring(0,stringBuffer.toString().length()-1));
                                txtSelectAnswer.setText(correctBox.toString().substring(0,correctBox.toString().length()-2));
                            }else {
                                // Unchecking every box stores an empty string, which the submit
                                // dialog and the progress marks treat as unanswered.
                                mExamQuestionResults.get(mPosition).setResult("");
                                txtSelectAnswer.setText("");
                            }
                        }
                    });

                    linCheckbox.addView(ch);
                }
                linCheckbox.setVisibility(View.VISIBLE);
            } else {
                // 文字作答题
                edittext.setText(mExamQuestionResults.get(mPosition).getResult());

                // 加载图片问题
                if (smallimgUrl!=null && smallimgUrl.length()>0) {
                    // The small image is loaded with Picasso from FileCache.apiUrl followed by the
                    // path, and only when a path is given.
                    Picasso.with(ExamPaperActivity.this).load(FileCache.apiUrl + smallimgUrl).into(imgText);
                }

                // Tapping the link opens a BottomMenu with the full-size image; with no full image
                // path the tap does nothing.
                txtImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (imgUrl!=null && imgUrl.length()>0) {
                            mBottomMenu = new BottomMenu("", FileCache.apiUrl+imgUrl,
                                    "imgbig", ExamPaperActivity.this, new View.OnClickListener() {
                                public void onClick(View v) {
                                    switch (v.getId()) {

                                        default:
                                            break;
                                    }
                                }
                            });
                            mBottomMenu.show();
                        }
                    }
                });

                // The watcher is added after the stored answer is put into the field, so filling
                // it in does not run the watcher.
                edittext.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Every edit overwrites the answer at the current mPosition; it reaches
                        // the server only on the next save.
                        mExamQuestionResults.get(mPosition).setResult(arg0.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                                  int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }
                });

                // Text answers use this section for types other than 1 and 2, including the image
                // types.
                linText.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }



    /**
     * @Description: 提交考卷
     */
    private void commitExamPaper() {
        try {
            // Submits the whole result record by mExamResultId; this is reached only through a
            // save callback with iscommit set.
            Call<JsonObject> commitExamPaper = RestClientNew.getApi().commitExamPaper(mExamResultId);
            commitExamPaper.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                     stopProgressDialog();
                     if (response.body() != null) {
                         // The countdown stops only once the server accepts the paper, so a failed
                         // submit leaves the timer running.
                         timer.cancel();  // 关闭计时器
                         // When the answer card's time view and handler both exist, a message with
                         // what set to 1 is sent to that handler and the outcome is left to the
                         // card screen; otherwise this screen shows the result itself.
                         if (ExamPaperCartActivity.txtTimes!=null) {
                             if (ExamPaperCartActivity.cartHandler != null) {
                                 Bundle b = new Bundle();
                                 Message msg = ExamPaperCartActivity.cartHandler.obtainMessage();
                                 msg.what = 1;
                                 msg.setData(b);
                                 ExamPaperCartActivity.cartHandler.sendMessage(msg);
                             }else {
                                 if (isExamPaper) {
                                     // In exam mode a completion alert is shown.
                                     showAlertApp("本次考试提交完成",ExamPaperActivity.this);
                                 } else {
                                     // 查看试卷页面
                                     Intent intent = new Intent(ExamPaperActivity.this, ExamPaperCartResultActivity.class);
                                     // In review mode the result screen opens with the paper id.
                                     intent.putExtra("exampaperResultId", mExampaperId);
                                     intent.putExtra("exampaperresultactivity", false);
                                     startActivityForResult(intent, 1);
                                     finishActivity(ExamPaperActivity.class);
                                 }
                             }
                         }else {
                             if (isExamPaper) {
                                 showAlertApp("本次考试提交完成",ExamPaperActivity.this);
                             }else {
                                 // 查看试卷页面
                                 Intent intent = new Intent(ExamPaperActivity.this, ExamPaperCartResultActivity.class);
                                 intent.putExtra("exampaperResultId", mExampaperId);
                                 intent.putExtra("exampaperresultactivity", false);
                                 startActivityForResult(intent, 1);
                                 finishActivity(ExamPaperActivity.class);
                             }
                         }
                     }else {
                         // A rejected submit clears the flag so that the submit dialog can start a
                         // new attempt.
                         iscommit = false;
                         if ( response.code()==400) {
                             String re = "";
                             try {
                                 re = response.errorBody().string();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
                             RestResult restResult = RestClientNew.handleError(response.code(), re);
                             showToast(getApplicationContext(), restResult.getMessage());
                         }else {
                             RestResult restResult = RestClientNew.handleError(response.code(),"");
                             showToast(getApplicationContext(), restResult.getMessage());
                         }
                     }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    iscommit=false;
                    stopProgressDialog();
                    showToast(getApplicationContext(), "提交失败");
                }
            });

        } catch (Exception e) {
            iscommit = false;
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "提交试卷失败");
        }
    }


    /**
     * Scheduled once in getExamPaperResult with a 1000 ms period; the work is posted with
     * runOnUiThread because Timer runs tasks on its own thread and views must be changed on the
     * main thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The text is built before mDuration changes, so the first tick shows the
                    // starting value; the same text is copied to the answer card's time view when
                    // that view exists.
                    String times = CommonUtils.getDiffTimes(0L, mDuration, true);
                    txtTitle.setText(times);
                    if (ExamPaperCartActivity.txtTimes!=null) {
                        ExamPaperCartActivity.txtTimes.setText(times);
                    }

                    if (isExamPaper) {
                        mDuration--;
                        // Counting from 2, the first tick shows 2 and leaves 1, and the second
                        // shows 1 and leaves 0, which starts the automatic submit.
                        if (mDuration <= 0) {
                            timer.cancel();
                            // Setting iscommit before the save makes its callback go on to submit
                            // the paper without asking the user.
                            iscommit = true;

                            commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(),mPosition);
                        }
                    }else {
                        // In review mode the value only grows, so the title shows elapsed time and
                        // nothing is submitted automatically.
                        mDuration++;
                    }
                }
            });
        }
    };


    private void initView() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        RelativeLayout relatveTitile = (RelativeLayout) findViewById(R.id.relatve_titile);
        txtPrevious = (TextView) findViewById(R.id.txt_previous_exampaper);
        txtNext = (TextView) findViewById(R.id.txt_next_exampaper);
        linExapQuestionList = (LinearLayout) findViewById(R.id.lin_questionlist_exampaper);
        txtQuestionTitle = (TextView) findViewById(R.id.txt_title_exampaper);
        txtQuestionType = (TextView) findViewById(R.id.txt_type_exampaper);
        linSelectAnswer = (LinearLayout) findViewById(R.id.lin_select_answer_exampaper);
        txtNumQuestions = (TextView) findViewById(R.id.txt_num_exampaper);
        txtSelectAnswer = (TextView) findViewById(R.id.txt_select_answer_exampaper);
        txtSelectAnswer.setText("");

        // Missing extras default to 0, which selects exam mode.
        mExaminationid = mIntent.getLongExtra("examinationid", 0);
        mExampaperId = mIntent.getLongExtra("exampaperid", 0);
        mDuration = mIntent.getLongExtra("examduration", 0);
        // Review mode needs both values negative, for example -1 and -1; mDuration then restarts
        // at 0 so the timer counts up from zero.
        if (mExaminationid<0 && mDuration<0) {
            isExamPaper=false;
            mDuration = 0L;
        }else {
            isExamPaper=true;
        }

        // A failure to set the title background is printed and ignored so the rest of the setup
        // still runs.
        try {
            relatveTitile.setBackgroundResource(R.color.bg_color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        linLeft.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("退出考试");
        txtLeft.setTextColor(getColorFromSrc(R.color.black));

        // The title shows the starting time before the first tick and before any server data
        // arrives.
        txtTitle.setText(CommonUtils.getDiffTimes(0L,mDuration, true));
        txtTitle.setTextColor(getColorFromSrc(R.color.paper_tag_color));

        txtRight.setText("答题卡");
        imgRight.setImageResource(R.drawable.cart_ico);
        imgRight.setVisibility(View.VISIBLE);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setTextColor(getColorFromSrc(R.color.main_tab));

        // All four views share onClick, which picks the action by view id.
        linLeft.setOnClickListener(this);
        txtPrevious.setOnClickListener(this);
        txtNext.setOnClickListener(this);
        linRight.setOnClickListener(this);
    }

}
