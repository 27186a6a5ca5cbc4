/*
 * Shows the result of one exam paper or practice session, fetched by the result id passed in the
 * launching Intent, and lays its questions out as a grid of numbered circles grouped under sticky
 * headers by question type. onCreate reads the Intent extras, initView sets up the views for
 * either exam mode or practice-report mode, and getExamPaperResultData makes an asynchronous
 * Retrofit request whose callback fills in the views and calls initData. initData sorts the
 * questions into five per-type lists and counts the wrong answers in each, which the grid adapter
 * and the correct-rate text then read from the activity's fields. Tapping a circle opens the
 * per-question result screen at that index, and the retry button asks the server for a new
 * practice paper and opens it.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.ExamPaperResult;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.wheel.PullToRefreshView;
import com.galvedex.yxgj.wheel.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.galvedex.yxgj.wheel.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the click listener for its own back and footer buttons and as the pull-to-refresh
 * listener for the surrounding PullToRefreshView.
 */
public class ExamPaperCartResultActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener  {
    PullToRefreshView mPullToRefreshView;
    private TextView txtTitle;
    TextView txtCompetitionName, txtExampaperName, txtExampaperInfo, txtExampaperResultScore,
            txtExamperResultStatus;
    private TextView txtUseTimes, txtRightRate, txtRightRateTag, txtBackBank, txtAgain;
    LinearLayout linExampaperResultScore, linExampaperResultScoreTag, linExampaperResult, linExampaperTest, linFoot;
    private LinearLayout linLeft;
    private LinearLayout linRight;
    private ImageView imgRight;
    private TextView txtRight;
    private Intent mIntent;
    /**
     * Result id read from the "exampaperResultId" extra, or 0 if the extra is absent. It is sent
     * to the server to fetch the result and is passed on when a grid cell is tapped.
     */
    private Long mExampaperResultId;
    private TextView txtLeft;
    private ImageView imgLeft;
    private String mPaperTitle = "";
    /**
     * Wrong-answer counts per question type (1 to 5), filled by initData. They are read by the
     * grid headers and are summed for the correct rate.
     */
    private int errdone1 = 0, errdone2 = 0, errdone3 = 0, errdone4 = 0, errdone5 = 0;
    /**
     * True when launched with "exampaperresultactivity" set (exam mode), false for a practice
     * report. It decides which panels initView shows and whether the response callback fills in
     * the exam name, info and score.
     */
    private boolean mExampaperresultactivity = false;
    /**
     * Becomes true as soon as initData sees any question of type 1 or 2. Only then is a
     * correct-rate percentage shown.
     */
    private boolean mIsChoose = false;

