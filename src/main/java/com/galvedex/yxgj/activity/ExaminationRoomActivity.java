/*
 * Shows a pull-to-refresh, paged list of the members of one competition, fetched from the server
 * ten rows at a time. The competition id and heading come from the launching intent in initView,
 * which runs in onCreate and so before onResume, where onRefresh first needs mDatas. Every
 * refresh, and so every resume, goes back to page 0 and empties the list, while load-more moves
 * mPageIndex on. Both go through getData, which appends each page that comes back to mDatas and
 * scrolls the list. mCall holds the newest request so that late answers to replaced requests are
 * ignored, and a failed page rolls mPageIndex back so the next load-more asks for it again.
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
import com.galvedex.yxgj.activity.adapter.ExaminationRoomAdapter;
import com.galvedex.yxgj.activity.entity.CompetitionExaminationMember;
import com.galvedex.yxgj.activity.entity.CompetitionExaminationMemberList;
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

//考场列表
public class ExaminationRoomActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private LinearLayout linRight;
    private LinearLayout linLeft;
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtTitle;
    private TextView txtExaminationTitle;
    private XListView mXListView;
    private ExaminationRoomAdapter mExaminationRoomAdapter;
    private List<CompetitionExaminationMember> mDatas;
    /**
     * Zero-based page counter; getData turns it into a row offset of mPageIndex * mRows, so page 2
     * starts at row 20.
     */
    private int mPageIndex = 0;
    /**
     * Page size, used both as the count of rows asked for and in the offset, so changing it keeps
     * pages from overlapping.
     */
    private int mRows = 10;
    private Intent mIntent;
    /**
     * Competition id from the intent extra, 0 when the extra is absent; it is sent to the server
     * as its decimal string.
     */
    private Long mCompetionid;
    /** The request last sent; the answer of an earlier one, which a refresh has replaced, is dropped. */
    private Call<CompetitionExaminationMemberList> mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_room);
        mIntent = getIntent();
        initView();
    }

    @Override
    protected void onResume() {
        // Fetches again from page 0 each time the screen returns to the foreground, not only when
        // it is first shown.
        onRefresh();

        super.onResume();
    }

    @Override
    public void onRefresh() {
        mPageIndex = 0;
        // mDatas must already exist here, which initView ensures; clearing first means the answer
        // to page 0 is appended to an empty list.
        mDatas.clear();
        mExaminationRoomAdapter.setDatas(mDatas);
        mXListView.setAdapter(mExaminationRoomAdapter);
        getData();
        // Stops both pull indicators as soon as the request is queued, not when its answer
        // arrives, and stamps the refresh time.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        mPageIndex ++;
        getData();
        onLoad();
    }

    //api服务器获取考场会员列表
    void getData()
    {
        try {
            startProgressDialog("加载中..");

            // Offset and count are rows, not pages: page 3 with mRows 10 asks for 10 rows from row
            // 30. Keeping the call in mCall lets the callbacks tell it from a later one.
            mCall = RestClientNew.getApi().getCompetitionExaminationMemberList(mPageIndex * mRows, mRows, mCompetionid+"");
            mCall.enqueue(new Callback<CompetitionExaminationMemberList>() {
                @Override
                public void onResponse(Call<CompetitionExaminationMemberList> call, Response<CompetitionExaminationMemberList> response) {
                    // A refresh made while this request was pending has replaced mCall; dropping
                    // the old answer keeps its rows out of the restarted list.
                    if (call != mCall) return;
                    stopProgressDialog();
                    if (response.body() != null) {
                        mDatas.addAll(response.body().getList());
                        mExaminationRoomAdapter.setDatas(mDatas);

                        if (mPageIndex==0)
                        {
                            mXListView.setSelection(0);
                        }
                        else
                        {
                            // Scrolls to the first row of the new page: with 20 rows before and 10
                            // added, 30 minus 10 selects row 20.
                            mXListView.setSelection(mDatas.size()-response.body().getList().size());
                        }
                    }
                    else
                    {
                        // Undoes the increment from onLoadMore so the same page is requested next
                        // time; page 0 is never taken below zero.
                        if (mPageIndex > 0) mPageIndex--;
                        // Only a 400 answer has its error body read and passed to handleError; if
                        // reading it throws, the empty string is passed instead, as for every
                        // other status.
                        if (response.code()==400)
                        {
                            String errbody="";
                            try
                            {
                                errbody = response.errorBody().string();
                            }
                            catch (Exception e){e.printStackTrace(); }
                            RestResult restResult = RestClientNew.handleError(response.code(),errbody);
                            showToast(getApplicationContext(),restResult.getMessage());
                        }
                        else
                        {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(),restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CompetitionExaminationMemberList> call, Throwable t) {
                    // Same check as in onResponse: a failure of a replaced request changes
                    // nothing.
                    if (call != mCall) return;
                    stopProgressDialog();
                    // A network failure rolls the page back just as an error status does.
                    if (mPageIndex > 0) mPageIndex--;
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        }
        catch (Exception e)
        {
            // Reached when building or queuing the request throws; the progress dialog opened
            // above is closed here, since no callback will run.
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(),"参数错误");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivity(ExaminationRoomActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())		{
            // Only the back area is handled; clicks on other views fall through the switch.
            case R.id.lin_left:
                finish();
                break;
        }
    }

    private void initView()
    {
        linRight=(LinearLayout)findViewById(R.id.lin_right);
        linLeft=(LinearLayout)findViewById(R.id.lin_left);

        imgLeft=(ImageView)findViewById(R.id.img_left);
        imgRight=(ImageView)findViewById(R.id.img_right);

        txtLeft=(TextView)findViewById(R.id.txt_left);
        txtRight=(TextView)findViewById(R.id.txt_right);

        txtTitle=(TextView)findViewById(R.id.txt_title);
        txtExaminationTitle = (TextView)findViewById(R.id.txt_examination_title);

        mXListView = (XListView)findViewById(R.id.listview_examination_room_list);
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);

        // Read before the first onResume, so the first request already carries this id.
        mCompetionid = mIntent.getLongExtra("competionid",0L);
        String examinationTitle = mIntent.getStringExtra("examinationtitle");
        txtExaminationTitle.setText(examinationTitle);

        // The adapter is attached before mDatas exists; it only gets the list later, through
        // setDatas in onRefresh and getData.
        mExaminationRoomAdapter = new ExaminationRoomAdapter(this);
        mXListView.setAdapter(mExaminationRoomAdapter);

        mDatas = new ArrayList<CompetitionExaminationMember>();

        imgLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);
        txtTitle.setText("选择考场");

        linLeft.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad()
    {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        // Current local time in yyyy-MM-dd HH:mm:ss form, shown as the list header's last-refresh
        // label.
        String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        mXListView.setRefreshTime(str);
    }
}
