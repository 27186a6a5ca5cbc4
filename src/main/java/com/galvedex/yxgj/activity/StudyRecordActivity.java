/*
 * Shows course records and wrong-question records as two paged lists that share one XListView and
 * are switched by two tabs. A tab click stores the tab in the static mTabNum and calls onRefresh,
 * which resets mPageIndex and clears that tab's list. selectTab then highlights the tab, attaches
 * its adapter and fetches page 0. Load-more raises mPageIndex and fetches the next mRows items,
 * which the callbacks append to mCourseDatas or mQuestionDatas. Because mTabNum is static, the
 * last chosen tab carries over to the next instance and onCreate opens it.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.CourseAdapter;
import com.galvedex.yxgj.activity.adapter.ErrorQuestionAdapter;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Question;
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
 * 我的学习记录
 */
public class StudyRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "StudyRecordActivity";
    private ImageView imgLeft;
    private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private LinearLayout linRight;
	private LinearLayout linLeft;
	
	
	private LinearLayout tabCourse;
	private View viewCourseLine;
	private TextView txtTabCourse;//课程记录
	private LinearLayout tabError;
	private View viewErrorLine;
	private TextView txtTabError;//错题记录
	
	
	
	private XListView mXListView;
	private CourseAdapter mCourseAdapter;
	private ErrorQuestionAdapter mErrorQuestionAdapter;
	
	private List<Course> mCourseDatas;
	private List<Question> mQuestionDatas;
	private String mBankTitle;
	private String mBankId;
	
	private long mUserid;


	/**
	 * Zero-based page shared by both tabs; the request offset is mPageIndex*mRows, so page 2 with
	 * 10 rows starts at offset 20.
	 */
	private int mPageIndex = 0;
    private int mRows = 10;
	
	private boolean mViewTab= true;//是否tab显示
	
	/**
	 * Static, so all instances share it and it keeps its value after the activity closes; it
	 * starts at 0.
	 */
	private static int mTabNum;//显示的是哪个tab 0为课程记录，1为错题记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studyrecord);
		/* 改变状态条颜色 */
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.myBarColor), false);
		init();
		
		selectTab(StudyRecordActivity.mTabNum);
	}
	
	/**
	 * Highlights tab index and requests the current page for it. Values other than 0 or 1 leave both
	 * tabs unhighlighted and load nothing. When offline, only a toast is shown and the adapter is
	 * not switched.
	 */
	void selectTab(int index){
		// Both tabs get the same reset color and hidden underline first; only the chosen one then
		// gets main_tab and its underline.
		viewCourseLine.setVisibility(View.INVISIBLE);
		viewErrorLine.setVisibility(View.INVISIBLE);

		txtTabCourse.setTextColor(this.getResources().getColor(R.color.tab_select_color));
		txtTabError.setTextColor(this.getResources().getColor(R.color.tab_select_color));
		switch(index){
			case 0://课程
				viewCourseLine.setVisibility(View.VISIBLE);
				txtTabCourse.setTextColor(this.getResources().getColor(R.color.main_tab));
				if (myApp.initNetState()) {
					getCourseData();
					// The fetch is asynchronous, so the adapter is attached at once with its
					// current rows and the new page appears when the callback appends it.
					mXListView.setAdapter(mCourseAdapter);
				}else{
					showToast(StudyRecordActivity.this, getStringFromSrc(R.string.net_is_not_visiable));
				}
				break;
			case 1://错题集
				viewErrorLine.setVisibility(View.VISIBLE);
				txtTabError.setTextColor(this.getResources().getColor(R.color.main_tab));
				if (myApp.initNetState()) {
					getErrorData();
					mXListView.setAdapter(mErrorQuestionAdapter);
					
				}else{
					showToast(StudyRecordActivity.this, getStringFromSrc(R.string.net_is_not_visiable));
				}
				break;
		}
	}
	
	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView)findViewById(R.id.img_left);
        imgRight = (ImageView)findViewById(R.id.img_right);
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		
		viewCourseLine = findViewById(R.id.viewline_course_studyrecord);
		viewErrorLine= findViewById(R.id.viewline_error_studyrecord);
		
		txtTabCourse = (TextView)findViewById(R.id.txt_studyrecord_tab_course);
		txtTabError = (TextView)findViewById(R.id.txt_studyrecord_tab_error);
		
		tabCourse= (LinearLayout)findViewById(R.id.lin_course_studyrecord);
		tabError= (LinearLayout)findViewById(R.id.lin_error_studyrecord);
		
		mUserid = myApp.getmUserId();
		mXListView = (XListView) findViewById(R.id.listview_studyrecord_list);
		// Load-more is on and pull-to-refresh is off, so onRefresh here is driven by the tab
		// clicks in onClick.
		mXListView.setPullLoadEnable(true);
   	 	mXListView.setPullRefreshEnable(false);
        mXListView.setXListViewListener(this);
		
		
		mCourseAdapter = new CourseAdapter(this,1);
		mErrorQuestionAdapter = new ErrorQuestionAdapter(this);
		
		

		mCourseDatas = new ArrayList<Course>();
		mQuestionDatas = new ArrayList<Question>();
		
		txtTitle.setText("学习记录");
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);

		linLeft.setOnClickListener(this);

		tabCourse.setOnClickListener(this);
		tabError.setOnClickListener(this);
		
	}
	
	/**
	 * Fetches page mPageIndex and appends it without clearing mCourseDatas, so a caller starting
	 * over must clear the list first, as onRefresh does. On page 0 the list scrolls to the top. On
	 * later pages it scrolls to the first new row: 20 existing rows plus 10 new ones give size 30,
	 * and 30-10 selects row 20. A 400 reply shows the server message, and other error codes go
	 * through logoutMessage.
	 */
	void getCourseData(){
		startProgressDialog();
		RestClientNew.getApi().getCourseMyRecord(mPageIndex*mRows, mRows, 0).enqueue(new Callback<EntityList<Course>>() {
		   @Override
		   public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
			   stopProgressDialog();
		       if(response.body()!=null){
		           mCourseDatas.addAll(response.body().getList()); 
		           mCourseAdapter.setDatas(mCourseDatas, "");
		           if(mPageIndex==0) mXListView.setSelection(0);
		           else mXListView.setSelection(mCourseDatas.size()-response.body().getList().size());
		        }else{
		        	String message = "";
		        	if(response.code()==400){
		        		try {
		                    message = response.errorBody().string();
		                } catch (Exception e) { e.printStackTrace();}
		        		RestResult restResult = RestClientNew.handleError(response.code(), message);
		        		showToast(getApplicationContext(), restResult.getMessage());
		        	}else{
		        		RestResult restResult = RestClientNew.handleError(response.code(), message);
	            		logoutMessage(StudyRecordActivity.this, restResult.getMessage(), BaseActivity.number_1);
		        	}
		        }
		   }
		   @Override
		   public void onFailure(Call<EntityList<Course>> call, Throwable t) {
			   stopProgressDialog();
			   // The page never drops below 0, and rows already loaded stay in the list.
			   if (mPageIndex > 0) mPageIndex--;
		   }
		});
	}
	
	/**
	 * Uses the same paging, scrolling and error handling as getCourseData, but for the
	 * wrong-question list and its adapter; this request takes only the offset and row count.
	 */
	void getErrorData(){
		startProgressDialog();
		RestClientNew.getApi().getErrorQuestionList(mPageIndex*mRows, mRows).enqueue(new Callback<EntityList<Question>>() {
		   @Override
		   public void onResponse(Call<EntityList<Question>> call, Response<EntityList<Question>> response) {
			   stopProgressDialog();
		       if(response.body()!=null){
		           mQuestionDatas.addAll(response.body().getList()); 
		            
		           mErrorQuestionAdapter.setDatas(mQuestionDatas, "");
		           if(mPageIndex==0) mXListView.setSelection(0);
		           else mXListView.setSelection(mQuestionDatas.size()-response.body().getList().size());
		        }else{
		        	String message = "";
		        	if(response.code()==400){
		        		try {
		                    message = response.errorBody().string();
		                } catch (Exception e) { e.printStackTrace();}
		        		RestResult restResult = RestClientNew.handleError(response.code(), message);
		        		showToast(getApplicationContext(), restResult.getMessage());
		        	}else{
		        		RestResult restResult = RestClientNew.handleError(response.code(), message);
	            		logoutMessage(StudyRecordActivity.this, restResult.getMessage(), BaseActivity.number_1);
		        	}
		        }
		   }
	
		   @Override
		   public void onFailure(Call<EntityList<Question>> call, Throwable t) {
			   stopProgressDialog();
			   if (mPageIndex > 0) mPageIndex--;
		   }
		});
	}

	@Override
	public void onClick(View v) {

		// Only the tab is recorded here. onRefresh then clears that tab's list and reloads its
		// first page, even if the tab was already selected.
		switch (v.getId()) {
		case R.id.lin_left:
			this.finish();
			break;
		case R.id.lin_course_studyrecord://课程
			StudyRecordActivity.mTabNum = 0;
			onRefresh();
			break;
		case R.id.lin_error_studyrecord://错题集
			StudyRecordActivity.mTabNum = 1;
			onRefresh();
			break;
		default:
			break;
		}
		
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String nowTime = format.format(new Date(System.currentTimeMillis()));
	    mXListView.setRefreshTime(nowTime);
	}

	@Override
	public void onRefresh() {
		mPageIndex = 0;
		switch(StudyRecordActivity.mTabNum){
			case 0://课程
				mCourseDatas.clear();
				mCourseAdapter.setDatas(mCourseDatas, "");
				mXListView.setAdapter(mCourseAdapter);
				break;
			case 1://错题集
				mQuestionDatas.clear();
				mErrorQuestionAdapter.setDatas(mQuestionDatas, "");
				mXListView.setAdapter(mErrorQuestionAdapter);
				break;
		}
		selectTab(StudyRecordActivity.mTabNum);
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// Advances one page. selectTab then fetches that page and appends it; offline it fetches
		// nothing, and a failed fetch goes back a page, so the next load asks for it again.
		mPageIndex +=1;
		selectTab(StudyRecordActivity.mTabNum);
		if (!myApp.initNetState()) mPageIndex -=1;
		onLoad();
	}
}
