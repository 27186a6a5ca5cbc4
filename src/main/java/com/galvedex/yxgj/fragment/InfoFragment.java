/*
 * Shows a paged, filterable list of competitions fetched from a REST API, with a keyword search
 * box and three filter tabs for time, area and status. Each filter change ends in onRefresh, which
 * resets the page index and the shared mDatas list before getCompetitionData sends a request built
 * from mKey, mDate, mCitySelectId, mInfoStatus and mInfoJoin. onLoadMore raises the page index and
 * sends the same request for the next slice. Rows from each response are appended to mDatas, and
 * the whole list is handed to CompetitionAdapter together with the keyword. The area choice is
 * made in CityActivity and comes back through onActivityResult under request code 1.
 */
package com.galvedex.yxgj.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.CityActivity;
import com.galvedex.yxgj.activity.adapter.CompetitionAdapter;
import com.galvedex.yxgj.activity.entity.Competition;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.rest.VitaInterface;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.wheel.BottomDateMenu;
import com.galvedex.yxgj.wheel.BottomRightMenu;
import com.galvedex.yxgj.xlistview.XListView;
import com.yuyh.library.BubblePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the search bar and filter tabs, and as the XListView listener
 * that receives pull-to-refresh and load-more.
 */
public class InfoFragment extends BaseFragment  implements View.OnClickListener,XListView.IXListViewListener {
    private LinearLayout linLeft, linRight;
    private TextView txtLeft, txtRight, txtCancel, txtSearch;
    private ImageView imgLeft, imgRight;
    private XListView mXListView;
    private BottomDateMenu bottomDateMenu;
    private CompetitionAdapter mCompetitionAdapter;
    /**
     * mDateType is 0 for all, 1 for this week, 2 for this month and 3 for a single picked day, and
     * it is handed back to BottomDateMenu on every open. mSelectIndex is the index returned by
     * CityActivity and sent back to it. mWindowWidth is the screen width in pixels, used as the
     * bubble width.
     */
    private int mDateType,mSelectIndex,mWindowWidth;
    /**
     * Zero means no city filter and is sent to the API as an empty string.
     */
    private Long mCitySelectId = 0L;
    /**
     * Date range text sent to the API unchanged; it stays null until a time option is picked.
     */
    private String mDate;
    private LinearLayout linTypeTime, linTypeArea, linTypeStatus;
    private ImageView imgTypeTime, imgTypeArea, imgTypeStatus;
    private TextView txtTypeTime, txtTypeArea, txtTypeStatus;
    /**
     * Zero-based page number; the request offset is mPageIndex * mRows, so page 3 asks for 10 rows
     * starting at offset 30.
     */
    private int mPageIndex = 0, mRows = 10;
    private BubblePopupWindow showPopWindow; //气泡窗口
    private BottomRightMenu menuWindow; //底部右对齐窗口
    /**
     * Holds every page loaded since the last reset, and the same list object is what the adapter
     * receives.
     */
    private List<Competition> mDatas;
    private EditText editInput;
    /**
     * Trimmed search keyword, where empty means no keyword; it is also passed to the adapter with
     * the data.
     */
    private String mKey="";
    /**
     * Each holds 1, 2 or 3, with 1 meaning no filter; getCompetitionData maps them to API values,
     * and BottomRightMenu sets them.
     */
    private int mInfoStatus = 1,mInfoJoin=1;//状态类型

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_info, null);
        // initView must run before onRefresh, because onRefresh needs the list, adapter and mDatas
        // created there; onRefresh then requests the first page.
        initView(mView);
        onRefresh();
        return mView;
    }

    /**
     * Looks up the views, wires the listeners, creates the adapter with an empty list, and creates
     * the single bubble popup.
     */
    void initView(View mView) {
        //搜索框及顶部标题栏
        linRight = (LinearLayout) mView.findViewById(R.id.lin_right_search);
        linLeft = (LinearLayout) mView.findViewById(R.id.lin_left_search);
        imgLeft = (ImageView) mView.findViewById(R.id.img_left_search);
        imgRight = (ImageView) mView.findViewById(R.id.img_right_search);
        txtLeft = (TextView) mView.findViewById(R.id.txt_left_search);
        txtRight = (TextView) mView.findViewById(R.id.txt_right_search);
        editInput = (EditText) mView.findViewById(R.id.edit_input_search);
        txtCancel = (TextView) mView.findViewById(R.id.txt_cancel_search);
        txtSearch = (TextView) mView.findViewById(R.id.txt_search);
        editInput.setHint("请输入活动关键词");
        // INVISIBLE keeps the left part's space in the bar while hiding it.
        linLeft.setVisibility(View.INVISIBLE);
        txtSearch.setVisibility(View.VISIBLE);
        txtCancel.setOnClickListener(this);
        txtSearch.setOnClickListener(this);
        //筛选区域
        linTypeTime = (LinearLayout) mView.findViewById(R.id.lin_info_type_time);
        linTypeArea = (LinearLayout) mView.findViewById(R.id.lin_info_type_area);
        linTypeStatus = (LinearLayout) mView.findViewById(R.id.lin_info_type_status);
        imgTypeTime = (ImageView) mView.findViewById(R.id.image_info_type_time);
        imgTypeArea = (ImageView) mView.findViewById(R.id.image_info_type_area);
        imgTypeStatus = (ImageView) mView.findViewById(R.id.image_info_type_status);
        txtTypeTime = (TextView) mView.findViewById(R.id.txt_info_type_time);
        txtTypeArea = (TextView) mView.findViewById(R.id.txt_info_type_area);
        txtTypeStatus = (TextView) mView.findViewById(R.id.txt_info_type_status);
        linTypeTime.setOnClickListener(this);
        linTypeArea.setOnClickListener(this);
        linTypeStatus.setOnClickListener(this);
        //信息列表
        mXListView=(XListView)mView.findViewById(R.id.listview_fragment_info_list);
        // Both gestures are enabled, so pulling down calls onRefresh and pulling up calls
        // onLoadMore on this fragment.
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setXListViewListener(this);
        mCompetitionAdapter = new CompetitionAdapter(getActivity());
        // The list is created here, not at declaration, so it exists only after initView has run.
        mDatas=new ArrayList<>();
        mXListView.setAdapter(mCompetitionAdapter);
        mWindowWidth = getResources().getDisplayMetrics().widthPixels;
        // Created once and reused; popPosition replaces its content view on every call.
        showPopWindow=new BubblePopupWindow(getActivity());
        editInput.addTextChangedListener(watcher);
    }

    /**
     * Only afterTextChanged acts: the cancel button is shown while the box holds any text and
     * removed with GONE when it is empty.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                txtCancel.setVisibility(View.GONE);
            } else {
                txtCancel.setVisibility(View.VISIBLE);
            }
        }
    };


    //查询活动列表
    void getCompetitionData() {
        // Shows a loading dialog and queues one asynchronous page request; both callbacks hide the
        // dialog again.
        startProgressDialog("加载中...");
        // mInfoStatus 2 sends "0" and 3 sends "1"; any other value, including the default 1, sends
        // "" so no status filter applies.
        String status="";
        if (mInfoStatus==2){
            status="0";
        }else if (mInfoStatus==3){
            status="1";
        }
        // The join mapping runs the other way: 2 sends "1", 3 sends "0", and anything else sends
        // "".
        String join="";
        if (mInfoJoin==2){
            join="1";
        }else if (mInfoJoin==3){
            join="0";
        }
        VitaInterface apiService = RestClientNew.getApi();
        // Arguments are keyword, offset, row count, a fixed "1", status, join, city and date. For
        // example, page 2 with city 0 sends offset 20, rows 10 and city "".
        Call<EntityList<Competition>> call = apiService.getCompetitionList(mKey,mPageIndex * mRows, mRows,"1",status,join,(mCitySelectId==0)?"":mCitySelectId+"",mDate);
        call.enqueue(new Callback<EntityList<Competition>>() {
            @Override
            public void onResponse(Call<EntityList<Competition>> call, Response<EntityList<Competition>> response) {
                stopProgressDialog();
                // A null body covers error responses, and in that case nothing is added to the
                // list.
                if (response.body() != null) {
                    mDatas.addAll(response.body().getList());
                    mCompetitionAdapter.setDatas(mDatas,mKey);
                    // The first page scrolls to the top, and later pages scroll to the first new
                    // row. For example, 20 rows after adding 10 selects position 10.
                    if (mPageIndex == 0) {
                        mXListView.setSelection(0);
                    } else {
                        mXListView.setSelection((mDatas.size() - response.body().getList().size()));
                    }
                } else {
                    // A page that failed is asked for again by the next load-more.
                    if (mPageIndex > 0) mPageIndex--;
                    // Only a 400 reads the error body and shows its message. Other codes go to
                    // handleError with an empty body, and its result is not used.
                    if (response.code() == 400) {
                        String errorBody = "";
                        // If reading the body throws, errorBody stays "" and handleError still
                        // runs.
                        try {
                            errorBody = response.errorBody().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RestResult result = RestClientNew.handleError(response.code(), errorBody);
                        showToast(result.getMessage());
                    } else {
                        RestClientNew.handleError(response.code(), "");
                    }
                }
            }
            @Override
            public void onFailure(Call<EntityList<Competition>> call, Throwable t) {
                // On failure the dialog is hidden, the list keeps what it already had and the page
                // steps back.
                stopProgressDialog();
                if (mPageIndex > 0) mPageIndex--;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each filter tab first resets all arrows with initTabType and then points its own arrow
        // up.
        switch (v.getId()) {
            case R.id.lin_info_type_time://时间：0=全部;1=本周;2=本月;3=自定义
                initTabType();
                imgTypeTime.setImageDrawable(getResources().getDrawable(R.drawable.up));
                // A new menu is built on every tap and given the current mDateType; each choice
                // sets mDate and the tab label, then reloads from page 0.
                bottomDateMenu= new BottomDateMenu("", mDateType, getActivity(), new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.txt_dialog_bottom_date_all://全部
                                // An empty date sends no date filter.
                                mDate="";
                                mDateType=0;
                                txtTypeTime.setText("全部时间");
                                onRefresh();
                                break;
                            case R.id.txt_dialog_bottom_date_week://本周
                                // The week range is the start and end dates from CommonUtils,
                                // joined with the 至 separator that every range here uses.
                                mDate=CommonUtils.getMondayOfThisWeek()+"至"+CommonUtils.getSundayOfThisWeek();
                                mDateType=1;
                                txtTypeTime.setText("本周");
                                onRefresh();
                                break;
                            case R.id.txt_dialog_bottom_date_month://本月
                                mDate=CommonUtils.getFristDateOfMonth()+"至"+CommonUtils.getLastDateOfMonth();
                                mDateType=2;
                                txtTypeTime.setText("本月");
                                onRefresh();
                                break;
                            default:
                                break;
                        }
                    }
                }, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Items without a tag are ignored. For a tag d, the range covers the whole
                        // day, from "d 00:00:00" to "d 23:59:59", and the label shows d.
                        if (view.getTag() != null) {
                            mDateType=3;
                            mDate=view.getTag().toString()+" 00:00:00至"+view.getTag().toString()+" 23:59:59";
                            txtTypeTime.setText(view.getTag().toString());
                            System.out.println(mDate);
                            onRefresh();
                        }
                    }
                });
                bottomDateMenu.show();
                break;
            case R.id.lin_info_type_area:
                initTabType();
                imgTypeArea.setImageDrawable(getResources().getDrawable(R.drawable.up));
                popPosition(2);
                break;
            case R.id.lin_info_type_status:
                initTabType();
                imgTypeStatus.setImageDrawable(getResources().getDrawable(R.drawable.up));
                popPosition(3);
                break;
            case R.id.txt_cancel_search://清除查询内容
                // Clears the keyword and the list, empties the box (which hides this button
                // through the watcher), and reloads page 0 with the other filters kept. Unlike
                // onRefresh, it does not set the adapter again or call onLoad.
                mKey="";
                mPageIndex = 0;
                mDatas.clear();
                mCompetitionAdapter.setDatas(mDatas,mKey);
                editInput.setText("");
                getCompetitionData();
                break;
            case R.id.txt_search://查询内容
                // The trimmed text becomes the keyword; time, area and status filters stay as they
                // are.
                mKey=editInput.getText().toString().trim();
                mPageIndex = 0;
                mDatas.clear();
                mCompetitionAdapter.setDatas(mDatas,mKey);
                getCompetitionData();
                break;
            default:
                break;
        }
    }

    void initTabType(){
        // Puts all three tab arrows in the down state so that only the tab just tapped shows up.
        imgTypeTime.setImageDrawable(getResources().getDrawable(R.drawable.down));
        imgTypeArea.setImageDrawable(getResources().getDrawable(R.drawable.down));
        imgTypeStatus.setImageDrawable(getResources().getDrawable(R.drawable.down));
    }

    /**
     * type ：1-时间，2-区域，3-状态
     */
    public void popPosition(int type){
        // Rebuilds the bubble content with all three sections hidden, then acts by type: 1 shows
        // the date section in the bubble under the time tab, 2 starts CityActivity, and 3 opens
        // BottomRightMenu. Any other type only sets the bubble content, and any exception is
        // caught and printed.
        try {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_info_type, null);
            LinearLayout linSelectDate=(LinearLayout) view.findViewById(R.id.lin_select_info_type_date);
            LinearLayout linSelectArea=(LinearLayout) view.findViewById(R.id.lin_select_info_type_area);
            LinearLayout linSelectStatus=(LinearLayout) view.findViewById(R.id.lin_select_info_type_status);
            linSelectDate.setVisibility(View.GONE);
            linSelectArea.setVisibility(View.GONE);
            linSelectStatus.setVisibility(View.GONE);
            // Content and full screen width are set for every type, although only type 1 shows the
            // bubble.
            showPopWindow.setBubbleView(view);
            showPopWindow.setWidth(mWindowWidth);
            switch(type){
                case 1:
                    linSelectDate.setVisibility(View.VISIBLE);
                    showPopWindow.show(linTypeTime, Gravity.BOTTOM,0);
                    break;
                case 2:
                    Intent intent = new Intent(getActivity(), CityActivity.class);
                    intent.putExtra("activity","infofragment");
                    // The current city id and list index go along, and the result comes back to
                    // onActivityResult under request code 1.
                    intent.putExtra("selectid",mCitySelectId);
                    intent.putExtra("index",mSelectIndex);
                    startActivityForResult(intent,1);
                    break;
                case 3://状态
                    menuWindow = new BottomRightMenu(mInfoStatus,mInfoJoin,getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK button's tag holds "status,join". For example, "2,3" sets
                            // mInfoStatus 2 and mInfoJoin 3, which the request sends as status "0"
                            // and join "0". Clicks on other views are ignored.
                            if (v.getId()==R.id.item_rightmenu_ok){//点击确定
                                String selected=v.getTag().toString();
                                // An empty tag keeps the previous values, but the list is still
                                // refreshed.
                                if (selected!=null&&selected.length()>0){
                                    String[] selectArray = selected.split(",");
                                    mInfoStatus = Integer.parseInt(selectArray[0]);
                                    mInfoJoin = Integer.parseInt(selectArray[1]);
                                }
                                onRefresh();
                            }
                        }
                    });
                    menuWindow.show();
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data leave the area filter unchanged.
        if(data!= null){
            if (requestCode==1){
                mSelectIndex = data.getIntExtra("index",0);
                String cityName = data.getStringExtra("cityname");
                // A missing city id reads as 0, which clears the city filter.
                mCitySelectId =data.getLongExtra("cityid", 0);
                // Names shorter than two characters show the default area label instead.
                txtTypeArea.setText((cityName.length()<2)?"地区":cityName);
                onRefresh();
            }
        }
    }

    /**
     * 状态点击样式
     *
     * @param state:当前状态
     * @param t1:第一个状态
     * @param t2:第二个状态
     * @param t3:第三个状态
     */
    void txtStatusState(int state, TextView t1, TextView t2, TextView t3) {
        // Resets all three views to the plain frame, black text and no bold. For state 1 to 3 it
        // then gives that one view the main-colour frame, white text and fake bold; any other
        // state leaves all three plain.
        TextPaint tp1 = t1.getPaint();
        TextPaint tp2 = t2.getPaint();
        TextPaint tp3 = t3.getPaint();
        //默认样式
        tp1.setFakeBoldText(false);
        tp2.setFakeBoldText(false);
        tp3.setFakeBoldText(false);
        t1.setBackground(getResources().getDrawable(R.drawable.frame_color));
        t2.setBackground(getResources().getDrawable(R.drawable.frame_color));
        t3.setBackground(getResources().getDrawable(R.drawable.frame_color));
        t1.setTextColor(getResources().getColor(R.color.black));
        t2.setTextColor(getResources().getColor(R.color.black));
        t3.setTextColor(getResources().getColor(R.color.black));
        //判断并设置选中样式
        switch (state) {
            case 1:
                t1.setBackground(getResources().getDrawable(R.drawable.frame_main_color));
                tp1.setFakeBoldText(true);
                t1.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                t2.setBackground(getResources().getDrawable(R.drawable.frame_main_color));
                tp2.setFakeBoldText(true);
                t2.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                t3.setBackground(getResources().getDrawable(R.drawable.frame_main_color));
                tp3.setFakeBoldText(true);
                t3.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Stops both list indicators and stamps the header with the current time as yyyy-MM-dd
        // HH:mm:ss. Both callers run this right after queuing the request, so the indicators stop
        // before the response arrives.
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = simpledateformat.format(date);
        mXListView.setRefreshTime(time);
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0 with an empty list while keeping every filter and the keyword, then
        // requests the first page.
        mPageIndex = 0;
        mDatas.clear();
        mCompetitionAdapter.setDatas(mDatas,mKey);
        mXListView.setAdapter(mCompetitionAdapter);
        getCompetitionData();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The page index is raised before the request so that the offset points at the next page;
        // a failed request lowers it again.
        mPageIndex++;
        getCompetitionData();
        onLoad();
    }
}
