/*
 * Runs one timed exam sitting, showing one question at a time and sending the current answer to
 * the server each time the user moves. It first starts the paper session, which gives the
 * remaining time and the result id. It then loads the answer entries, shows the first question and
 * starts a one-second countdown. Each move sends one entry and loads another question; the
 * progress dialog stays up across these chained requests. A final submit, started by the user or
 * when the countdown ends, sends the current answer and then the whole paper. An answer-card
 * activity shares live state through static fields on both sides.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * 审方题库
 */
public class BankTestTypeActivity extends BaseActivity implements OnClickListener {
    private LinearLayout linRight, linLeft, linSelectAnswer;
    private TextView txtPrevious, txtNext, txtTitle, txtRight, txtLeft, txtQuestionTitle, txtQuestionType, txtNumQuestions;
    private TextView txtSelectAnswer;
    private ImageView imgLeft, imgRight;
    private LinearLayout linExapQuestionList;
    /**
     * One entry per question, in paper order, indexed by mPosition. Each entry's result string
     * holds the answer: a single option value such as "2", comma-joined values such as "1,3", or
     * free text.
     */
    List<ExamQuestionResult> mExamQuestionResults = new ArrayList<ExamQuestionResult>();
    /**
     * Zero-based index of the entry on screen. The navigation methods keep it between 0 and size -
     * 1.
     */
    private int mPosition = 0;
    /**
     * mDuration holds the seconds left. It starts from the launch extra, is replaced by the
     * server-derived value, and the timer counts it down. mExampaperResultId comes from the start
     * response and keys the result load and the paper commit.
     */
    private Long mExaminationid, mExampaperid, mExampaperResultId, mDuration;
    /**
     * Holds the launching intent until initView has read its extras, then is reused for the
     * answer-card intent.
     */
    private Intent mIntent;
    public static BankTestTypeActivity instance = null;
    /**
     * Static, so it is shared by every instance and cleared in onCreate. It holds the ids of
     * questions whose answers are non-empty, as loaded and as echoed back by each answer commit.
     */
    private static Map<Long, Boolean> mCommitQuestionMap = new HashMap<Long, Boolean>();
    /**
     * Static and replaced in each onCreate. It is cancelled in onDestroy, when the countdown runs
     * out and after a successful paper commit.
     */
    public static Timer timer;
    private String mPaperTitle = "";
    private BottomMenu mBottomMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mIntent must be set before initView, which reads the examination, paper and duration
        // extras from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exampaper);
        instance = this;
        mIntent = getIntent();
        timer = new Timer();
        // The map is static, so answered marks from an earlier sitting are cleared before this one
        // loads.
        mCommitQuestionMap.clear();
        this.initView();
        this.getExamPaper();
    }

    private void getExamPaper() {
        try {
            // This dialog is not stopped on the success path here. It stays up through
            // getExamPaperResult until getQuestion responds.
            startProgressDialog("加载中..");
            ExamPaperResult examPaperResult = new ExamPaperResult();
            examPaperResult.setMemberId(this.myApp.getmUserId());
            examPaperResult.setExaminationId(mExaminationid);
            examPaperResult.setExamPaperId(mExampaperid);
            RestClientNew.getApi().startExamPaper(examPaperResult).enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    if (response.body() != null) {
                        ExamPaperResult r = response.body();
                        Long curTimes = CommonUtils.getSysMillistime();
                        // Seconds left are the time until the latest submit time less a 300000 ms
                        // margin. With 1,200,000 ms to go, (1,200,000 - 300,000) / 1000 gives 900
                        // seconds.
                        Long useTimes = ((r.getLatestSubmitTime() - curTimes) - 300000) / 1000;
                        System.out.println("useTimes:===========" + useTimes);
                        mExampaperResultId = r.getId();
                        mDuration = useTimes;
                        mPaperTitle = r.getExamPaperName();
                        // The test runs on milliseconds, before the division. With 500 ms of
                        // margin the exam goes on, but the countdown starts at 0 and the first
                        // timer tick submits at once.
                        if ((r.getLatestSubmitTime() - curTimes) - 300000 <= 0) {
                            BankTestTypeActivity.this.stopProgressDialog();
                            showToast(BankTestTypeActivity.this, "考试已结束");
                            BankTestTypeActivity.this.finish();
                        } else {
                            // The session is open, so its result id is used to fetch the answer
                            // entries.
                            getExamPaperResult(r.getId());
                        }
                    } else {
                        BankTestTypeActivity.this.stopProgressDialog();
                        // A 400 shows the server message in a dialog that cannot be dismissed
                        // without closing the activity. Any other code only shows a toast and
                        // leaves the empty page open.
                        if (response.code() == 400) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult result = RestClientNew.handleError(response.code(), errorMessage);
                            AlertDialog.Builder builder = new AlertDialog.Builder(BankTestTypeActivity.this);
                            builder.setMessage(result.getMessage()).setTitle("提示")
                                    .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BankTestTypeActivity.this.finish();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            RestResult result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamPaperResult> call, Throwable t) {
                    BankTestTypeActivity.this.stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            this.stopProgressDialog();
            e.printStackTrace();
            this.showToast(getApplicationContext(), "参数错误");
        }
    }

    private void getExamPaperResult(Long examPaperResultId) {
        try {
            RestClientNew.getApi().getExamPaperResult(examPaperResultId).enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    if (response.body() != null) {
                        ExamPaperResult r = response.body();
                        // Shown before the count is known. It is replaced only when the paper has
                        // at least one entry.
                        txtNumQuestions.setText("当前第 题/共 题");
                        if (r.getExamQuestionResults() != null) {
                            mExamQuestionResults = r.getExamQuestionResults();
                            if (mExamQuestionResults.size() > 0) {
                                mPosition = 0;
                                txtPrevious.setVisibility(View.INVISIBLE);
                                txtPrevious.setEnabled(false);
                                // Entries that already hold a non-empty answer are marked as
                                // answered.
                                for (ExamQuestionResult item : mExamQuestionResults) {
                                    if (item.getResult() != null && item.getResult().length() > 0) {
                                        mCommitQuestionMap.put(item.getQuestionId(), true);
                                    }
                                }
                                txtNumQuestions.setText("当前第 1 题/共 " + mExamQuestionResults.size() + " 题");
                                // With one question the first page is also the last, so the next
                                // button starts as the submit button.
                                if (mExamQuestionResults.size() == 1) {
                                    txtNext.setText("我要交卷");
                                }
                                // The progress dialog started in getExamPaper is stopped when this
                                // question request responds.
                                getQuestion(mExamQuestionResults.get(0).getQuestionId());
                                // The first tick runs at once and then every 1000 ms. The timer is
                                // only started when the paper has questions.
                                timer.schedule(timerTask, new Date(), 1000);
                            } else {
                                // An empty list or a null list stops the dialog and leaves the
                                // page without a timer or a question.
                                BankTestTypeActivity.this.stopProgressDialog();
                            }
                        } else {
                            BankTestTypeActivity.this.stopProgressDialog();
                        }
                    } else {
                        BankTestTypeActivity.this.stopProgressDialog();
                        if (response.code() == 400) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult result = RestClientNew.handleError(response.code(), errorMessage);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            RestResult result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamPaperResult> call, Throwable t) {
                    BankTestTypeActivity.this.stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            this.stopProgressDialog();
            e.printStackTrace();
            this.showToast(getApplicationContext(), "参数错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is static, so this cancels whatever timer the latest onCreate made.
        this.timer.cancel();
        this.finishActivity(BankTestTypeActivity.class);
    }

    /**
     * Runs on the timer thread each second and posts its work to the UI thread, because it touches
     * views and mDuration. It shows the value and then decrements it. From 3 the ticks show 3, 2
     * and 1, and after showing 1 the value reaches 0 and submission starts.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            BankTestTypeActivity.this.runOnUiThread(new Runnable() {
                public void run() {   //更新界面
                    String times = CommonUtils.getDiffTimes(0L, mDuration, true);
                    txtTitle.setText(times);
                    // While the answer card is open, its static time view mirrors this countdown.
                    if (ExamPaperCartActivity.txtTimes != null) {
                        ExamPaperCartActivity.txtTimes.setText(times);
                    }
                    mDuration--;
                    if (mDuration <= 0) {
                        // The timer stops before the submit, so the tick cannot fire again while
                        // the requests run.
                        timer.cancel();
                        // Setting the flag makes the answer commit below go on to commitExamPaper
                        // once it succeeds.
                        iscommit = true;
                        // Sends the current entry and reloads the same question. The paper commit
                        // follows from the success callback.
                        commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(), mPosition);
                    }
                }
            });
        }
    };

    /**
     * Set once a final submit has begun. It makes the next successful answer commit go on to
     * commitExamPaper, and it keeps the submit dialog from starting a second submit.
     * A failed answer commit or paper commit clears it so the user can submit again.
     */
    boolean iscommit = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:
                finish();
                break;
            case R.id.txt_previous_exampaper:
                // The index is lowered first, because viewQuestionPrevious treats mPosition + 1 as
                // the entry being left.
                mPosition--;
                viewQuestionPrevious();
                break;
            case R.id.txt_next_exampaper:
                // The button's label carries the state. viewQuestionNext sets this exact text on
                // the last question, as the load and onActivityResult do for a single question, so
                // changing one string without the others stops submission.
                if ("我要交卷".equals(txtNext.getText().toString())) {
                    // Confirmation guards the final submit. Only the positive button acts, and
                    // iscommit keeps it from running twice.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BankTestTypeActivity.this);
                    builder.setMessage("是否交卷！").setTitle("提示")
                            .setCancelable(false).setPositiveButton("确定交卷", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!iscommit) {
                                iscommit = true;
                                // Sends the current entry and reloads the same question. Because
                                // iscommit is now set, success goes on to the paper commit.
                                commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(), mPosition);
                            }
                        }
                    }).setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    // The index is raised first, because viewQuestionNext treats mPosition - 1 as
                    // the entry being left.
                    mPosition++;
                    viewQuestionNext();
                }
                break;
            case R.id.lin_right:
                // Only when the current entry has a non-null result is it sent and the same
                // question reloaded before the answer card opens.
                if (mPosition <= 0 && mExamQuestionResults.size() > 0 && mExamQuestionResults.get(0).getResult() != null) {
                    commitExamQuestionResult(mExamQuestionResults.get(0).getQuestionId(), 0);
                } else if (mExamQuestionResults.size() > 0 && mExamQuestionResults.get(mPosition).getResult() != null) {
                    commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(), mPosition);
                }
                // The card opens at once, without waiting for the commit above, and gets the
                // in-memory list with its answers.
                mIntent = new Intent(this, ExamPaperCartActivity.class);
                mIntent.putExtra("examQuestionResults", (Serializable) mExamQuestionResults);
                // Only a snapshot of the seconds left is passed. The live countdown keeps running
                // here and writes into the card's static time view.
                mIntent.putExtra("duration", mDuration);
                mIntent.putExtra("exampaperResultId", mExampaperResultId);
                // The same paper result id is passed under two keys.
                mIntent.putExtra("examResultId", mExampaperResultId);
                mIntent.putExtra("papertitle", mPaperTitle);
                // Request code 1 is matched in onActivityResult to learn which question the user
                // picked on the card.
                startActivityForResult(mIntent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data, for example when the card is closed with no choice, the current question
        // stays as it is.
        if (data != null && requestCode == 1) {
            mPosition = data.getIntExtra("index", 0);
            // Index 0 goes through the backward path, which hides the previous button. The next
            // label is set here because that path does not set it at index 0.
            if (mPosition == 0) {
                txtNext.setText(mExamQuestionResults.size() == 1 ? "我要交卷" : "下一题");
                viewQuestionPrevious();
            } else {
                // Any other index goes through the forward path. That path sends entry index - 1,
                // loads entry index and sets the previous button and the next label.
                viewQuestionNext();
            }
        }
    }

    private void viewQuestionPrevious() {
        // Nothing is sent when the paper has no entries.
        if (mExamQuestionResults.size() == 0) {
            return;
        }
        // Sends the entry just left and loads the new current question. Going from 3 to 2 sends
        // entry 3 and loads entry 2.
        commitExamQuestionResult(mExamQuestionResults.get(mPosition).getQuestionId(), mPosition + 1);
        if (mPosition <= 0) {
            mPosition = 0;
            txtPrevious.setVisibility(View.INVISIBLE);
            txtPrevious.setEnabled(false);
        } else {
            // Moving back means the current question is no longer the last, so the submit label
            // turns back into the next label.
            txtNext.setText("下一题");
        }
    }

    private void viewQuestionNext() {
        if (mExamQuestionResults.size() == 0) {
            return;
        }

        // The previous button is shown before the commit, and again after it, unless the index is
        // 0.
        this.txtPrevious.setVisibility(View.VISIBLE);
        this.txtPrevious.setEnabled(true);

        // Sends the entry just left and loads the new current question. Going from 2 to 3 sends
        // entry 2 and loads entry 3.
        commitExamQuestionResult(this.mExamQuestionResults.get(this.mPosition).getQuestionId(), this.mPosition - 1);

        this.txtPrevious.setVisibility(View.VISIBLE);
        this.txtPrevious.setEnabled(true);
        if (this.mPosition <= 0) {
            mPosition = 0;
            this.txtPrevious.setVisibility(View.INVISIBLE);
            this.txtPrevious.setEnabled(false);
        }

        // On the last entry the next button turns into submit, and any index past the end is
        // pulled back to size - 1.
        if (this.mPosition >= this.mExamQuestionResults.size() - 1) {
            this.txtNext.setText("我要交卷");
            mPosition = this.mExamQuestionResults.size() - 1;
        } else {
            this.txtNext.setText("下一题");
        }
    }

    /**
     * Sends the answer held at index position and, on success, loads and shows the question with
     * id questionId. When moving, the two arguments refer to different questions: going from
     * index 2 to 3 sends entry 2 and loads the question of entry 3. The progress dialog started
     * here stays up until getQuestion or commitExamPaper responds.
     */
    private void commitExamQuestionResult(Long questionId, int position) {
        try {
            startProgressDialog();
            // An index outside the list throws here. The catch below clears iscommit and stops the
            // dialog.
            ExamQuestionResult examQuestionResult = mExamQuestionResults.get(position);
            RestClientNew.getApi().commitExamQuestion(examQuestionResult).enqueue(new Callback<ExamQuestionResult>() {
                @Override
                public void onResponse(Call<ExamQuestionResult> call, Response<ExamQuestionResult> response) {
                    // A null questionId takes the same path as a failed response. The dialog
                    // is stopped and no question is loaded.
                    if (response.body() != null && questionId != null) {
                        ExamQuestionResult result = response.body();
                        // The marks follow the answer the server echoes back. An empty answer
                        // unmarks the question.
                        if (result.getResult() != null && result.getResult().length() > 0) {
                            mCommitQuestionMap.put(result.getQuestionId(), true);
                        } else {
                            mCommitQuestionMap.remove(result.getQuestionId());
                        }
                        // The counter uses mPosition as it is when the response comes, so it shows
                        // the position after any clamping.
                        txtNumQuestions.setText("当前第 " + (mPosition + 1) + " 题/共 " + mExamQuestionResults.size() + " 题");
                        getQuestion(questionId);
                        // The question load and the paper commit are both in flight, and each one
                        // stops the progress dialog when it responds.
                        if (iscommit) {
                            commitExamPaper();
                        }
                    } else {
                        // Clearing the flag lets the user press submit again after a failed send.
                        iscommit = false;
                        BankTestTypeActivity.this.stopProgressDialog();
                        if (response.code() == 400) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult result = RestClientNew.handleError(response.code(), errorMessage);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            RestResult result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamQuestionResult> call, Throwable t) {
                    iscommit = false;
                    BankTestTypeActivity.this.stopProgressDialog();
                    showToast(getApplicationContext(), "当前答题提交失败");
                }
            });
        } catch (Exception e) {
            iscommit = false;
            this.stopProgressDialog();
            e.printStackTrace();
            this.showToast(getApplicationContext(), "参数错误");
        }
    }

    private void getQuestion(Long questionId) {
        try {
            RestClientNew.getApi().getQuestionInfo(questionId).enqueue(new Callback<Question>() {
                @Override
                public void onResponse(Call<Question> call, Response<Question> response) {
                    // Ends the dialog started by commitExamQuestionResult or, on the first load,
                    // by getExamPaper.
                    BankTestTypeActivity.this.stopProgressDialog();
                    if (response.body() != null) {
                        Question r = response.body();
                        // Only one question view is kept in the container at a time.
                        linExapQuestionList.removeAllViews();
                        txtQuestionTitle.setText(((mPosition + 1) + "、 " + r.getTitle()));
                        // Types 1 and 2 are option questions and show the chosen-answer row. Types
                        // 3 to 5 hide it. Any other type hides the row and keeps the previous type
                        // label.
                        if (r.getType() == 1) {
                            txtQuestionType.setText("单选题");
                            linSelectAnswer.setVisibility(View.VISIBLE);
                        } else if (r.getType() == 2) {
                            txtQuestionType.setText("多选题");
                            linSelectAnswer.setVisibility(View.VISIBLE);
                        } else {
                            if (r.getType() == 3) {
                                txtQuestionType.setText("处方审核题");
                            }
                            if (r.getType() == 4) {
                                txtQuestionType.setText("用药交代题");
                            }
                            if (r.getType() == 5) {
                                txtQuestionType.setText("用药风险检测题");
                            }
                            linSelectAnswer.setVisibility(View.GONE);
                        }

                        String selectItem = r.getSelectItem();
                        // A question with options gets them as a JSON string and no image. One
                        // without options gets an empty option string and its two recipe image
                        // URLs.
                        if (selectItem != null) {
                            linExapQuestionList.addView(getQuestionView(r.getType().intValue(), selectItem, "", ""));
                        } else {
                            linExapQuestionList.addView(getQuestionView(r.getType().intValue(), "", r.getRecipeSmallUrl(), r.getRecipeUrl()));
                        }
                    } else {
                        BankTestTypeActivity.this.stopProgressDialog();
                        if (response.code() == 400) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult result = RestClientNew.handleError(response.code(), errorMessage);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            RestResult result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Question> call, Throwable t) {
                    BankTestTypeActivity.this.stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            this.stopProgressDialog();
            e.printStackTrace();
            this.showToast(getApplicationContext(), "参数错误");
        }
    }

    View getQuestionView(int type, String selectItem, String urlsmall, final String url) {
        // Builds a fresh view each time. It holds three hidden sections, and exactly one is shown
        // based on the type.
        View v = LinearLayout.inflate(this, R.layout.item_list_exampaper, null);
        final LinearLayout linchecked = (LinearLayout) v.findViewById(R.id.lin_checkbox_exampaper_item);
        final LinearLayout linradio = (LinearLayout) v.findViewById(R.id.lin_radiobutton_exampaper_item);
        LinearLayout lintext = (LinearLayout) v.findViewById(R.id.lin_text_exampaper_item);
        TextView editText = (TextView) v.findViewById(R.id.edit_text_exampaper_item);
        RadioGroup radio_radiobutton = (RadioGroup) v.findViewById(R.id.radio_radiobutton_exampaper_item);
        ImageView mImageView = (ImageView) v.findViewById(R.id.img_text_exampaper_item);
        RelativeLayout relatve_text = (RelativeLayout) v.findViewById(R.id.relatve_text_exampaper_item);
        TextView txtBigImg = (TextView) v.findViewById(R.id.txt_img_exampaper_item);
        linradio.setVisibility(View.GONE);
        linchecked.setVisibility(View.GONE);
        lintext.setVisibility(View.GONE);

        int windowsWitdh = getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relatve_text.getLayoutParams();
        // The image area is half the screen width plus 50 px. On a screen 1080 px wide it is 590
        // px high.
        layoutParams.height = windowsWitdh / 2 + 50;
        relatve_text.setLayoutParams(layoutParams);
        // getQuestion always passes a non-null string, so this branch runs for every question it
        // shows.
        if (selectItem != null) {
            Map<String, Boolean> checkValueMap = new HashMap<String, Boolean>();

            JsonParser parser = new JsonParser();
            // Cleared first, so a question with no stored answer shows no chosen letters.
            txtSelectAnswer.setText("");
            if (type == 1) {//  单选
                // The option string must be a JSON array of objects, each with a text member and a
                // numeric value member.
                JsonElement element = parser.parse(selectItem);
                JsonArray jsonArray = element.getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    // Each element is turned back into text and parsed again, which gives an equal
                    // object.
                    element = parser.parse(jsonArray.get(i).toString());
                    JsonObject jsonObject = element.getAsJsonObject();
                    // toString on a JSON string keeps its quotes, so the substring below strips
                    // them. A text of "Aspirin" is shown as Aspirin, while escaped characters stay
                    // in escaped form.
                    String text = jsonObject.get("text").toString();
                    final int value = jsonObject.get("value").getAsInt();
                    final RadioButton rbutton = new RadioButton(this);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(15, 0, 0, 0);
                    rbutton.setPadding(getResources().getDimensionPixelSize(R.dimen.w40), getResources().getDimensionPixelSize(R.dimen.h30), 0, getResources().getDimensionPixelSize(R.dimen.h30));
                    // The option label is what Utils.getLetterById returns for the value, followed
                    // by the text.
                    rbutton.setText(Utils.getLetterById(jsonObject.get("value").getAsInt()) + ": " + text.substring(1, text.length() - 1));
                    // The tag holds the value as a decimal string, such as "2". That string
                    // becomes the stored result when the option is picked.
                    rbutton.setTag(jsonObject.get("value").toString());
                    rbutton.setChecked(false);
                    rbutton.setButtonDrawable(R.drawable.radio_off);

                    if (mExamQuestionResults.get(mPosition).getResult() != null && mExamQuestionResults.get(mPosition).getResult().length() > 0) {
                        // A stored single-choice result must be that decimal string, so it parses
                        // as the option value.
                        if (value == Integer.parseInt(mExamQuestionResults.get(mPosition).getResult())) {
                            rbutton.setChecked(true);
                            rbutton.setButtonDrawable(R.drawable.radio_on);
                            txtSelectAnswer.setText(Utils.getLetterById(value));
                        }
                    }

                    rbutton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The drawable shows the choice, not the checked state. The loop sets
                            // every button in the group off and unchecked, this one included, and
                            // then only this drawable is turned on.
                            for (int i = 0; i < radio_radiobutton.getChildCount(); i++) {
                                RadioButton button = (RadioButton) radio_radiobutton.getChildAt(i);
                                button.setButtonDrawable(R.drawable.radio_off);
                                button.setChecked(false);
                            }
                            rbutton.setButtonDrawable(R.drawable.radio_on);
                            txtSelectAnswer.setText(Utils.getLetterById(Integer.parseInt(rbutton.getTag().toString())));
                            // The pick is stored only in memory. It reaches the server when the
                            // user next moves, opens the card or submits.
                            mExamQuestionResults.get(mPosition).setResult(rbutton.getTag().toString());
                        }
                    });
                    radio_radiobutton.addView(rbutton);
                }
                linradio.setVisibility(View.VISIBLE);
            } else if (type == 2) {//  多选

                JsonElement jsonElement = parser.parse(selectItem);
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                StringBuffer radioBuffer = new StringBuffer();
                for (int i = 0; i < jsonArray.size(); i++) {
                    jsonElement = parser.parse(jsonArray.get(i).toString());
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    String text = jsonObject.get("text").toString();
                    final int value = jsonObject.get("value").getAsInt();

                    final CheckBox ch = new CheckBox(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(15, 15, 15, 0);
                    ch.setPadding(getResources().getDimensionPixelSize(R.dimen.w48), getResources().getDimensionPixelSize(R.dimen.h30), 0, getResources().getDimensionPixelSize(R.dimen.h30));
                    ch.setText(Utils.getLetterById(jsonObject.get("value").getAsInt()) + ": " + text.substring(1, text.length() - 1));
                    ch.setTag(jsonObject.get("value").toString());

                    ch.setChecked(false);
                    ch.setButtonDrawable(R.drawable.checkbox_off);
                    // Every option starts as false in the map, so each click handler later sees
                    // the full set of options once the loop ends.
                    checkValueMap.put(ch.getTag().toString(), false);
                    if (mExamQuestionResults.get(mPosition).getResult() != null && mExamQuestionResults.get(mPosition).getResult().length() > 0) {
                        // The stored multiple-choice result is comma-joined values, such as "1,3".
                        // Each part must parse as an integer.
                        String[] str = mExamQuestionResults.get(mPosition).getResult().split(",");
                        for (String s : str) {
                            if (value == Integer.parseInt(s)) {
                                ch.setChecked(true);
                                ch.setButtonDrawable(R.drawable.checkbox_on);
                                checkValueMap.put(ch.getTag().toString(), true);
                                radioBuffer.append(Utils.getLetterById(value) + ", ");
                                break;
                            }
                        }
                        // Rebuilt on every option, so after the last one the row shows all
                        // restored letters. The trailing ", " is removed.
                        if (radioBuffer.toString() != null && radioBuffer.toString().length() > 0) {
                            txtSelectAnswer.setText(radioBuffer.toString().substring(0, radioBuffer.toString().length() - 2));
                        } else {
                            txtSelectAnswer.setText("");
                        }
                    }
                    ch.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StringBuffer buffer = new StringBuffer();
                            StringBuffer radioBuffer = new StringBuffer();
                            CheckBox checkBox = (CheckBox) view;
                            txtSelectAnswer.setText("");
                            // The checkbox has already toggled when onClick runs, so isChecked
                            // gives its new state.
                            if (checkBox.isChecked()) { //如果选中
                                ch.setButtonDrawable(R.drawable.checkbox_on);
                                checkValueMap.put(checkBox.getTag().toString(), true);
                            } else {
                                ch.setButtonDrawable(R.drawable.checkbox_off);
                                checkValueMap.put(checkBox.getTag().toString(), false);
                            }

                            // The result is rebuilt from the whole map, so the order of clicks
                            // does not matter.
                            List<Map.Entry<String, Boolean>> sets = new ArrayList(checkValueMap.entrySet());
                            Collections.sort(sets, new Comparator<Map.Entry<String, Boolean>>() {
                                public int compare(Map.Entry<String, Boolean> o1, Map.Entry<String, Boolean> o2) {
                                    // Keys are compared as strings, so "10" sorts before "2".
                                    // Ticking values 2 and 10 stores "10,2".
                                    return (o1.getKey().toString().compareTo(o2.getKey()));
                                }
                            });

                            for (int i = 0; i < sets.size(); i++) {
                                String key = sets.get(i).getKey();
                                // Only checked values go into the comma list and the letter list.
                                if (checkValueMap.get(key)) {
                                    buffer.append(key + ",");
                                    radioBuffer.append(Utils.getLetterById(Integer.parseInt(key)) + ", ");
                                }
                            }

                            // The trailing comma and the trailing ", " are cut off. With nothing
                            // ticked the stored result becomes an empty string.
                            if (buffer.toString() != null && buffer.toString().length() > 0) {
                                mExamQuestionResults.get(mPosition).setResult(buffer.toString().substring(0, buffer.toString().length() - 1));
                                txtSelectAnswer.setText(radioBuffer.toString().substring(0, radioBuffer.toString().length() - 2));
                            } else {
                                mExamQuestionResults.get(mPosition).setResult("");
                                txtSelectAnswer.setText("");
                            }
                        }
                    });
                    linchecked.addView(ch);
                }
                linchecked.setVisibility(View.VISIBLE);
            } else {//  问答
                // The stored text is filled in before the watcher is added, so this fill does not
                // write the answer back.
                editText.setText(mExamQuestionResults.get(mPosition).getResult());
                if (urlsmall != null && urlsmall.length() > 0) {
                    // The small image is loaded only when the server gave a relative path. That
                    // path is appended to FileCache.apiUrl.
                    Picasso.with(BankTestTypeActivity.this).load(FileCache.apiUrl + urlsmall).into(mImageView);
                }
                txtBigImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (url != null && url.length() > 0) {
                            // The full-size image opens in a BottomMenu, and only when a full URL
                            // path is present.
                            mBottomMenu = new BottomMenu("", FileCache.apiUrl + url, "imgbig", BankTestTypeActivity.this, new OnClickListener() {
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    }
                                }
                            });
                            mBottomMenu.show();
                        }
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit is written straight into the entry at the current index.
                        mExamQuestionResults.get(mPosition).setResult(s.toString());
                    }
                });

                lintext.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    private void commitExamPaper() {
        try {
            RestClientNew.getApi().commitExamPaper(mExampaperResultId).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The dialog is stopped first, whatever the outcome of the paper commit.
                    BankTestTypeActivity.this.stopProgressDialog();
                    if (response.body() != null) {
                        // The countdown stops only once the server has accepted the paper.
                        timer.cancel();
                        if (ExamPaperCartActivity.txtTimes != null) {
                            // While the answer card is open, it is told of the finished exam
                            // through its handler with message code 1 and an empty bundle, and no
                            // alert is shown here.
                            if (ExamPaperCartActivity.cartHandler != null) {
                                Bundle data = new Bundle();
                                Message msg = ExamPaperCartActivity.cartHandler.obtainMessage();
                                msg.what = 1;
                                msg.setData(data);
                                ExamPaperCartActivity.cartHandler.sendMessage(msg);
                            }
                        } else {
                            // With the answer card closed, the finished exam is reported with an
                            // alert on this screen.
                            showAlertApp("本次考试提交完成", BankTestTypeActivity.this);
                        }
                    } else {
                        // Clearing the flag on a failed paper commit lets the user submit again.
                        // After success the flag stays set, so the submit dialog does nothing
                        // more.
                        iscommit = false;
                        if (response.code() == 400) {
                            String errorMessage = "";
                            try {
                                errorMessage = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult result = RestClientNew.handleError(response.code(), errorMessage);
                            showToast(getApplicationContext(), result.getMessage());
                        } else {
                            RestResult result = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), result.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    iscommit = false;
                    BankTestTypeActivity.this.stopProgressDialog();
                    showToast(getApplicationContext(), "提交失败");
                }
            });
        } catch (Exception e) {
            iscommit = false;
            this.stopProgressDialog();
            e.printStackTrace();
            this.showToast(getApplicationContext(), "提交试卷失败");
        }
    }


    /**
     * 初始化页面
     */
    private void initView() {
        linRight = (LinearLayout) this.findViewById(R.id.lin_right);
        linLeft = (LinearLayout) this.findViewById(R.id.lin_left);
        imgLeft = (ImageView) this.findViewById(R.id.img_left);
        imgRight = (ImageView) this.findViewById(R.id.img_right);
        txtLeft = (TextView) this.findViewById(R.id.txt_left);
        txtRight = (TextView) this.findViewById(R.id.txt_right);
        txtTitle = (TextView) this.findViewById(R.id.txt_title);
        RelativeLayout relatveTitile = (RelativeLayout) this.findViewById(R.id.relatve_titile);
        txtPrevious = (TextView) this.findViewById(R.id.txt_previous_exampaper);
        txtNext = (TextView) this.findViewById(R.id.txt_next_exampaper);
        linExapQuestionList = (LinearLayout) this.findViewById(R.id.lin_questionlist_exampaper);
        txtQuestionTitle = (TextView) this.findViewById(R.id.txt_title_exampaper);
        txtQuestionType = (TextView) this.findViewById(R.id.txt_type_exampaper);
        linSelectAnswer = (LinearLayout) this.findViewById(R.id.lin_select_answer_exampaper);
        txtNumQuestions = (TextView) this.findViewById(R.id.txt_num_exampaper);
        txtSelectAnswer = (TextView) this.findViewById(R.id.txt_select_answer_exampaper);
        txtSelectAnswer.setText("");
        // Missing extras default to 0. The server response later replaces the duration.
        mExaminationid = mIntent.getLongExtra("examinationid", 0);
        mExampaperid = mIntent.getLongExtra("exampaperid", 0);
        mDuration = mIntent.getLongExtra("examduration", 0);
        try {
            relatveTitile.setBackgroundResource(R.color.bg_color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        linLeft.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("退出考试");
        txtLeft.setTextColor(this.getColorFromSrc(R.color.black));
        // The launch duration is shown until the server-derived countdown replaces it on the first
        // tick.
        txtTitle.setText(CommonUtils.getDiffTimes(0L, mDuration, true));
        txtTitle.setTextColor(this.getColorFromSrc(R.color.paper_tag_color));
        txtRight.setText("答题卡");
        imgRight.setImageResource(R.drawable.cart_ico);
        imgRight.setVisibility(View.VISIBLE);
        txtRight.setVisibility(View.VISIBLE);
        txtRight.setTextColor(this.getColorFromSrc(R.color.main_tab));
        // All four views share onClick, which tells them apart by view id.
        linLeft.setOnClickListener(this);
        txtPrevious.setOnClickListener(this);
        txtNext.setOnClickListener(this);
        linRight.setOnClickListener(this);
    }
}
