/*
 * Shows a paged, pull-to-refresh list of notifications for the category named in the launching
 * intent, and marks an item read when it is tapped. getMessageListData requests one page at offset
 * mPageIndex*mRows and appends the parsed items to mNoticeInfoDatas, which the adapter displays.
 * onRefresh clears the list and returns to page 0. onLoadMore advances the page, and a failed load
 * steps the page index back. MessageReadData uses a list position to find the NoticeInfo, posts it
 * to the server, and on success sets its readFlag to 1 locally.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.NoticeInfoAdapter;
import com.galvedex.yxgj.activity.entity.NoticeInfo;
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

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    protected static final String TAG = "MessageActivity";

    private LinearLayout linRight, linLeft;// 左右的按钮
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight, txtTitle;

    private XListView mXListView;
    private Intent mIntent;
    /**
     * This list collects every page loaded since the last refresh. Item clicks index into it, so
     * its order must match what the adapter shows.
     */
    private List<NoticeInfo> mNoticeInfoDatas;
    private NoticeInfoAdapter mNoticeInfoAdapter;

    /**
     * mPageIndex is a zero-based page number and mRows is the page size. Page 2 therefore requests
     * offset 20 with a count of 10.
     */
    private int mPageIndex = 0;
    private int mRows = 10;

    /**
     * These come from the "messagetype" and "messagetitle" extras. mType holds a code such as "4",
     * or "0" for all categories.
     */
    private String mType;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // The intent is stored before init, because init reads the extras from it.
        mIntent = getIntent();
        init();
        getMessageListData();
    }

    /**
     * 消息列表数据
     */
    void getMessageListData() {
        startProgressDialog();
        // The server filter is the type string, except that "0" is sent as an empty string. For
        // example, mPageIndex 1 with mType "3" sends (10, 10, "3").
        RestClientNew.getApi().getMessageType(mPageIndex * mRows, mRows,
                        "0".equals(mType) ? "" : mType)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call,
                            Response<JsonObject> response) {
                        stopProgressDialog();
                        if (response.body() != null) {
                            try {
                                // 使用google-gson获取有类型的list
                                String jsonStr = response.body().get("list")
                                        .toString();
                                NoticeInfo noticeInfo = null;
                                Gson gson = new Gson();
                                JsonArray jsonArray = new JsonParser().parse(
                                        jsonStr).getAsJsonArray();
                                for (JsonElement obj : jsonArray) {
                                    noticeInfo = gson.fromJson(obj,
                                            NoticeInfo.class);
                                    mNoticeInfoDatas.add(noticeInfo);
                                }
                                mNoticeInfoAdapter.setDatas(mNoticeInfoDatas);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Stepping back keeps the page index on the last page that loaded. If
                            // page 2 fails, the index returns to 1, and the next load-more asks
                            // for page 2 again. The guard keeps the index at 0 or above.
                            if (mPageIndex > 0)
                                mPageIndex = mPageIndex - 1;
                            // A 400 response shows the handled message as a toast. Other statuses
                            // go to logoutMessage, as on the summary screen.
                            if (response.code() == 400) {
                                String string = "";
                                try {
                                    string = response.errorBody()
                                            .string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                RestResult restResult = RestClientNew
                                        .handleError(response.code(),
                                                string);
                                MessageListActivity.this.showToast(
                                        MessageListActivity.this,
                                        restResult.getMessage()); // 显示错误
                            } else {
                                RestResult restResult = RestClientNew
                                        .handleError(response.code(),
                                                "");
                                MessageListActivity.this.logoutMessage(
                                        MessageListActivity.this,
                                        restResult.getMessage(), MessageListActivity.number_1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> paramCall,
                            Throwable paramThrowable) {
                        stopProgressDialog();
                        // A transport failure uses the same rollback as an unsuccessful response.
                        if (mPageIndex > 0)
                            mPageIndex = mPageIndex - 1;
                    }
                });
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
        RelativeLayout relItile = (RelativeLayout) findViewById(R.id.relatve_titile);
        mXListView = (XListView) findViewById(R.id.listview_message_list);

        mTitle = mIntent.getStringExtra("messagetitle");
        mType = mIntent.getStringExtra("messagetype");

        // This activity receives both pull-down refresh and pull-up load-more through onRefresh
        // and onLoadMore.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mNoticeInfoAdapter = new NoticeInfoAdapter(this);
        // The list must exist before the first response arrives, because the callback appends to
        // it.
        mNoticeInfoDatas = new ArrayList<>();
        mXListView.setAdapter(mNoticeInfoAdapter);

        txtTitle.setText(mTitle);
        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        // This screen uses a main_tab-coloured back button and a black title on a bg_color header,
        // instead of the white arrow used on the summary screen.
        txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
        txtTitle.setTextColor(getColorFromSrc(R.color.black));
        // If setting the header background throws, the error is printed and the rest of init still
        // runs.
        try {
            relItile.setBackgroundResource(R.color.bg_color);
        } catch (Exception e) {
            e.printStackTrace();
        }
	    linLeft.setOnClickListener(this);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // 列表首项为下拉刷新头部，位置需减一
                MessageReadData(position - 1);
            }
        });
    }

    /**
     * 将消息标记为已读
     * @param position
     */
    void MessageReadData(final int position) {

        try {
            // An out-of-range position, for example -1 from tapping the header, throws here, and
            // the catch below shows the failure toast.
            NoticeInfo noticeInfo = mNoticeInfoDatas.get(position);

            // An item that is already read sends no request. A null readFlag throws on unboxing
            // and is handled by the catch.
            if (noticeInfo.getReadFlag() == 1) {
                return;
            }
            startProgressDialog();
            // The whole NoticeInfo object is sent as the request body.
            Call<JsonObject> call = RestClientNew.getApi().readMessage(
                    noticeInfo);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call,
                        Response<JsonObject> response) {
                	stopProgressDialog();
                    if (response.body() != null) {
                        // The local item is updated in place, so the adapter shows it as read
                        // without reloading the page. The summary screen picks up the change on
                        // its next resume.
                        noticeInfo.setReadFlag(
                                (long) 1);
                        mNoticeInfoAdapter
                                .notifyDataSetChanged();
                    } else {
                        // Both error branches only show a toast through the application context.
                        // Unlike the list load, no status leads to logoutMessage.
                        if (response.code() == 400) {
                            String string = "";
                            try {
                                string = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew
                                    .handleError(response.code(),
                                            string);
                            showToast(getApplicationContext(),
                                    restResult.getMessage()); // 显示错误
                        } else {
                            RestResult restResult = RestClientNew
                                    .handleError(response.code(),
                                            "");
                            showToast(getApplicationContext(),
                                    restResult.getMessage()); // 显示错误
                        }
                    }
                    
                }
                @Override
                public void onFailure(Call<JsonObject> paramCall,
                        Throwable paramThrowable) {
                	 stopProgressDialog();
                	 showToast(getApplicationContext(),
                             "标记已读失败"); 
                }
            });

        } catch (Exception e) {
        	// This catch handles exceptions thrown before enqueue, such as a bad position or a
        	// null readFlag. A failed request itself is reported in onFailure instead.
        	stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "标记已读失败");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_left:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        mXListView.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
        // The page is reset and the empty list is pushed to the adapter, so the old rows disappear
        // before page 0 is fetched again.
        mPageIndex = 0;
        mNoticeInfoDatas.clear();
        mNoticeInfoAdapter.setDatas(mNoticeInfoDatas);
        getMessageListData();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The index is advanced before the fetch. A failed response or a transport failure moves
        // it back by one.
        ++mPageIndex;
        getMessageListData();
        onLoad();
    }
}
