/*
 * Lists the current user's competition entries ten at a time in an XListView with pull-to-refresh
 * and pull-to-load-more. mPageIndex and mRows become an offset and a count for each request, and
 * each successful page is appended to mDatas and handed to the adapter. onRefresh resets the page
 * and the list before fetching, while onLoadMore advances the page first; both then call onLoad at
 * once, so the list's indicators stop when the request is sent, not when it returns.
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
import com.galvedex.yxgj.activity.adapter.CompetitionMyAdapter;
import com.galvedex.yxgj.activity.entity.CompetitionMember;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompetitionMyActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {
    protected static final String TAG = "CompetitionMyActivity";
    private LinearLayout linRight, linLeft;
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight, txtTitle;
    private Intent mIntent;
    private List<CompetitionMember> mDatas;
    private CompetitionMyAdapter mCompetitionMyAdapter;
    private XListView mXListView;
    private TextView txtCancel;
    private String mBankType;

    /**
     * Zero-based page number; the request offset is mPageIndex times mRows.
     */
    private int mPageIndex = 0;
    private int mRows = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycompetition);
        mIntent = getIntent();
        init();
        mCompetitionMyAdapter = new CompetitionMyAdapter(this);
        mDatas = new ArrayList<CompetitionMember>();
        mXListView.setAdapter(mCompetitionMyAdapter);
        getCompetitionData();
    }

	/**
	 * The offset is page times rows, so page 2 asks for 10 rows starting at offset 20, for the
	 * user id sent as a string.
	 */
	void getCompetitionData() {
		startProgressDialog();
		RestClientNew.getApi().getMyCompetitionList(mPageIndex * mRows, mRows,
				myApp.getmUserId() + "").enqueue(new Callback<EntityList<CompetitionMember>>() {
			
			@Override
			public void onResponse(Call<EntityList<CompetitionMember>> call,
					Response<EntityList<CompetitionMember>> response) {
				stopProgressDialog();
				if (response.body() != null) {
					// Rows are only appended, never replaced, so the list empties only through
					// onRefresh's clear.
					mDatas.addAll(response.body().getList());
					mCompetitionMyAdapter.setDatas(mDatas);
					// The first page scrolls to the top; later pages scroll to the first new row,
					// e.g. 30 rows after a page of 10 selects position 20.
					if(mPageIndex == 0){
						mXListView.setSelection(0);
					}else{
						mXListView.setSelection(mDatas.size() - response.body().getList().size());
					}
				} else {
					// A page that failed is asked for again by the next load-more.
					if (mPageIndex > 0) mPageIndex--;
					// A 400 toasts the handled error body; any other status passes its handled
					// message to logoutMessage with number_1 instead of a toast.
					if(response.code() == 400) {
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
						logoutMessage(CompetitionMyActivity.this, result.getMessage(), number_1);
					}
				}
			}
			
			@Override
			public void onFailure(Call<EntityList<CompetitionMember>> call, Throwable t) {
				stopProgressDialog();
				if (mPageIndex > 0) mPageIndex--;
				showToast(getApplicationContext(), "服务器请求失败");
			}
		});
	}

    private void init() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        mXListView = (XListView) findViewById(R.id.listview_mycompetition_list);

        txtTitle.setText("我的活动");
        txtLeft.setText("返回");
        imgLeft.setImageResource(R.drawable.left_white);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setVisibility(View.VISIBLE);
        linLeft.setOnClickListener(this);

        /** 开启上拉加载与下拉刷新 **/
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date(System.currentTimeMillis()));
        mXListView.setRefreshTime(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:
                this.finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Paging restarts at zero and the old rows are cleared and pushed to the adapter before
        // the fetch, so the first page is not appended to stale rows.
        mPageIndex = 0;
        mDatas.clear();
        mCompetitionMyAdapter.setDatas(mDatas);
        mXListView.setAdapter(mCompetitionMyAdapter);
        getCompetitionData();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, so the next call fetches the following offset;
        // a failed request steps it back.
        mPageIndex++;
        getCompetitionData();
        onLoad();
    }
}
