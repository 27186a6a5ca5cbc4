/*
 * Shows a paged, searchable course list that the user narrows through three filter popups:
 * category with sub-category, access type (all, VIP or free), and newest versus hottest order. The
 * search and filter state lives in fields. Search, cancel and every popup choice set those fields,
 * then start a reload from page 0. getCourseData sends the keyword, row offset, page size and
 * filters to the REST API and appends each returned page to mCourseDatas. initView must run before
 * any other method, because all of them use the views, adapters and lists it creates.
 */
package com.galvedex.yxgj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.CategoryAdapter;
import com.galvedex.yxgj.activity.adapter.CourseAdapter;
import com.galvedex.yxgj.activity.entity.Category;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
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
 * The fragment is the click listener for the search, cancel and tab views, and it receives the
 * XListView's pull-to-refresh and load-more callbacks through onRefresh and onLoadMore.
 */
public class CourseFragment extends BaseFragment  implements View.OnClickListener,XListView.IXListViewListener{
	//顶布局  
	private ImageView imgLeft;	
	private TextView txtLeft;	
	private LinearLayout linLeft;		
	private LinearLayout  linRight;
	private LinearLayout  linType1;
	private	ImageView imgRight;	
	private	TextView	txtRight;	
	private	EditText	editInput;
	private	TextView txtCancel,txtSearch;
	private	TextView txtTitle;

	//列表布局
	private XListView mXListView;
	/**
	 * A single course adapter is kept for the fragment's life and is refilled from mCourseDatas
	 * after every change. The category adapter backs the popup's top-level category list.
	 */
	private CourseAdapter mCourseAdapter;	
	private CategoryAdapter mCategoryAdapter;
	/**
	 * mPageIndex is the zero-based page number, and the request offset is mPageIndex*mRows. For
	 * example, page 2 with 10 rows asks for rows starting at offset 20.
	 */
	private int mPageIndex=0;
	private int mRows=10;

