/*
 * Shows a paged, pull-to-refresh list of favourited questions for one question-bank type. init
 * turns the banktype extra into the server filter and the title, and onCreate then requests page
 * 0. onRefresh and onLoadMore set mPageIndex before calling getQuestionData, whose callback
 * appends each returned page to mQuestionDatas and hands the whole list to the adapter. The list,
 * the adapter and the page index are shared by all of these callbacks.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.ErrorQuestionAdapter;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Question;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.rest.VitaInterface;
import com.galvedex.yxgj.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionBankFavActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "QuestionBankFavActivity";
	private LinearLayout linRight, linLeft;
	private ImageView imgLeft, imgRight;
	private TextView txtLeft, txtRight, txtTitle, txtCancel;
	private XListView mXListView;
	/**
	 * Zero-based page number; the request offset is mPageIndex * mRows, so page 2 with 10 rows
	 * asks for 10 items starting at 20.
	 */
	private int mPageIndex = 0;
	private int mRows = 10;
	private Intent mIntent;
	private ErrorQuestionAdapter mErrorQuestionAdapter;
	private List<Question> mQuestionDatas;
	private String mBankType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_questionbank_fav);
		mIntent = getIntent();
		init();
		// The list and adapter must exist before getQuestionData runs, because its callback writes
		// into both.
		mErrorQuestionAdapter = new ErrorQuestionAdapter(this);
		mQuestionDatas = new ArrayList<Question>();
		mXListView.setAdapter(mErrorQuestionAdapter);
		getQuestionData();
	}

	/**
	 * 获取数据
	 */
	void getQuestionData() {
		startProgressDialog();
		VitaInterface api = RestClientNew.getApi();
		api.getQuestionFavList(mPageIndex * mRows, mRows, mBankType).enqueue(new Callback<EntityList<Question>>() {
			@Override
			public void onResponse(Call<EntityList<Question>> call, Response<EntityList<Question>> response) {
				stopProgressDialog();
				if (response.body() != null) {
					// Pages accumulate: each response is appended and the full list is handed to
					// the adapter, so a refresh must clear the list first.
					mQuestionDatas.addAll(response.body().getList());
					mErrorQuestionAdapter.setDatas(mQuestionDatas, "");
					// After a load-more the view jumps to the first new row; with 20 items after a
					// 10-item page, it selects position 10.
					if (mPageIndex == 0) {
						mXListView.setSelection(0);
					} else {
						mXListView.setSelection(mQuestionDatas.size() - response.body().getList().size());
					}
				} else {
					String mMessage = "";
					// A 400 carries a server message in the error body, which is shown as a toast;
					// any other code goes to logoutMessage instead.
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
						logoutMessage(QuestionBankFavActivity.this, mRestResult.getMessage(), number_1);
					}
				}
			}

			@Override
			public void onFailure(Call<EntityList<Question>> call, Throwable t) {
				stopProgressDialog();
				// The page was not loaded, so the next load-more asks for it again.
				if (mPageIndex > 0) {
					mPageIndex--;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		default:
			break;
		}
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
		mXListView = (XListView) findViewById(R.id.listview_bankfav_list);

		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);

		// A missing extra gives 0, which is below 3, so the filter is "1,2"; 0 and 2 also leave
		// the title empty because no case matches them.
		int banktype = mIntent.getIntExtra("banktype", 0);
		if (banktype < 3) {
			mBankType = "1,2";
		} else {
			mBankType = "" + banktype;
		}
		String mTitle = "";
		switch (banktype) {
		case 1:
			mTitle = "选择题";
			break;
		case 3:
			mTitle = "处方审核题";
			break;
		case 4:
			mTitle = "用药交代题";
			break;
		case 5:
			mTitle = "用药风险评估题";
			break;
		}
		txtTitle.setText(mTitle);

		txtLeft.setText("返回");
		imgLeft.setImageResource(R.drawable.left_white);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		linLeft.setOnClickListener(this);
	}

	/**
	 * Stops both list indicators and stamps the current time; callers run it right after queuing a
	 * request, so the indicators stop before the response arrives.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String mDate = mDateFormat.format(new Date(System.currentTimeMillis()));
		mXListView.setRefreshTime(mDate);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 and emptying the list makes the reloaded first page replace the old
		// rows rather than extend them.
		mPageIndex = 0;
		mQuestionDatas.clear();
		mErrorQuestionAdapter.setDatas(mQuestionDatas, "");
		mXListView.setAdapter(mErrorQuestionAdapter);
		getQuestionData();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so that the offset points at the next page.
		mPageIndex++;
		getQuestionData();
		onLoad();
	}
}
