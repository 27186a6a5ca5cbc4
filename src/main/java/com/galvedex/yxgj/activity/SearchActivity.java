/*
 * Runs a keyword search over three kinds of content (courses, bank questions and competitions),
 * shown under tabs in one paged, pull-up-to-load list. A tab click, the search button or the
 * cancel button resets the page counter, empties the current tab's list and goes through
 * selectTab. selectTab reads the keyword, marks the tab and starts the matching Retrofit request,
 * and pulling up for more raises the page counter and calls selectTab again. Each tab has its own
 * list that its response callback appends to, while the page counter, keyword and selected tab
 * number are shared by all three. Callbacks for a tab that is no longer selected are ignored.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.BankQuestionAdapter;
import com.galvedex.yxgj.activity.adapter.CompetitionAdapter;
import com.galvedex.yxgj.activity.adapter.CourseAdapter;
import com.galvedex.yxgj.activity.entity.Competition;
import com.galvedex.yxgj.activity.entity.Course;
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

/**
 * The activity is its own click listener for the tabs, the cancel and search buttons and the left
 * header area, and its own listener for the list's refresh and load-more callbacks.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	protected static final String TAG = "SearchActivity";

	private Intent mIntent;

	private LinearLayout linLeft, linRight;
	private TextView txtLeft, txtRight, txtTabCourse, txtTabBank, txtTabInfo, txtResultCount, txtSearchBankTitle;
	private ImageView imgLeft, imgRight;
	private EditText editInput;
	private TextView txtCancel, txtTitle, txtSearch;
	private LinearLayout tabCourse, tabBank, tabCompetition, linSearchTab;
	private View viewCourseLine, viewBankLine, viewCompetitionLine;
	private XListView mXListView;

	private CourseAdapter mCourseAdapter;
	private BankQuestionAdapter mBankQuestionAdapter;
	private CompetitionAdapter mCompetitionAdapter;

	private long mUserid;

	/**
	 * mPageIndex counts pages from 0 and mRows is the page size, so a request skips mPageIndex *
	 * mRows rows: page 2 asks for 10 rows starting at offset 20.
	 */
	private int mPageIndex = 0, mRows = 10;

	private List<Question> mQuestionDatas;
	private List<Course> mCourseDatas;
	private List<Competition> mDatas;
	
	/**
	 * Keyword sent with every request; it only changes when a request starts from page 0, so all
	 * pages of one list share it.
	 */
	private String mKey = "";
	
	/**
	 * mBankId is passed only with question searches; it and mBankTitle come from the launching
	 * intent and are null when those extras are absent.
	 */
	private String mBankId;
	private String mBankTitle;
	/**
	 * False when the screen is opened for a single bank: the tab bar is hidden, the bank title is
	 * shown and the question tab is forced.
	 */
	private boolean mViewTab = true;
	/**
	 * Static, so the selected tab is shared by every instance in the process, and a screen opened
	 * with tabs visible starts on the tab used last.
	 */
	private static int mTabNum = 0; //tab选择序号  0课程、1题库、2赛事

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		//改变状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.myBarColor), false);

		mIntent = getIntent();
		
		init();
		
		// init must run first, because selectTab uses the views and adapters it creates and init
		// may switch mTabNum to the question tab.
		selectTab(mTabNum);
		
	}

	/**
	 * Every indicator line is hidden and every label reset before the chosen one is highlighted,
	 * so only one tab looks active. An index outside 0 to 2 leaves all of them unselected and
	 * loads nothing.
	 */
	void selectTab(int index) {
		viewCourseLine.setVisibility(View.INVISIBLE);
		viewBankLine.setVisibility(View.INVISIBLE);
		viewCompetitionLine.setVisibility(View.INVISIBLE);
		txtTabCourse.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabBank.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabInfo.setTextColor(getResources().getColor(R.color.tab_select_color));
		// The keyword is read from the input when a search starts from the first page; a further
		// page keeps the keyword of the rows it is added to.
		if (mPageIndex == 0) {
			mKey = editInput.getText().toString().trim();
		}
		
		switch (index) {
		case 0:
			viewCourseLine.setVisibility(View.VISIBLE);
			txtTabCourse.setTextColor(getResources().getColor(R.color.main_tab));
			editInput.setHint("请输入课程关键字");
			// Offline, no request is made and the adapter is not swapped; only a toast is shown.
			if (myApp.initNetState()) {
				getCourseData();
				mXListView.setAdapter(mCourseAdapter);
			} else {
				showToast(SearchActivity.this, getStringFromSrc(R.string.net_is_not_visiable));
			}
			break;
		case 1:
			viewBankLine.setVisibility(View.VISIBLE);
			txtTabBank.setTextColor(getResources().getColor(R.color.main_tab));
			editInput.setHint("请输入题库关键字");
			if (myApp.initNetState()) {
				getBankData();
				mXListView.setAdapter(mBankQuestionAdapter);
			} else {
				showToast(SearchActivity.this, getStringFromSrc(R.string.net_is_not_visiable));
			}
			break;
		case 2:
			viewCompetitionLine.setVisibility(View.VISIBLE);
			txtTabInfo.setTextColor(getResources().getColor(R.color.main_tab));
			editInput.setHint("请输入活动关键字");
			if (myApp.initNetState()) {
				getCompetitionData();
				mXListView.setAdapter(mCompetitionAdapter);
			} else {
				showToast(SearchActivity.this, getStringFromSrc(R.string.net_is_not_visiable));
			}
			break;
		default:
			break;
		}

	}

	private void init() {

		linRight = (LinearLayout) findViewById(R.id.lin_right_search);
		linLeft = (LinearLayout) findViewById(R.id.lin_left_search);
		imgLeft = (ImageView) findViewById(R.id.img_left_search);
		imgRight = (ImageView) findViewById(R.id.img_right_search);
		txtLeft = (TextView) findViewById(R.id.txt_left_search);
		txtRight = (TextView) findViewById(R.id.txt_right_search);
		editInput = (EditText) findViewById(R.id.edit_input_search);
		txtCancel = (TextView) findViewById(R.id.txt_cancel_search);
		txtSearch = (TextView) findViewById(R.id.txt_search);

		tabCourse = (LinearLayout) findViewById(R.id.lin_course_search);
		tabBank = (LinearLayout) findViewById(R.id.lin_bank_search);
		tabCompetition = (LinearLayout) findViewById(R.id.lin_competition_search);
		
		viewCourseLine = findViewById(R.id.viewline_course_search);
		viewBankLine = findViewById(R.id.viewline_bank_search);
		viewCompetitionLine = findViewById(R.id.viewline_competition_search);

		//中间显示 50个相关内容
		txtResultCount = (TextView) findViewById(R.id.txt_search_resultcount);
		
		txtTabCourse = (TextView) findViewById(R.id.txt_search_tab_course);
		txtTabBank = (TextView) findViewById(R.id.txt_search_tab_bank);
		txtTabInfo = (TextView) findViewById(R.id.txt_search_tab_info);

		linSearchTab = (LinearLayout) findViewById(R.id.lin_search_tab);
		txtSearchBankTitle = (TextView) findViewById(R.id.txt_search_bank_title);
		
		mUserid = myApp.getmUserId();

		mXListView = (XListView) findViewById(R.id.listview_search_list);
		// Only pull-up loading is enabled, which drives onLoadMore through the listener set below.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false); // 不使用下拉刷新
		mXListView.setXListViewListener(this);
		
		mCourseAdapter = new CourseAdapter(this,0);
		mBankQuestionAdapter = new BankQuestionAdapter(this);
		mCompetitionAdapter = new CompetitionAdapter(this);
		
		// Each tab keeps its own result list. The callbacks append to these lists, and onRefresh
		// or the search button empties them.
		mDatas = new ArrayList<Competition>();
		mCourseDatas = new ArrayList<Course>();
		mQuestionDatas = new ArrayList<Question>();
		
		// Tab mode defaults to showing the tabs when the extra is missing.
		mViewTab = mIntent.getBooleanExtra("viewtable", true);
		mBankId = mIntent.getStringExtra("bankid");
		mBankTitle = mIntent.getStringExtra("banktitle");
		if (mViewTab) { //请选择搜索类型
			linSearchTab.setVisibility(View.VISIBLE);
			txtSearchBankTitle.setVisibility(View.GONE);
			txtSearchBankTitle.setText("");
		} else { //指定题库
			linSearchTab.setVisibility(View.GONE);
			txtSearchBankTitle.setVisibility(View.VISIBLE);
			txtSearchBankTitle.setText(mBankTitle);
			// Forces the question tab for single-bank mode; because mTabNum is static, this value
			// also remains for later screens.
			mTabNum = 1;
		}

		txtSearch.setVisibility(View.VISIBLE);
		linRight.setVisibility(View.GONE);
		linLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("取消");
		txtLeft.setVisibility(View.VISIBLE);
		
		
		tabCourse.setOnClickListener(this);
		tabBank.setOnClickListener(this);
		tabCompetition.setOnClickListener(this);
		linLeft.setOnClickListener(this);
		txtCancel.setOnClickListener(this);
		txtSearch.setOnClickListener(this);
		
		editInput.addTextChangedListener(watcher);

	}
	
	/**
	 * 获得课程列表
	 */
	void getCourseData() {
		startProgressDialog();
		VitaInterface service = RestClientNew.getApi();
		// Offset and limit come from the page: page 0 asks for offset 0 and page 1 for offset 10,
		// each with 10 rows. The other filters are passed as null.
		Call<EntityList<Course>> call = service.getCourseList(String.valueOf(mKey), mPageIndex * mRows, mRows, null,
				null ,null,null,null);
		call.enqueue(new Callback<EntityList<Course>>() {
			@Override
			public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
				stopProgressDialog();
				// The answer of a tab left meanwhile is dropped, so it can't take the shown tab's count.
				if (mTabNum != 0) return;
				if(response.body() != null) {
					// The count shown comes from getRowAmount of each response, not from the size
					// of the appended list.
					txtResultCount.setText(response.body().getRowAmount() + "个相关内容");
					mCourseDatas.addAll(response.body().getList());
					mCourseAdapter.setDatas(mCourseDatas,mKey);
					// A first page scrolls to the top, and a later page scrolls to its first new
					// row: with 30 rows after appending 10, the selection is 20.
					if (mPageIndex == 0) {
						mXListView.setSelection(0);
					} else {
						mXListView.setSelection(mCourseDatas.size() - response.body().getList().size());
					}
				} else {
					txtResultCount.setText("无相关内容");
					String errorString = "";
					RestResult result;
					// A null body covers failing statuses. A 400 reads the server's error text for
					// a toast, and a failed read leaves that text empty. Any other status goes to
					// logoutMessage with the message handleError builds from the code alone.
					if (response.code() == 400) {
						try {
							errorString = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						result = RestClientNew.handleError(response.code(), errorString);
						showToast(getApplicationContext(), result.getMessage());
					} else {
						result = RestClientNew.handleError(response.code(), "");
						logoutMessage(SearchActivity.this, result.getMessage(),number_1);
					}

				}
				
			}

			@Override
			public void onFailure(Call<EntityList<Course>> call, Throwable t) {
				// A transport failure dismisses the progress dialog; the list and the result count
				// keep their previous contents, and the next load asks for the page that failed.
				stopProgressDialog();
				if (mPageIndex > 0) mPageIndex--;
			}
		});

	}
	
	/**
	 * 获取题库试题
	 */
	void getBankData() {
		startProgressDialog();
		VitaInterface service = RestClientNew.getApi();
		// Same flow as getCourseData, but the request carries mBankId and the fixed value "bank",
		// and results go to the question list.
		Call<EntityList<Question>> call = service.getQuestionList(String.valueOf(mKey), mPageIndex * mRows, mRows, mBankId,
				"bank");
		call.enqueue(new Callback<EntityList<Question>>() {
			@Override
			public void onResponse(Call<EntityList<Question>> call, Response<EntityList<Question>> response) {
				stopProgressDialog();
				// The answer of a tab left meanwhile is dropped, so it can't take the shown tab's count.
				if (mTabNum != 1) return;
				if (response.body() != null) {
					
					txtResultCount.setText(response.body().getRowAmount() + "个相关内容");
					
					mQuestionDatas.addAll(response.body().getList());
					mBankQuestionAdapter.setDatas(mQuestionDatas,mKey);
					if (mPageIndex == 0) {
						mXListView.setSelection(0);
					} else {
						mXListView.setSelection(mQuestionDatas.size() - response.body().getList().size());
					}
				} else {
					txtResultCount.setText("无相关内容");
					String errorString = "";
					RestResult result;
					if (response.code() == 400) {
						try {
							errorString = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						result = RestClientNew.handleError(response.code(), errorString);
						showToast(getApplicationContext(), result.getMessage());
					} else {
						result = RestClientNew.handleError(response.code(), "");
						logoutMessage(SearchActivity.this, result.getMessage(),number_1);
					}

				}
			}

			@Override
			public void onFailure(Call<EntityList<Question>> call, Throwable t) {
				stopProgressDialog();
				// As with courses, a failure moves the page back so the next pull asks for the
				// same page again; page 0 stays at 0.
				if (mPageIndex > 0) mPageIndex--;
			}
		});

	}
	
	/**
	 * 获取赛事信息
	 */
	void getCompetitionData() {
		startProgressDialog();
		VitaInterface service = RestClientNew.getApi();
		Call<EntityList<Competition>> call = 
				service.getCompetitionList(String.valueOf(mKey), mPageIndex * mRows, mRows, "1","","","","");
		call.enqueue(new Callback<EntityList<Competition>>() {
			@Override
			public void onResponse(Call<EntityList<Competition>> call, Response<EntityList<Competition>> response) {
				stopProgressDialog();
				// The answer of a tab left meanwhile is dropped, so it can't take the shown tab's count.
				if (mTabNum != 2) return;
				if (response.body() != null) {
					
					txtResultCount.setText(response.body().getRowAmount() + "个相关内容");
					
					mDatas.addAll(response.body().getList());
					mCompetitionAdapter.setDatas(mDatas,mKey);
					if (mPageIndex == 0) {
						mXListView.setSelection(0);
					} else {
						mXListView.setSelection(mDatas.size() - response.body().getList().size());
					}

				} else {
					txtResultCount.setText("无相关内容");
					String errorString = "";
					RestResult result;
					if (response.code() == 400) {
						try {
							errorString = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						result = RestClientNew.handleError(response.code(), errorString);
						showToast(getApplicationContext(), result.getMessage());
					} else {
						result = RestClientNew.handleError(response.code(), "");
						logoutMessage(SearchActivity.this, result.getMessage(),number_1);
					}

				}

			}

			@Override
			public void onFailure(Call<EntityList<Competition>> call, Throwable t) {
				stopProgressDialog(); // 结束进度条
				// Rolls the page counter back as the other tabs do after a failed request.
				if (mPageIndex > 0) mPageIndex--;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left_search:
			finish();
			break;
		case R.id.txt_cancel_search:
			// Clearing the input also clears the keyword and reloads page 0 of the current tab
			// with an empty keyword.
			editInput.setText("");
			mKey = "";
			onRefresh();
			break;
		case R.id.txt_search:
			// Search restarts the current tab at page 0 with its list emptied, so selectTab reads
			// the keyword from the input again.
			switch (mTabNum) {
			case 0:
				mPageIndex = 0;
				mCourseDatas.clear();
				break;
			case 1:
				mPageIndex = 0;
				mQuestionDatas.clear();
				break;
			case 2:
				mPageIndex = 0;
				mDatas.clear();
				break;
			default:
				break;
			}
			selectTab(mTabNum);
			break;
		case R.id.lin_course_search:
			// A tab click only stores the new index; onRefresh then empties that tab's list and
			// reloads it from page 0 with the keyword now in the input.
			mTabNum = 0;
			onRefresh();
			break;
		case R.id.lin_bank_search:
			mTabNum = 1;
			onRefresh();
			break;
		case R.id.lin_competition_search:
			mTabNum = 2;
			onRefresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the cancel button only while the input holds text; an empty input hides it.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()<=0){
				txtCancel.setVisibility(View.GONE);
			}else{
				txtCancel.setVisibility(View.VISIBLE);
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date(System.currentTimeMillis()));
		mXListView.setRefreshTime(date);
	}

	
	@Override
	public void onRefresh() {
		// Resetting the page first makes selectTab read the keyword again and makes the response
		// callback scroll to the top.
		mPageIndex = 0;
		switch (mTabNum) {
		case 0:
			mCourseDatas.clear();
			// The emptied list is handed to the tab's adapter, and that adapter is put on the list
			// view before selectTab starts the fetch.
			mCourseAdapter.setDatas(mCourseDatas,mKey);
			mXListView.setAdapter(mCourseAdapter);
			break;
		case 1:
			mQuestionDatas.clear();
			mBankQuestionAdapter.setDatas(mQuestionDatas,mKey);
			mXListView.setAdapter(mBankQuestionAdapter);
			break;
		case 2:
			mDatas.clear();
			mCompetitionAdapter.setDatas(mDatas,mKey);
			mXListView.setAdapter(mCompetitionAdapter);
			break;

		default:
			break;
		}
		selectTab(mTabNum);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The next page is requested with the same keyword. The current list is not cleared, so
		// its rows are appended to it. Offline nothing is asked for, so the page goes back.
		mPageIndex++;
		// selectTab checks the network itself, so offline it only shows a toast and the line below
		// undoes the increment.
		selectTab(mTabNum);
		if (!myApp.initNetState()) mPageIndex--;
		onLoad();
	}
	
}
