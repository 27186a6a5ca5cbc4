/*
 * Shows the signed-in user's favourites on two tabs: a paged list of favourite courses, and counts
 * of favourite questions per type. onCreate calls init to bind the views, listeners, adapters and
 * empty lists, then calls selectTab for the tab held in the static mTabNum. selectTab shows that
 * tab's panel and starts the matching Retrofit request, whose callback fills the adapter or the
 * count badges. Tab clicks go through onRefresh, which resets paging and clears the list before
 * reselecting. onLoadMore advances mPageIndex so the course request asks for the next offset.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.CourseAdapter;
import com.galvedex.yxgj.activity.adapter.ErrorQuestionAdapter;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.KeyValue;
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

public class FavRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	protected static final String TAG = "FavRecordActivity";

	private XListView mXListView;

	private CourseAdapter mCourseAdapter;
	private List<Course> mCourseDatas;
	private ErrorQuestionAdapter mErrorQuestionAdapter;
	private List<Question> mQuestionDatas;
	private LinearLayout linRight, linLeft, tabCourse, tabError;
	private View viewCourseLine, viewErrorLine;
	private ImageView imgLeft, imgRight;
	private TextView txtLeft, txtRight, txtTitle, txtTabCourse, txtTabError, txtType12, txtType3, txtType4, txtType5;
	private boolean mViewTab = true;
	private ScrollView scrollView;
	private LinearLayout linType12, linType3, linType4, linType5;
	/**
	 * Static, so the chosen tab outlives this activity instance: reopening the screen in the same
	 * process starts on the last tab picked.
	 */
	private static int mTabNum;

	private String mBankId;
	private String mBankTitle;
	private long mUserid;
	/**
	 * Zero-based page number; the course request turns it into an offset of mRows times this
	 * value, and failures or offline load-more step it back.
	 */
	private int mPageIndex = 0;
	/**
	 * Page size, sent as the item count of each course request.
	 */
	private int mRows = 10;

	/**
	 * init must run before selectTab because selectTab uses the views, adapters and lists that
	 * init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favrecord);
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.myBarColor),false);
		init();
		selectTab(mTabNum);
	}

	/**
	 * Resets both tab headers to the unselected colour and hides both panels first, so only the
	 * chosen tab's underline, colour and panel end up visible. Tab 0 shows the list and fetches a
	 * course page; tab 1 shows the scroll view of type counts; any other number leaves everything
	 * hidden. Offline, no request is made and a toast is shown instead.
	 */
	void selectTab(int num) {
		viewCourseLine.setVisibility(View.INVISIBLE);
		viewErrorLine.setVisibility(View.INVISIBLE);
		txtTabCourse.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabError.setTextColor(getResources().getColor(R.color.tab_select_color));
		scrollView.setVisibility(View.GONE);
		mXListView.setVisibility(View.GONE);
		switch (num) {
		case 0:
			viewCourseLine.setVisibility(View.VISIBLE);
			mXListView.setVisibility(View.VISIBLE);
			txtTabCourse.setTextColor(getResources().getColor(R.color.main_tab));
			if (myApp.initNetState()) {
				getCourseData();
				mXListView.setAdapter(mCourseAdapter);
			} else {
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}

			break;
		case 1:
			viewErrorLine.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			txtTabError.setTextColor(getResources().getColor(R.color.main_tab));
			if (myApp.initNetState()) {
				getQuestionReportData();
				// The list stays hidden on this tab; only the scroll view of counts is visible.
				mXListView.setAdapter(mErrorQuestionAdapter);
			} else {
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}

			break;
		default:
			break;
		}
	}

	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		viewCourseLine = findViewById(R.id.viewline_course_favrecord);
		viewErrorLine = findViewById(R.id.viewline_error_favrecord);
		txtTabCourse = (TextView) findViewById(R.id.txt_favrecord_tab_course);
		txtTabError = (TextView) findViewById(R.id.txt_favrecord_tab_error);
		tabCourse = (LinearLayout) findViewById(R.id.lin_course_favrecord);
		tabError = (LinearLayout) findViewById(R.id.lin_error_favrecord);
		scrollView = (ScrollView) findViewById(R.id.scrollview_favrecord_list);

		mXListView = (XListView) findViewById(R.id.listview_favrecord_list);

		linType12 = (LinearLayout) findViewById(R.id.lin_favbank_type_1_2);
		linType3 = (LinearLayout) findViewById(R.id.lin_favbank_type_3);
		linType4 = (LinearLayout) findViewById(R.id.lin_favbank_type_4);
		linType5 = (LinearLayout) findViewById(R.id.lin_favbank_type_5);
		txtType12 = (TextView) findViewById(R.id.txt_favbank_type_1_2);
		txtType3 = (TextView) findViewById(R.id.txt_favbank_type_3);
		txtType4 = (TextView) findViewById(R.id.txt_favbank_type_4);
		txtType5 = (TextView) findViewById(R.id.txt_favbank_type_5);

		// Both panels start hidden; selectTab decides which one appears.
		scrollView.setVisibility(View.GONE);
		mXListView.setVisibility(View.GONE);
		mUserid = myApp.getmUserId();
		// Only load-more is enabled, so the list calls onLoadMore at its end; with pull-to-refresh
		// off, onRefresh is reached here through the tab clicks.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setXListViewListener(this);

		mCourseAdapter = new CourseAdapter(this, 0);
		mErrorQuestionAdapter = new ErrorQuestionAdapter(this);
		mCourseDatas = new ArrayList<Course>();
		mQuestionDatas = new ArrayList<Question>();

		txtTitle.setText("我的收藏");
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_white);

		linLeft.setOnClickListener(this);
		tabCourse.setOnClickListener(this);
		tabError.setOnClickListener(this);
		linType12.setOnClickListener(this);
		linType3.setOnClickListener(this);
		linType4.setOnClickListener(this);
		linType5.setOnClickListener(this);

	}

	/**
	 * Requests one page of favourite courses and appends it to mCourseDatas; it never clears the
	 * list itself, so onRefresh must clear it before page 0 is loaded again.
	 */
	void getCourseData() {
		startProgressDialog();
		VitaInterface api = RestClientNew.getApi();
		// Offset and count: with mRows 10 and mPageIndex 2 this asks for 10 items starting at 20.
		Call<EntityList<Course>> data = api.getCourseMyFav(mRows*mPageIndex,mRows);
		data.enqueue(new Callback<EntityList<Course>>() {
			@Override
			public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
				stopProgressDialog();
				if (response.body()!=null ) {
					//    执行成功
					mCourseDatas.addAll(response.body().getList());
					mCourseAdapter.setDatas(mCourseDatas, "");
					// Page 0 jumps to the top; later pages select the first newly added row.
					// Example: 20 rows held, 10 arrive, the list now holds 30 and selection goes
					// to 30 - 10 = 20.
					if (mPageIndex == 0) {
						mXListView.setSelection(0);
					} else {
						mXListView.setSelection(mCourseDatas.size() - response.body().getList().size());
					}
				}else if(response.code() == 400){
					//   返回报错提示
					String s = "";
					try {
						// A 400 response carries its reason in the error body; if reading it
						// throws, the empty string is passed on instead.
						s = response.errorBody().string();
					}catch (Exception e){
						e.printStackTrace();
					}
					RestResult result = RestClientNew.handleError(response.code(), s );
					showToast(getApplicationContext(), result.getMessage());
				}else{
					// 抛出执行错误提示，如：登陆失效
					RestResult result = RestClientNew.handleError(response.code(), "");
					// Any other status without a body, such as an expired login, goes to
					// logoutMessage with the handled message rather than a plain toast.
					logoutMessage(FavRecordActivity.this, result.getMessage(), number_1);
				}
			}

			@Override
			public void onFailure(Call<EntityList<Course>> call, Throwable t) {
				// A network failure closes the dialog and says so; the next load asks for the page
				// that failed.
				stopProgressDialog();
				if (mPageIndex > 0) mPageIndex--;
				showToast(getApplicationContext(), "服务器请求失败");
			}


		});
	}

	/**
	 * Fetches how many favourite questions exist per type and shows each count as a badge on its
	 * row; it takes no page, and each successful response rewrites all four badges.
	 */
	void getQuestionReportData() {

		startProgressDialog();
		VitaInterface api = RestClientNew.getApi();
		Call<List<KeyValue>> data = api.getQuestionFavReportList();
		data.enqueue(new Callback<List<KeyValue>>() {
			@Override
			public void onResponse(Call<List<KeyValue>> call, Response<List<KeyValue>> response) {
				stopProgressDialog();
				if (response.body()!=null ) {
					//    执行成功
					int type1 = 0,type2 = 0,type12 = 0,type3 = 0,type4 = 0,type5 = 0;
					// 类型1和类型2不再区分，两者相加作为显示数字
					for (KeyValue keyValue : response.body()) {
						// Keys are type numbers as strings; unknown keys are ignored and a
						// repeated key keeps the last value seen.
						if ("1".equals(keyValue.getKey())) {
							type1 = Integer.parseInt(keyValue.getValue());
						} else if ("2".equals(keyValue.getKey())) {
							type2 = Integer.parseInt(keyValue.getValue());
						} else if ("3".equals(keyValue.getKey())) {
							type3 = Integer.parseInt(keyValue.getValue());
						} else if ("4".equals(keyValue.getKey())) {
							type4 = Integer.parseInt(keyValue.getValue());
						}
						if ("5".equals(keyValue.getKey())) {
							type5 = Integer.parseInt(keyValue.getValue());
						}
					}
					// Example: key 1 with 3 and key 2 with 4 give a badge of 7 on the shared row.
					type12 = type1+type2;
					// A count of zero, or a type missing from the response, clears and hides its
					// badge rather than showing 0.
					if (type12 > 0) {
						txtType12.setText(type12 + "");
						txtType12.setVisibility(View.VISIBLE);
					} else {
						txtType12.setText("");
						txtType12.setVisibility(View.GONE);
					}

					if (type3 > 0) {
						txtType3.setText(type3 + "");
						txtType3.setVisibility(View.VISIBLE);
					} else {
						txtType3.setText("");
						txtType3.setVisibility(View.GONE);
					}
					if (type4 > 0) {
						txtType4.setText(type4 + "");
						txtType4.setVisibility(View.VISIBLE);
					} else {
						txtType4.setText("");
						txtType4.setVisibility(View.GONE);
					}
					if (type5 > 0) {
						txtType5.setText(type5 + "");
						txtType5.setVisibility(View.VISIBLE);
					} else {
						txtType5.setText("");
						txtType5.setVisibility(View.GONE);
					}
					
				}else if(response.code() == 400){
					//   返回报错提示
					String s = "";
					try {
						s = response.errorBody().string();
					}catch (Exception e){
						e.printStackTrace();
					}
					RestResult result = RestClientNew.handleError(response.code(), s );
					showToast(getApplicationContext(), result.getMessage());
				}else{
					// 抛出执行错误提示，如：登陆失效
					RestResult result = RestClientNew.handleError(response.code(), "");
					logoutMessage(FavRecordActivity.this, result.getMessage(), number_1);
				}
				
			}

			@Override
			public void onFailure(Call<List<KeyValue>> call, Throwable t) {
				// Unlike the course request, a failure here only closes the dialog; the badges
				// keep their previous values and no message is shown.
				stopProgressDialog();
			}


		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		case R.id.lin_course_favrecord:
			// Storing the tab in the static field before onRefresh makes onRefresh reset the right
			// list and reselect this tab.
			mTabNum = 0;
			onRefresh();
			break;
		case R.id.lin_error_favrecord:
			mTabNum = 1;
			onRefresh();
			break;
		case R.id.lin_favbank_type_1_2:
			// The combined row for types 1 and 2 opens the question screen with bank type 1.
			startactivity(1);
			break;
		case R.id.lin_favbank_type_3:
			startactivity(3);
			break;
		case R.id.lin_favbank_type_4:
			startactivity(4);
			break;
		case R.id.lin_favbank_type_5:
			startactivity(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens QuestionBankFavActivity with the chosen type under the "banktype" extra.
	 */
	void startactivity(int bankType) {
		Intent i = new Intent(FavRecordActivity.this, QuestionBankFavActivity.class);
		i.putExtra("banktype", bankType);
		startActivity(i);
	}

	/**
	 * Stops the list's refresh and load-more indicators and stamps the current time. It is called
	 * right after the request is sent, so the indicators stop before the response arrives.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = df.format(new Date(System.currentTimeMillis()));
		mXListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Starts again from the first page and empties the current tab's list, so the fresh page 0
		// is not appended to old rows.
		mPageIndex = 0;
		switch (mTabNum) {
		case 0:
			mCourseDatas.clear();
			mCourseAdapter.setDatas(mCourseDatas, "");
			mXListView.setAdapter(mCourseAdapter);
			break;
		case 1:
			mQuestionDatas.clear();
			mErrorQuestionAdapter.setDatas(mQuestionDatas, "");
			mXListView.setAdapter(mErrorQuestionAdapter);
			break;
		default:
			break;
		}
		// selectTab sends the request for page 0 of the tab now stored in mTabNum.
		selectTab(mTabNum);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page. selectTab then fetches that page and appends it to the list;
		// offline it fetches nothing, so the page goes back.
		mPageIndex++;
		selectTab(mTabNum);
		if (!myApp.initNetState()) mPageIndex--;
		onLoad();
	}

}