	//分类列表
	private List<Category> mCategoryDatas;
	/**
	 * mCategoryDatas holds every category from the server. mCategorieList holds only those with
	 * olevel 0, and its indexes match the rows of categoryListView.
	 */
	private List<Category> mCategorieList;
	/**
	 * Holds every page loaded since the last reset, so load-more grows it and refresh, search and
	 * cancel clear it.
	 */
	private List<Course>	mCourseDatas;
	//弹出控件	
	private BubblePopupWindow showPopWindow;
	private ListView categoryListView;
	/**
	 * mSelectPosion is the index in mCategorieList of the highlighted category row, 0 until a row
	 * is chosen.
	 */
	int mSelectPosion;
	/**
	 * mWindowWidth is the popup width and the base for each popup's horizontal offset.
	 * mWindowHeight is the screen height minus 400 pixels, and it is used only as the height of
	 * the category popup.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	private TextView mTypeAll;
	private LinearLayout linTypeInfo;
	private TextView mTypeAll1;

	//Tab
	private	TextView txtType1;
	private	TextView txtType2;
	private TextView txtType3;
	private	ImageView imgType1;
	private	ImageView imgType2;
	private ImageView imgType3;
	//请求参数
	private String mCategory;
	private String mSmallCategory;
	/**
	 * null means no filter on this field. The access popup sets at most one of mFree and mGrade to
	 * 1.
	 */
	private Long mFree;
	private Long	mGrade;
	/**
	 * The code keeps one of mNew and mHot at 1 and the other null, and that pair decides the sort
	 * order sent with the request.
	 */
	private Long mNew=1l;
	private Long mHot;
	/**
	 * This is static, so its value is shared by every instance. Here it is read only in
	 * onCreateView to pick the starting sort order.
	 */
	public static boolean isnew=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  View view = inflater.inflate(R.layout.fragment_course, null);
		  initView(view);
		  // The sort fields and tab label are set before onRefresh, so the very first request
		  // already uses the chosen order.
		  if (isnew){
			  mNew=1l;
			mHot=null;
			txtType3.setText("最新");	
		}
		else{
			mNew=null;
			mHot=1l;
			txtType3.setText("最热");
		}
		    onRefresh();
		    return view;
	}
    
    //取得控件引用
    void initView(View view){
    	linRight=(LinearLayout)view.findViewById(R.id.lin_right_search);	
    	linLeft=(LinearLayout)view.findViewById(R.id.lin_left_search);
    	imgLeft=(ImageView)view.findViewById(R.id.img_left_search);
		imgRight=(ImageView)view.findViewById(R.id.img_right_search);
		txtLeft=(TextView)view.findViewById(R.id.txt_left_search);
    	txtRight=(TextView)view.findViewById(R.id.txt_right_search);
    	editInput=(EditText)view.findViewById(R.id.edit_input_search);
    	txtCancel=(TextView)view.findViewById(R.id.txt_cancel_search);
    	txtSearch=(TextView)view.findViewById(R.id.txt_search);
    	// The left control is hidden and the search button shown. The cancel button's visibility
    	// is left to the text watcher.
    	linLeft.setVisibility(View.INVISIBLE);
    	txtSearch.setVisibility(View.VISIBLE);    	
    	txtCancel.setOnClickListener(this);
    	txtSearch.setOnClickListener(this);
    	LinearLayout linType2=(LinearLayout)view.findViewById(R.id.lin_course_type_2);
    	LinearLayout linType3=(LinearLayout)view.findViewById(R.id.lin_course_type_3);
    	txtType2=(TextView) view.findViewById(R.id.txt_course_type_2);
    	txtType3=(TextView) view.findViewById(R.id.txt_course_type_3);
    	linType1=(LinearLayout)view.findViewById(R.id.lin_course_type_1);
    	imgType1=(ImageView) view.findViewById(R.id.image_course_type_1);
    	imgType2=(ImageView) view.findViewById(R.id.image_course_type_2);
    	imgType3=(ImageView) view.findViewById(R.id.image_course_type_3);
    	linType1.setOnClickListener(this);
    	linType2.setOnClickListener(this);
    	linType3.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWindowWidth = dm.widthPixels;
        mWindowHeight = dm.heightPixels-400; 
    	mXListView=(XListView)view.findViewById(R.id.listview_fragment_course_list);
    	// Pulling down calls onRefresh and pulling up calls onLoadMore, because this fragment is
    	// registered as the list's listener.
    	mXListView.setPullLoadEnable(true);
    	mXListView.setPullRefreshEnable(true);
    	mXListView.setXListViewListener(this);
    	mCourseAdapter=new CourseAdapter(getActivity(),0);
    	mCategoryAdapter=new CategoryAdapter(getActivity());
    	mCategoryDatas=new ArrayList<Category>();
    	mCategorieList=new ArrayList<Category>();
    	mCourseDatas=new ArrayList<Course>();
    	//设置列表适配器
    	mXListView.setAdapter(mCourseAdapter);
    	// The watcher shows the cancel button only while the search box has text.
    	editInput.addTextChangedListener(watcher);
    }
  
    void getCourseData(){
    	  // The keyword is captured when the request is sent, so the adapter gets the keyword this
    	  // page was fetched with even if the box changes before the reply.
    	  final String keyword=editInput.getText().toString();
  		  startProgressDialog("加载中...");
  		  // The category argument is the sub-category when one is set, otherwise the top-level
  		  // category. For example, mCategory "3" with mSmallCategory "" sends "3".
  		  Call<EntityList<Course>> call =RestClientNew.getApi().getCourseList(keyword,
  				  mPageIndex*mRows, mRows, mSmallCategory!=null&&mSmallCategory.length()>0?mSmallCategory:mCategory, 
  				  mFree, mGrade,  mNew,mHot);
  		  call.enqueue(new Callback<EntityList<Course>>() {
  	            @Override
  	            public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
  	            	stopProgressDialog();
	            	try{
	            		if(response.body()!=null) {		
					    // The new page is appended, not swapped in, so any reset path must clear
					    // mCourseDatas first.
					    mCourseDatas.addAll(response.body().getList());
					    mCourseAdapter.setDatas(mCourseDatas,keyword);
					    // On page 0 the list jumps to the top. On a later page it jumps to the
					    // first new row: 20 items after appending 10 gives position 10.
					    if (mPageIndex==0) {mXListView.setSelection(0);}
					    else {mXListView.setSelection(mCourseDatas.size()-response.body().getList().size());}
	            		}
	            		else{			
	        				String errorMessage ="";
	    					// Only a 400 reply has its error body read and shown as a toast. Other
	    					// codes go to handleError without a message to the user.
	    					if (response.code()==400) {
	    					try {									
	    						errorMessage = response.errorBody().string();
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					RestResult resultError= RestClientNew.handleError(response.code(),errorMessage);//使用异常里的提示信息
	    					showToast(resultError.getMessage());
	    					}
	    					else{
	    						RestResult result = RestClientNew.handleError(response.code(),"");
	    						return;
	    					}				
	    				}
	            	}
	 		    	catch(Exception ex){
	 		    		ex.printStackTrace();
	 		    	}				
}
			@Override
			public void onFailure(Call<EntityList<Course>> call, Throwable t) {
				stopProgressDialog();				
				// The next load asks for the page that failed.
				if (mPageIndex>0) {mPageIndex-=1;}
			}
		  });		 
  	}
   
    /**
     * Each call inflates a fresh popup from select_type and hides all three sections. The switch
     * then shows the section for type 1 (category), 2 (access) or 3 (sort) and wires its choices.
     * Every choice updates the request fields, calls onRefresh and dismisses the popup. Any other
     * type value builds the popup but never shows it.
     */
    public void popPosition(int type) {
    	try{
    		View view  = null;
    		view  =LayoutInflater.from(getActivity()).inflate(R.layout.select_type, null);
    		LinearLayout linSelectType1=(LinearLayout) view.findViewById(R.id.lin_selecttype_1);
    		LinearLayout linSelectType2=(LinearLayout) view.findViewById(R.id.lin_selecttype_2);
    		LinearLayout linSelectType3=(LinearLayout) view.findViewById(R.id.lin_selecttype_3);
    		mTypeAll=(TextView) view.findViewById(R.id.text_selecttype_all);
    		categoryListView=(ListView) view.findViewById(R.id.listview_selecttype_itme);
    		linTypeInfo=(LinearLayout) view.findViewById(R.id.lin_selecttype_info_item);
    		mTypeAll1=(TextView) view.findViewById(R.id.text_selecttype_all_1);
    		linSelectType1.setVisibility(View.GONE);
    		linSelectType2.setVisibility(View.GONE);
    		linSelectType3.setVisibility(View.GONE);
    		showPopWindow = new BubblePopupWindow(getActivity());
    		showPopWindow.setBubbleView(view);
    		showPopWindow.setWidth(mWindowWidth);
    		
    		// Choosing "all" within the selected top-level category clears the sub-category and
    		// uses the id stored in the tag. With no tag, the category filter is cleared
    		// completely.
    		mTypeAll.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mSmallCategory="";
					if (mTypeAll.getTag()!=null) {
					 mCategory=mTypeAll.getTag().toString();	
					}
					else {
						mCategory="";
					}
					onRefresh();
					showPopWindow.dismiss();
				}
			});
    		// This option clears both category levels and moves the highlight index back to the
    		// first row.
    		mTypeAll1.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					mSmallCategory="";
					mCategory="";
					mSelectPosion=0;
					onRefresh();
					showPopWindow.dismiss();
				}
			});
    		
    		switch(type){		
    		case 1:		
    			// The adapter is attached before the fetch, so the reply can fill it and mark the
    			// current category.
    			categoryListView.setAdapter(mCategoryAdapter);
    			getCourseCategoryData();
    			linSelectType1.setVisibility(View.VISIBLE);	    			
    			showPopWindow.setHeight(mWindowHeight);
    			// The three popups are anchored to the same tab view. Only their horizontal
    			// offsets differ: 0 here, half the width for access and width minus 50 for sort.
    			showPopWindow.show(linType1,  Gravity.BOTTOM, 0f);
    			categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   				 @Override
   				 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {		
   					// The previously highlighted row is reset, if it is still on screen, before the
   					// tapped one is marked. mSelectPosion is the only record of which row that was.
   					View previous=categoryListView.getChildAt(mSelectPosion-categoryListView.getFirstVisiblePosition());
   					if (previous!=null) {previous.setBackgroundResource(R.color.bg_color);}
   					mSelectPosion=position;
   					view.setSelected(true);
   					view.setBackgroundResource(R.color.more_bg_color10);
   					// The tag stores the chosen top-level id as a string. Both the "all" option
   					// and a sub-category row read it back into mCategory.
   					mTypeAll.setTag(mCategorieList.get(position).getId()+"");
   					// The sub-category panel is rebuilt for the tapped category right away. The
   					// course list is not reloaded until a sub-category or "all" is picked.
   					showTypeInfo(mCategorieList.get(position).getId());
   				 }
   				 });  
    			break;
    		case 2:
    			TextView textAll=(TextView) view.findViewById(R.id.text_selectfree_all);	
    			TextView textMember=(TextView) view.findViewById(R.id.text_selectfree_member);	
    			TextView textFree=(TextView) view.findViewById(R.id.text_selectfree_free);
    			View viewAll=view.findViewById(R.id.view_selectfree_all);
    			View viewMember=view.findViewById(R.id.view_selectfree_member);
    			View viewFree=view.findViewById(R.id.view_selectfree_free);
    			LinearLayout linAll=(LinearLayout) view.findViewById(R.id.lin_selectfree_all);
    			LinearLayout linMember=(LinearLayout) view.findViewById(R.id.lin_selectfree_member);
    			LinearLayout linFree=(LinearLayout) view.findViewById(R.id.lin_selectfree_free);
    			linSelectType2.setVisibility(View.VISIBLE);	    			
    			showPopWindow.show(linType1, Gravity.BOTTOM, mWindowWidth/2f);  
    			viewAll.setVisibility(View.INVISIBLE);
    			viewMember.setVisibility(View.INVISIBLE);
    			viewFree.setVisibility(View.INVISIBLE);
    			TextPaint paint=textAll.getPaint();
  			    paint.setFakeBoldText(false);
  			    TextPaint paintMember=textMember.getPaint();
  			    paintMember.setFakeBoldText(false);
  			    TextPaint paintFree=textFree.getPaint();
  			    paintFree.setFakeBoldText(false);  				  		   					 
  				// The marker and bold text are restored from the current fields. Both null marks
  				// "all", a set mGrade marks VIP, and otherwise mFree marks free.
  				if(mFree==null&&mGrade==null)
  				{viewAll.setVisibility(View.VISIBLE); paint.setFakeBoldText(true);}  	
  				else if (mGrade!=null)
  				{viewMember.setVisibility(View.VISIBLE); paintMember.setFakeBoldText(true);}
  				else if (mFree!=null)
  				{viewFree.setVisibility(View.VISIBLE); paintFree.setFakeBoldText(true);}	    			
    			linAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
				    // "All" clears both access filters before the reload.
				    mFree=null;
				    mGrade=null;
					viewAll.setVisibility(View.VISIBLE);
					txtType2.setText("全部课程");
					onRefresh();
					showPopWindow.dismiss();
					
					}
				});
    			linMember.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
					 mFree=null;
					 // VIP sets mGrade and clears mFree, so at most one access filter is ever
					 // sent.
					 mGrade=1l;
					viewMember.setVisibility(View.VISIBLE);
					txtType2.setText("VIP课程");
					onRefresh();
					showPopWindow.dismiss();
					
					}
				});
    			linFree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
					 // Free sets mFree and clears mGrade.
					 mFree=1l;
					 mGrade=null;
					viewFree.setVisibility(View.VISIBLE);
					txtType2.setText("免费课程");
					onRefresh();
					showPopWindow.dismiss();
					
					}
				});
    			
    			break;	
    		case 3:    			
     			LinearLayout linNew=(LinearLayout) view.findViewById(R.id.lin_selecttype_new);	
     			LinearLayout linHot=(LinearLayout) view.findViewById(R.id.lin_selecttype_hot);
     			View viewNew=view.findViewById(R.id.view_selecttype_new);
     			View viewHot=view.findViewById(R.id.view_selecttype_hot);
     			TextView textNew=(TextView) view.findViewById(R.id.text_selecttype_new);
     			TextView textHot=(TextView) view.findViewById(R.id.text_selecttype_hot);
     			ImageView imageHot=(ImageView) view.findViewById(R.id.image_selecttype_hot);
     			ImageView imageNew=(ImageView) view.findViewById(R.id.image_selecttype_new);
        		linSelectType3.setVisibility(View.VISIBLE);
        		viewNew.setVisibility(View.INVISIBLE);
     			viewHot.setVisibility(View.INVISIBLE);
     			imageNew.setImageResource(R.drawable.all_new);
            	imageHot.setImageResource(R.drawable.all_hot);
        		showPopWindow.show(linType1,  Gravity.BOTTOM,mWindowWidth-50);  			
    			TextPaint paintNew=textNew.getPaint();
 			    paintNew.setFakeBoldText(false);
 			    TextPaint paintHot=textHot.getPaint();
 			    paintHot.setFakeBoldText(false);
 				 // A non-null mNew highlights the newest option. Otherwise the hottest option is
 				 // highlighted.
 				 if(mNew!=null )   	
 				 {		viewNew.setVisibility(View.VISIBLE);  
                        imageNew.setImageResource(R.drawable.all_new_selected);
                        paintNew.setFakeBoldText(true);}
 				 else
 				 {
 					viewHot.setVisibility(View.VISIBLE);  
 					imageHot.setImageResource(R.drawable.all_hot_selected);
 					paintHot.setFakeBoldText(true); 
 				 }
     			linNew.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 					 // Each sort choice sets its own field and nulls the other, keeping exactly
 					 // one active before the reload.
 					 mNew=1l;
 					 mHot=null;
 					 txtType3.setText("最新");
 					 onRefresh();
 					 showPopWindow.dismiss();
 					
 					}
 				});
     			linHot.setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 					 mHot=1l;
 					 mNew=null;
 					 txtType3.setText("最热");
 					 onRefresh();
 					 showPopWindow.dismiss();
 					}
 				});
     			
     			break;
     			    		     	
    		}	    
    		}
    		catch (Exception e){
	        	e.printStackTrace();
	        }
    }	
  
    /**
     * Collects every category whose pid equals the given id and rebuilds the panel with one row
     * per match. With no match the panel is left empty.
     */
    void showTypeInfo(long select){
    	try{
    		List<Category> courseTypeList=new ArrayList<Category>();
    		for (Category category : mCategoryDatas) {
				if (category.getPid()==select) {
					courseTypeList.add(category);
				}
			}    		
    		linTypeInfo.removeAllViews();
    		for (int i = 0; i < courseTypeList.size(); i++) {    			
    			Category map=courseTypeList.get(i);
    			linTypeInfo.addView(viewHotCourse(map,map));
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Inflates one sub-category row and fills only its first slot with the category's name and id
     * tag. The slot is bold when that id is the current sub-category. Tapping it makes the
     * category the filter and reloads.
     */
    View viewHotCourse(final Category map,Category map2){
    	View view=LinearLayout.inflate(getActivity(), R.layout.item_list_typeinfo,null);
    	LinearLayout linItem1=(LinearLayout) view.findViewById(R.id.typeinfo_lin1_item);	
		final	TextView txtTitle1=(TextView) view.findViewById(R.id.txt_title_typeinfo_item1);	
		LinearLayout linItem2=(LinearLayout) view.findViewById(R.id.typeinfo_lin2_item);	
		final TextView txtTitle2=(TextView) view.findViewById(R.id.txt_title_typeinfo_item2);	
		txtTitle1.setText(map.getName());
		txtTitle1.setTag(map.getId());
		TextPaint textPaint =txtTitle1.getPaint(); 
		textPaint.setFakeBoldText(false);  
		// Ids are compared as strings because mSmallCategory stores the id as text.
		if (mSmallCategory!=null&&mSmallCategory.length()>0&&mSmallCategory.equals(map.getId()+""))
		{textPaint.setFakeBoldText(true); }
    	linItem1.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
				// The parent id comes from the tag set when a top-level row was tapped, or after
				// the category list loaded.
				mCategory=mTypeAll.getTag().toString();
				// The tag was set from the category id above. The popup closes and the list
				// reloads only when that tag exists.
				if (txtTitle1.getTag()!=null){
					mSmallCategory=txtTitle1.getTag().toString();
					showPopWindow.dismiss();
					onRefresh();
				}
				else {mSmallCategory="";}
			}
		});
		return view;
    }    
  
	/**
	 * Every click first installs the keyboard-hiding touch listener, then acts by view id.
	 */
	public void onClick(View view) {
		hideInput(view);
		switch (view.getId()) {		
		case R.id.txt_cancel_search: //取消
			// Cancel empties the box before fetching, so the reload runs with an empty keyword.
			mPageIndex=0;
			mCourseDatas.clear();
			mCourseAdapter.setDatas(mCourseDatas, "");
		    editInput.setText("");
			getCourseData();
			break;	
		case R.id.txt_search: //搜索
			// Search restarts from page 0 with whatever keyword is in the box.
			mPageIndex=0;
			mCourseDatas.clear();
			mCourseAdapter.setDatas(mCourseDatas, "");
			getCourseData();
			break;
		case R.id.lin_course_type_1:
	    	// All tab arrows are reset to point down before the tapped tab's arrow is set to point
	    	// up.
	    	initTabType();
			imgType1.setImageDrawable(this.getResources().getDrawable(R.drawable.up));
			popPosition(1);
			break;	
		case R.id.lin_course_type_2:
	    	initTabType();
			imgType2.setImageDrawable(this.getResources().getDrawable(R.drawable.up));
			popPosition(2);
			break;	
		case R.id.lin_course_type_3:	
	    	initTabType();
			imgType3.setImageDrawable(this.getResources().getDrawable(R.drawable.up));
			popPosition(3);
			break;			
		}
	}
	
	 /**
	  * Installs a touch listener on the given view. From the next touch on, an ACTION_DOWN hides
	  * the soft keyboard of the focused view.
	  */
	 private void hideInput(View view){       	
       	// 点击其他地方隐藏虚拟键盘
    	view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	if (getActivity().getCurrentFocus() != null &&getActivity().getCurrentFocus().getWindowToken() != null) {
                    		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        // Returning false lets the touch continue to normal handling, so clicks
                        // still fire.
                        return false;
                    }
                 });
    }

    void initTabType(){
    	imgType1.setImageDrawable(this.getResources().getDrawable(R.drawable.down));
    	imgType2.setImageDrawable(this.getResources().getDrawable(R.drawable.down));
    	imgType3.setImageDrawable(this.getResources().getDrawable(R.drawable.down));
    }
	  @SuppressLint("SimpleDateFormat")
	private void onLoad() {
	 	mXListView.stopRefresh();
	 	mXListView.stopLoadMore();
	 	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
     	String date = format.format(new Date(System.currentTimeMillis()));
     	mXListView.setRefreshTime(date);
  }
	
	/**
	 * Resets to page 0 and empties the list before fetching. Every filter change goes through this
	 * path, so results from different filters never mix.
	 */
	public void onRefresh() {
		 mPageIndex=0;
		 mCourseDatas.clear();
		 mCourseAdapter.setDatas(mCourseDatas, "");
		 mXListView.setAdapter(mCourseAdapter);
		 getCourseData();
		 onLoad();		
	}

	@Override
	public void onLoadMore() {
		// The page advances before the fetch. For example, after pages 0 and 1 this asks for page
		// 2 at offset 20.
		mPageIndex+=1;
		 getCourseData();
		 onLoad();	
	}

	 /**
	  * Requests the whole category tree in one call, with a page size of 5000, and each popup
	  * opening fetches it again.
	  */
	 void getCourseCategoryData( ){
     	startProgressDialog("加载中...");
    	Call<EntityList<Category>> call = RestClientNew.getApi().getCourseCategoryList("",0l,5000l,0l,"");
    	call.enqueue(new Callback<EntityList<Category>>() {
		    @Override
			public void onResponse(Call<EntityList<Category>>call, Response<EntityList<Category>> response) {
		    	stopProgressDialog();
		    	String errorMessage="";
		    if(response.body()!=null)  
		    	{ 
		      // A new list is created for every reply and then passed to the adapter, while
		      // mCategoryDatas is cleared and refilled in place.
		      mCategorieList=new ArrayList<Category>();
		      mCategoryDatas.clear();
	          mCategoryDatas.addAll(response.body().getList());
	          int position=-1;
	    	  for (Category category : mCategoryDatas) {
	    		  // Only olevel 0 entries become top-level rows. position records where the
	    		  // current mCategory lands: if it is the third such entry, position is 2.
	    		  if (category.getOlevel()==0) {
	    			  mCategorieList.add(category);
	    			  if ((category.getId()+"").equals(mCategory)){
	    	    		  position=mCategorieList.size()-1; 
	    	    		 }
	    		  }
	    	 }
	    	
	    	 mCategoryAdapter.setDatas(mCategorieList);	  
	    	 if ((position>=0)) {
	    		 mSelectPosion=position;
	    		 // The row is marked only if the list shows it: a list longer than the popup may not.
	    		 View row=categoryListView.getChildAt(position-categoryListView.getFirstVisiblePosition());
	    		 if (row!=null) {row.setSelected(true); row.setBackgroundResource(R.color.more_bg_color10);}
	    		 // Re-selecting the stored category keeps the field, the tag and the sub-category
	    		 // panel in line with the list that was just loaded.
	    		 mCategory=mCategorieList.get(position).getId()+"";
	    		 mTypeAll.setTag(mCategory);
	    		 showTypeInfo(mCategorieList.get(position).getId());
	    	 }
		    }	    
		    else if (response.code()==400) {
		    	try {	 	
		    		errorMessage = response.errorBody().string();
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		}
		    		RestResult resultError= RestClientNew.handleError(response.code(),errorMessage);//使用异常里的提示信息
		    		showToast(resultError.getMessage());
		    		}
		    	else{
		    		RestResult result = RestClientNew.handleError(response.code(),"");
		    	}
		    }
			@Override
			public void onFailure(Call<EntityList<Category>>call, Throwable t) {
				stopProgressDialog();				
			}
		  });	
		}
	 
	 TextWatcher watcher=new TextWatcher() {
 			
 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {
 				
 			}
 			
 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 				
 			}
 			
 			@Override
 			public void afterTextChanged(Editable s) {
 				// The cancel button is hidden whenever the box becomes empty, including after
 				// cancel clears it.
 				if (s.length()<=0) {
 					txtCancel.setVisibility(View.GONE);
 				}
 				else{
 					txtCancel.setVisibility(View.VISIBLE);
 				}
 			}
 		};
}
