/*
 * Shows the logged-in user's CompetitionMember list in a paged XListView, with the user name,
 * avatar and a banner scaled to the screen width. onRefresh resets to the first page and
 * onLoadMore moves to the next. Both call getData, which requests mRows records starting at
 * mPageIndex * mRows and appends the results to mDatas. Failed requests step the page index back
 * so the same page is requested again. The activity also handles an exit intent that returns to
 * login, and a double back press that closes it.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.adapter.CompetitionMemberAdapter;
import com.galvedex.yxgj.activity.entity.CompetitionMember;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.rest.VitaInterface;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.CircleImageView;
import com.galvedex.yxgj.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的竞赛--成员
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Boolean extra name. When an intent delivered to this running activity has it set to true,
     * onNewIntent opens LoginActivity and finishes this one.
     */
    public static final String TAG_EXIT = "exit";
    private XListView mXListView;
    /**
     * Accumulates every loaded page. Only onRefresh clears it.
     */
    private List<CompetitionMember> mDatas;
    private CompetitionMemberAdapter mCompetitionMemberAdapter;
    /**
     * Zero-based page. With mRows at 10, page 2 requests offset 20 and limit 10.
     */
    private int mPageIndex = 0;
    private int mRows = 10;
    private CircleImageView imgHeard;
    /**
     * 用户id
     */
    private long mUserid;
    private LinearLayout mLinBanner;

    public static long mSelectType = 3;
    // 用于退出程序时候的判断
    private long mExitTime;
    // 银行分类
    public static long mSelectBankType = 0;
    // 银行分类Id
    public static String mSelectBankCategoryId = "";
    // 银行卡bankId
    public static Long mSelectBankId;
    // 刷卡时选择，解析数量
    public static int mSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Without a network connection an alert is shown and the first load is skipped. The list
        // stays empty until the user pulls to refresh.
        if (!myApp.initNetState())
            showAlert(getStringFromSrc(R.string.net_is_not_visiable));
        else
            onRefresh();
    }

    void initView() {
        mXListView = (XListView) findViewById(R.id.listview_main_list);
        mLinBanner = (LinearLayout) findViewById(R.id.lin_main_banner);
        TextView textView = (TextView) findViewById(R.id.txt_name_main);
        imgHeard = (CircleImageView) findViewById(R.id.profile_image);
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        // Pull-down is routed to onRefresh and pull-up to onLoadMore of this activity.
        mXListView.setXListViewListener(this);
        mCompetitionMemberAdapter = new CompetitionMemberAdapter(this);
        mDatas = new ArrayList<CompetitionMember>();
        mUserid = myApp.getmUserId();
        textView.setText(myApp.getmUserName());
        mXListView.setAdapter(mCompetitionMemberAdapter);
        // 头像
        if (YxgjApp.getInstance().getAvatarUrl() != null && myApp.getAvatarUrl().length() > 0) {
            Picasso.with(this).load(FileCache.apiUrl + YxgjApp.getInstance().getAvatarUrl()).into(imgHeard);
        }
        int imgWidht = this.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) mLinBanner.getLayoutParams();
        // The banner height is half the screen width plus 50 pixels. For example, a width of 1080
        // gives 590.
        parm.height = imgWidht / 2 + 50;
        mLinBanner.setLayoutParams(parm);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getBooleanExtra(TAG_EXIT, false)) {
            startActivity(LoginActivity.class, "login");
            this.finish();
        }
    }

    @Override
    public void onRefresh() {
        // Resets to page 0, clears the collected data and reattaches the adapter before
        // requesting, so the first page replaces the old list.
        mPageIndex = 0;
        mDatas.clear();
        mCompetitionMemberAdapter.setDatas(mDatas);
        mXListView.setAdapter(mCompetitionMemberAdapter);
        getData();
        // onLoad runs right after the request is enqueued. The header stops and the refresh time
        // updates before the response arrives, and the rows appear later from the callback.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request. The callbacks step it back on failure so
        // that a retry asks for the same page.
        mPageIndex++;
        getData();
        onLoad();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 网络请求
     */
    void getData() {
        if (myApp.initNetState()) {
            startProgressDialog();
            VitaInterface apiService = RestClientNew.getApi();
            // The first argument is an empty string, followed by the offset, the page size and the
            // user id as text.
            Call<EntityList<CompetitionMember>> call = apiService.getCompetitionMemberList("", mPageIndex * mRows, mRows,
                    mUserid + "");

            call.enqueue(new Callback<EntityList<CompetitionMember>>() {
                @Override
                public void onResponse(Call<EntityList<CompetitionMember>> call, Response<EntityList<CompetitionMember>> response) {
                    stopProgressDialog();
                    if (response.body() != null) {
                        mDatas.addAll(response.body().getList());
                        mCompetitionMemberAdapter.setDatas(mDatas);

                        // Page 0 scrolls to the top. Later pages scroll to the first new row: with
                        // 20 rows after adding 10, the selection is 10.
                        if (mPageIndex == 0) {
                            mXListView.setSelection(0);
                        } else {
                            mXListView.setSelection(mDatas.size() - response.body().getList().size());
                        }
                    } else {
                        if (mPageIndex > 0) mPageIndex--;
                        String str;
                        // A 400 response shows its parsed message as a toast. Other codes pass the
                        // handled message and number_1 to logoutMessage.
                        if (response.code() == 400) {
                            try {
                                str = response.errorBody().string();
                            } catch (Exception ex) {
                                str = "";
                                ex.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), str);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            logoutMessage(MainActivity.this, restResult.getMessage(), number_1);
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
        } else {
            showToast(this, getStringFromSrc(R.string.net_is_not_visiable));

        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        // Formats the current time as "yyyy-MM-dd HH:mm:ss" for the list's refresh label.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        mXListView.setRefreshTime(date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms finishes the activity. For example, a press at t
            // followed by one at t+1500 exits, while t+2500 shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                showToast(this, getStringFromSrc(R.string.index_exit));
                mExitTime = CommonUtils.getSysMillistime();// 更新mExitTime

            } else {
                this.finish();
            }
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

}