    /**
     * Flat list of every question in server order. Grid positions index straight into it, so its
     * order must match the order of the grouped lists in mapResult.
     */
    List<ExamQuestionResult> mExamQuestionResults = new ArrayList<>();
    // 分类
    Map<Integer,List<ExamQuestionResult>> mapResult =  new HashMap<>();
    StickyGridHeadersGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_result_examper);
        // The extras must be read before initView, because initView branches on
        // mExampaperresultactivity. The fetch must come after initView, because its callback
        // writes to the views initView looks up.
        mIntent = getIntent();
        mExampaperResultId = mIntent.getLongExtra("exampaperResultId", 0);
        mExampaperresultactivity = mIntent.getBooleanExtra("exampaperresultactivity", false);
        initView();
        getExamPaperResultData();
    }

    /**
     * Asynchronous fetch of the result. All UI work happens in the Retrofit callbacks, so this
     * method returns before any data is shown.
     */
    void getExamPaperResultData() {
        try {
            Call<ExamPaperResult> call = RestClientNew.getApi().getExamPaperResult(this.mExampaperResultId);
            call.enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    // A null body covers non-2xx responses as well as empty successful ones. Both
                    // go to the error branch below.
                    if (null != response.body()) {
                        stopProgressDialog();
                        ExamPaperResult examPaperResult = response.body();

                        if (mExampaperresultactivity) {
                            txtCompetitionName.setText(examPaperResult.getEventName());
                            txtExampaperName.setText(examPaperResult.getExamPaperName());
                            // The question count falls back to 0 when the server sends no question
                            // list, so a missing list does not stop the header text from being
                            // built.
                            txtExampaperInfo.setText("本次考试共 " + (examPaperResult.getExamQuestionResults() == null ? 0 : examPaperResult.getExamQuestionResults().size()) + " 道题, " + "总分 " + examPaperResult.getExaminationScore() + " 分, " +
                                    "及格为 " + examPaperResult.getExaminationPassScore() + " 分");
                            // Status 0 and 1 show a status message in the tag row. Only status 2
                            // reveals the numeric score row. Any other value, including null,
                            // shows the generic "ended, being marked" message.
                            Long status = examPaperResult.getStatus();
                            if (status != null && status == 0) {
                                linExampaperResultScoreTag.setVisibility(View.VISIBLE);
                                txtExamperResultStatus.setText("考试进行中");
                            } else if (status != null && status == 1) {
                                linExampaperResultScoreTag.setVisibility(View.VISIBLE);
                                txtExamperResultStatus.setText("批阅中，成绩暂不显示。");
                            } else if (status != null && status == 2) {
                                linExampaperResultScore.setVisibility(View.VISIBLE);
                                txtExampaperResultScore.setText(examPaperResult.getScore() + "分");
                            } else {
                                linExampaperResultScoreTag.setVisibility(View.VISIBLE);
                                txtExamperResultStatus.setText("考试已结束，正在批阅中，成绩暂不显示。");
                            }
                        }

                        // With no question list, initData never runs, so the grid keeps no adapter
                        // and the used-time and rate views stay unset.
                        if (examPaperResult.getExamQuestionResults() != null) {
                            mExamQuestionResults = examPaperResult.getExamQuestionResults();
                            // Both the start and end times are divided by 1000 before being handed
                            // to CommonUtils.getUsedTimes.
                            txtUseTimes.setText(CommonUtils.getUsedTimes(examPaperResult.getStartTime() / 1000, examPaperResult.getEndTime() / 1000, true));
                            initData();
                        }
                    } else {
                        stopProgressDialog();
                        // Only a 400 response has its error body read and passed to
                        // RestClientNew.handleError. Every other code is passed with an empty
                        // string, so the toast text comes from the status code alone.
                        if (response.code() == 400) {
                            String strError = "";
                            try {
                                // Reading the error body can throw. The exception is only printed,
                                // so strError stays "" and handleError still runs.
                                strError = response.errorBody().string();
                            } catch (Exception err1) {
                                err1.printStackTrace();
                            }
                            RestResult ret = RestClientNew.handleError(response.code(), strError);
                            showToast(getApplicationContext(), ret.getMessage());
                        } else {
                            RestResult ret = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), ret.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamPaperResult> call, Throwable t) {
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception ex) {
            // Catches anything thrown while building or enqueuing the call, for example from
            // RestClientNew.getApi(), and reports it as a parameter error.
            stopProgressDialog();
            ex.printStackTrace();
            showToast(getApplicationContext(), "参数错误");
        }
    }

    /**
     * Splits mExamQuestionResults into one list per question type and counts the wrong answers in
     * each. It then sets the correct-rate text and installs the sticky-header grid adapter.
     * Questions whose type is outside 1 to 5 are dropped from every list.
     */
    void initData() {
        // 用药交代
        List<ExamQuestionResult> mListJiaodai = new ArrayList<>();
        // 用药风险评估考试
        List<ExamQuestionResult> mListFengxian = new ArrayList<>();
        // 处方审核
        List<ExamQuestionResult> mListShenhe = new ArrayList<>();
        // 单选
        List<ExamQuestionResult> mListSingle = new ArrayList<>();
        // 多选
        List<ExamQuestionResult> mListMulti = new ArrayList<>();
        int size = mExamQuestionResults.size();
        for(int i = 0; i < size; i++){
            ExamQuestionResult examQuestionResult = mExamQuestionResults.get(i);
            if(1 == examQuestionResult.getqType()){
                mIsChoose = true;
                mListSingle.add(examQuestionResult);
                // For single and multiple choice, a markResult of 0 alone counts as wrong. Null
                // means not marked and is not counted.
                if(examQuestionResult.getMarkResult() != null && examQuestionResult.getMarkResult() == 0){
                    errdone1++;
                }
            }else if(2 == examQuestionResult.getqType()){
                mIsChoose = true;
                mListMulti.add(examQuestionResult);
                if(examQuestionResult.getMarkResult() != null && examQuestionResult.getMarkResult() == 0){
                    errdone2++;
                }
            }else if(3 == examQuestionResult.getqType()){
                mListShenhe.add(examQuestionResult);
                // For types 3 to 5, a 0 mark counts as wrong only if getMarkUserid is also set, so
                // an answer that nobody has marked yet is not counted as an error.
                if(examQuestionResult.getMarkResult() != null
                        && examQuestionResult.getMarkResult() == 0 && examQuestionResult.getMarkUserid() != null){
                    errdone3++;
                }
            }else if(4 == examQuestionResult.getqType()){
                mListJiaodai.add(examQuestionResult);
                if(examQuestionResult.getMarkResult() != null
                        && examQuestionResult.getMarkResult() == 0 && examQuestionResult.getMarkUserid() != null){
                    errdone4++;
                }
            }else if(5 == examQuestionResult.getqType()){
                mListFengxian.add(examQuestionResult);
                if(examQuestionResult.getMarkResult() != null
                        && examQuestionResult.getMarkResult() == 0 && examQuestionResult.getMarkUserid() != null){
                    errdone5++;
                }
            }
        }
        // All five keys are put even when a list is empty. This keeps getNumHeaders at 5 and lets
        // mapResult.get(header + 1) find a list for every header.
        mapResult.put(1, mListSingle);
        mapResult.put(2, mListMulti);
        mapResult.put(3, mListShenhe);
        mapResult.put(4, mListJiaodai);
        mapResult.put(5, mListFengxian);

        int errSum = errdone1 + errdone2 + errdone3 + errdone4 + errdone5;
        if(mIsChoose){
            // Integer percentage from total questions minus wrong ones. With 20 questions and 3
            // wrong it gives (17 * 100) / 20 = 85%. mIsChoose implies at least one question, so
            // the divisor is never 0 here. Wrong answers of types 3 to 5 are counted in errSum as
            // well.
            txtRightRate.setText(((mExamQuestionResults.size() - errSum) * 100) / mExamQuestionResults.size() + "%");
            txtRightRateTag.setText("正确率");
        }else{
            // Without any choice questions the rate text and label are blanked. The text size is
            // changed to 22 in this branch only.
            txtRightRate.setText("");
            txtRightRate.setTextSize(22);
            txtRightRateTag.setText("");
        }

        // A new anonymous adapter is built on every initData call. It reads mapResult, the errdone
        // counters and mExamQuestionResults from the activity when it draws, rather than keeping
        // its own copies.
        gridView.setAdapter(new StickyGridHeadersBaseAdapter() {
            @Override
            public int getNumHeaders() {
                return mapResult !=null ?mapResult.size() : 0;
            }
            @Override
            public int getCountForHeader(int header) {
                // Header indices start at 0 while the map keys start at 1, so header 0 is type 1
                // (single choice) and header 4 is type 5.
                return mapResult != null ? mapResult.get(header + 1).size() : 0;
            }

            @Override
            public View getHeaderView(int header, View convertView, ViewGroup parent) {
                // A fresh header view is inflated on every call and convertView is not reused.
                View view = LinearLayout.inflate(getApplicationContext(), R.layout.item_cart, null);
                TextView txtcart_type = (TextView) view.findViewById(R.id.txt_cart_type);// 练习类型
                TextView txtcart_num = (TextView) view.findViewById(R.id.txt_cart_num);// 总题数
                TextView txtcart_undonenum = (TextView) view.findViewById(R.id.txt_cart_undone_num);// 错误题数
                String name;
                String num;
                int size = mapResult.get(header + 1).size();
                // Each case sets the type label, its colours and the total. The per-type cases
                // follow the same header-to-type mapping as getCountForHeader.
                switch (header){
                    case 0:
                        name = "单选题";
                        num = size + " 题";
                        txtcart_type.setText(name);
                        txtcart_num.setText("共 " + num);
                        txtcart_type.setTextColor(getColorFromSrc(R.color.bg_color));
                        txtcart_type.setBackgroundResource(R.drawable.button_green_radius_6);
                        // The wrong-count text is set only when that type has at least one error.
                        // Otherwise the layout's own text for that view is left as it is.
                        if (errdone1>0) {
                            txtcart_undonenum.setText("错误 " + errdone1 + " 题");
                        }
                        txtcart_undonenum.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        break;
                    case 1:
                        name = "多选题";
                        num = size + " 题";
                        txtcart_type.setText(name);
                        txtcart_num.setText("共 " + num);
                        txtcart_type.setTextColor(getColorFromSrc(R.color.bg_color));
                        txtcart_type.setBackgroundResource(R.drawable.button_zise_radius_6);
                        if (errdone2>0) {
                            txtcart_undonenum.setText("错误 " + errdone2 + " 题");
                        }
                        txtcart_undonenum.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        break;
                    case 2:
                        name = "处方审核题";
                        num = size + " 题";
                        txtcart_type.setText(name);
                        txtcart_num.setText("共 " + num);
                        txtcart_type.setTextColor(getColorFromSrc(R.color.black));
                        txtcart_type.setBackgroundResource(R.drawable.tag_white_radius);
                        if (errdone3>0) {
                            txtcart_undonenum.setText("错误 " + errdone3 + " 题");
                        }
                        txtcart_undonenum.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        break;
                    case 3:
                        name = "用药交代题";
                        num = size + " 题";
                        txtcart_type.setText(name);
                        txtcart_num.setText("共 " + num);
                        txtcart_type.setTextColor(getColorFromSrc(R.color.black));
                        txtcart_type.setBackgroundResource(R.drawable.tag_white_radius);
                        if (errdone4>0) {
                            txtcart_undonenum.setText("错误 " + errdone4 + " 题");
                        }
                        txtcart_undonenum.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        break;
                    case 4:
                        name = "用药风险评估题";
                        num = size + " 题";
                        txtcart_type.setText(name);
                        txtcart_num.setText("共 " + num);
                        txtcart_type.setTextColor(getColorFromSrc(R.color.black));
                        txtcart_type.setBackgroundResource(R.drawable.tag_white_radius);
                        if (errdone5>0) {
                            txtcart_undonenum.setText("错误 " + errdone5 + " 题");
                        }
                        txtcart_undonenum.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        break;
                }
                return view;
            }
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Builds one numbered circle per grid position. The number shown is position + 1,
                // and the data comes from the flat mExamQuestionResults list at that position.
                View view = LinearLayout.inflate(getApplicationContext(), R.layout.item_list_question_cart, null);
                try {
                    final TextView txtItemQueston = (TextView) view.findViewById(R.id.txt_item_question_cart);
                    txtItemQueston.setText("" + (position + 1));
                    String result = mExamQuestionResults.get(position).getResult();
                    Long markResult = mExamQuestionResults.get(position).getMarkResult();

                    // Types above 2 need a marker before red or green is shown. An unmarked but
                    // answered question gets the "selected" circle, and an unanswered one gets the
                    // "unselect" circle.
                    if (mExamQuestionResults.get(position).getqType() > 2) {
                        if (markResult != null && markResult == 0 &&
                                mExamQuestionResults.get(position).getMarkUserid() != null){
                            txtItemQueston.setBackgroundResource(R.drawable.circle_red);
                        } else if(markResult != null && markResult == 1 &&
                                mExamQuestionResults.get(position).getMarkUserid() != null){
                            txtItemQueston.setBackgroundResource(R.drawable.circle_green);
                        } else if (result != null && result.length() > 0) {
                            txtItemQueston.setBackgroundResource(R.drawable.circle_selected);
                        } else {
                            txtItemQueston.setBackgroundResource(R.drawable.circle_unselect);
                        }
                    } else {
                        // Types 1 and 2 go straight from markResult: 0 is red, 1 is green, and
                        // anything else, including null, is the unselected circle.
                        if (markResult != null && markResult == 0){
                            txtItemQueston.setBackgroundResource(R.drawable.circle_red);
                        } else if(markResult !=null && markResult == 1){
                            txtItemQueston.setBackgroundResource(R.drawable.circle_green);
                        } else {
                            txtItemQueston.setBackgroundResource(R.drawable.circle_unselect);
                        }
                    }
                    txtItemQueston.setTextColor(getColorFromSrc(R.color.content_color));
                    // The listener keeps the final position, so the result screen opens at that
                    // same index of the flat question list.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExamPaperCartResultActivity.this, ExamPaperResultActivity.class);
                            // -1 is passed for both examinationid and examduration. The paper id
                            // sent is this screen's result id.
                            intent.putExtra("examinationid", -1L);
                            intent.putExtra("exampaperid", mExampaperResultId);
                            intent.putExtra("examduration", -1L);
                            intent.putExtra("index", position);
                            startActivity(intent);
                            // BaseActivity.finishActivity is called with this class once the next
                            // screen has been started.
                            finishActivity(ExamPaperCartResultActivity.class);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return view;
            }
            @Override
            public int getCount() {
                // A fixed value that does not depend on how many questions were loaded. The
                // per-header counts come from getCountForHeader.
                return 100;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public int getViewTypeCount() {
                return 1;
            }
            @Override
            public boolean hasStableIds() {
                return false;
            }
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every item reports itself as disabled. Taps on cells are handled by the click
                // listener set on each view in getView.
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        txtTitle = null;
        finishActivity(ExamPaperCartResultActivity.class);
    }

    @Override
    public void onClick(View v) {
        // The header back area and the cancel footer both just finish this screen. The retry
        // footer starts a new practice paper.
        switch (v.getId()) {
            case R.id.lin_left:
            case R.id.txt_cart_result_examper_cancel:
                finish();
                break;
            case R.id.txt_cart_result_examper_again:
                getTestQuestion();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Requests a new practice paper using the bank, type, count and category selections held in
     * MainActivity's static fields, then opens ExamPaperActivity for it.
     */
    private void getTestQuestion() {
        try {
            startProgressDialog();
            // Reads MainActivity's static fields at the moment of the call, so the new paper uses
            // whatever selection was last stored there.
            Call<ExamPaperResult> call = RestClientNew.getApi().createForPractice(MainActivity.mSelectBankType, MainActivity.mSelectType
                    , MainActivity.mSelectCount, MainActivity.mSelectBankId, MainActivity.mSelectBankCategoryId);
            call.enqueue(new Callback<ExamPaperResult>() {
                @Override
                public void onResponse(Call<ExamPaperResult> call, Response<ExamPaperResult> response) {
                    // The dialog is dismissed before the body check, so the success and error
                    // paths both close it.
                    stopProgressDialog();
                    if (null != response.body()) {
                        ExamPaperResult examPaperResult = response.body();
                        Intent intent = new Intent();
                        intent.putExtra("examinationid", -1L);
                        // The new paper's own id goes into "exampaperid". examinationid and
                        // examduration are sent as -1, as for the result screen.
                        intent.putExtra("exampaperid", examPaperResult.getId());
                        intent.putExtra("examduration", -1L);
                        intent.setClass(ExamPaperCartResultActivity.this, ExamPaperActivity.class);
                        startActivity(intent);
                        finishActivity(ExamPaperCartResultActivity.class);
                    } else {
                        stopProgressDialog();
                        if (response.code() == 400) {
                            String strError = "";
                            try {
                                strError = response.errorBody().string();
                            } catch (Exception err1) {
                                err1.printStackTrace();
                            }
                            RestResult ret = RestClientNew.handleError(response.code(), strError);
                            showToast(getApplicationContext(), ret.getMessage());
                        } else {
                            RestResult ret = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), ret.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ExamPaperResult> call, Throwable t) {
                    stopProgressDialog();
                    // Any transport failure shows a single fixed message. The response-code
                    // handling above is only reached when a response actually arrives.
                    showToast(getApplicationContext(), "获取练习题失败");
                }
            });
        } catch (Exception ex) {
            stopProgressDialog();
            ex.printStackTrace();
            showToast(getApplicationContext(), "参数错误");
        }
    }

    /**
     * Looks up every view once and stores it in the fields that the callbacks and adapter use
     * later. It then switches between practice-report and exam-result layouts based on
     * mExampaperresultactivity.
     */
    private void initView() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        RelativeLayout relate = (RelativeLayout) findViewById(R.id.relatve_titile);
        // The title bar background is set from code to the same colour in both modes.
        relate.setBackgroundResource(R.color.bg_color);
        // 练习报告
        txtUseTimes = (TextView) findViewById(R.id.txt_examper_result_usetimes);
        txtRightRate = (TextView) findViewById(R.id.txt_examper_result_right_rate);
        txtRightRateTag = (TextView) findViewById(R.id.txt_examper_result_right_rate_tag);
        txtBackBank = (TextView) findViewById(R.id.txt_cart_result_examper_cancel);
        txtAgain = (TextView) findViewById(R.id.txt_cart_result_examper_again);
        // 考试结果
        txtCompetitionName = (TextView) findViewById(R.id.txt_examper_result_competitionname);
        txtExampaperName = (TextView) findViewById(R.id.txt_examper_result_exampapername);
        txtExampaperInfo = (TextView) findViewById(R.id.txt_examper_result_exampaperinfo);
        linExampaperResultScore = (LinearLayout) findViewById(R.id.lin_examper_result_score);
        txtExampaperResultScore = (TextView) findViewById(R.id.txt_examper_result_score);
        txtExamperResultStatus = (TextView) findViewById(R.id.txt_examper_result_status);
        linExampaperResultScoreTag = (LinearLayout) findViewById(R.id.lin_examper_result_scoretag);

        linExampaperResult = (LinearLayout) findViewById(R.id.lin_examper_result);
        linExampaperTest = (LinearLayout) findViewById(R.id.lin_examper_test);
        linFoot = (LinearLayout) findViewById(R.id.lin_cart_result_examper_foot);


        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_result);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        gridView = (StickyGridHeadersGridView) findViewById(R.id.sg_cart_result);

        // Practice mode shows the practice panel and the footer with its back and retry buttons.
        // Exam mode shows the exam panel, hides the footer, and makes the header back area visible
        // instead.
        if(!mExampaperresultactivity) {
            txtTitle.setText("练习报告");
            linExampaperTest.setVisibility(View.VISIBLE);
            linFoot.setVisibility(View.VISIBLE);
        }else {
            txtTitle.setText("考试结果");
            linExampaperResult.setVisibility(View.VISIBLE);
            linFoot.setVisibility(View.GONE);
            linLeft.setVisibility(View.VISIBLE);
            imgLeft.setVisibility(View.VISIBLE);
            txtLeft.setText("返回");
            txtLeft.setVisibility(View.VISIBLE);
            imgLeft.setImageResource(R.drawable.left_main);
            txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
            linLeft.setOnClickListener(this);
        }
        txtTitle.setTextColor(getColorFromSrc(R.color.black));
        // The back area's listener is set in both modes. In exam mode this repeats the assignment
        // made just above.
        linLeft.setOnClickListener(this);
        txtBackBank.setOnClickListener(this);
        txtAgain.setOnClickListener(this);
    }

}
