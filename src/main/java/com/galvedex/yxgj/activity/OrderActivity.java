/*
 * Shows the user's orders in a four-tab pull-to-refresh list, loaded from the server 10 rows at a
 * time. Each tab sets a status filter and then fetches a page. Pull-to-refresh and tab clicks
 * clear the list and reload from page 0. Load-more appends the next page, and a failed fetch
 * undoes the page increment. Tapping an unpaid order either fetches the course and opens a buy
 * menu, or opens the VIP screen for a result. A confirmed purchase in either path triggers a full
 * refresh.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.OrderAdapter;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.wheel.BottomBuyMenu;
import com.galvedex.yxgj.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	protected static final String TAG = "OrderActivity";
	
	private LinearLayout linRight, linLeft; 
	private Intent mIntent;
	private ImageView imgLeft, imgRight;
	private TextView txtLeft, txtRight, txtTitle;
	private View viewAllLine, viewOverLine, viewNotPayLine, viewClosedLine;
	private TextView txtTabAll, txtTabOver, txtTabNotPay, txtTabClosed;
	private LinearLayout tabAll, tabOver, tabNotPay, tabClosed;
	private XListView mXListView; //订单列表
	private OrderAdapter mOrderAdapter; 
	/**
	 * Every row loaded so far for the current tab, across pages. The adapter is handed this same
	 * list, so appends and clears are shown on the next setDatas.
	 */
	private List<Order> mOrderDatas;

	/**
	 * Zero-based page number. The request offset is mPageIndex * mRows.
	 */
	private int mPageIndex=0;//页码
	private int mRows=10;//每页大小
	/**
	 * Status filter sent to getOrderList, set by selectTab: "" for all, "1", "0" or "3".
	 */
	private String mOrderStatus = "";//订单状态

	/**
	 * Static, so it outlives this activity instance, and a reopened screen starts on the last tab
	 * chosen.
	 */
	private static int mTabNum;//当前选中的标签
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		//初始化控件
		init();
		
		// Initial load. mOrderDatas is still empty here, so no clearing is needed.
		selectTab(mTabNum);
	}
	
	/**
	 * Resets all four tab underlines and colours, then highlights tab num and fetches the current
	 * page with that tab's filter. It is called both for a fresh load and for load-more, so it
	 * must not clear mOrderDatas itself.
	 */
	void selectTab(int num) {
		//所有
		viewAllLine.setVisibility(View.INVISIBLE);
		viewOverLine.setVisibility(View.INVISIBLE);
		viewNotPayLine.setVisibility(View.INVISIBLE);
		viewClosedLine.setVisibility(View.INVISIBLE);
		
		txtTabAll.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabOver.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabNotPay.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabClosed.setTextColor(getResources().getColor(R.color.tab_select_color));
		
		switch (num) {
		case 0:
			mOrderStatus = "";
			
			viewAllLine.setVisibility(View.VISIBLE);
			txtTabAll.setTextColor(getResources().getColor(R.color.main_tab));
			
			if(myApp.initNetState()) {
				getOrderData();
				// The request is asynchronous, so the adapter is attached before any rows arrive.
				// The rows appear later through setDatas in getOrderData.
				mXListView.setAdapter(mOrderAdapter);
			}else
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			
			break;
		case 1:
			mOrderStatus = "1";
			
			viewOverLine.setVisibility(View.VISIBLE);
			txtTabOver.setTextColor(getResources().getColor(R.color.main_tab));
			
			if(myApp.initNetState()) {
				getOrderData();
				mXListView.setAdapter(mOrderAdapter);
			}else
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			
			break;
		case 2:
			mOrderStatus = "0";
			
			viewNotPayLine.setVisibility(View.VISIBLE);
			txtTabNotPay.setTextColor(getResources().getColor(R.color.main_tab));
			
			if(myApp.initNetState()) {
				getOrderData();
				mXListView.setAdapter(mOrderAdapter);
			}else
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			
			break;
		case 3:
			mOrderStatus = "3";
			
			viewClosedLine.setVisibility(View.VISIBLE);
			txtTabClosed.setTextColor(getResources().getColor(R.color.main_tab));
			
			if(myApp.initNetState()) {
				getOrderData();
				mXListView.setAdapter(mOrderAdapter);
			}else
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			
			break;
		// An out-of-range num leaves every tab unhighlighted and loads nothing.
		default:
			break;
		}
	}
	
	private void init() {
		linRight = (LinearLayout)findViewById(R.id.lin_right);
		linLeft = (LinearLayout)findViewById(R.id.lin_left);
		imgLeft = (ImageView)findViewById(R.id.img_left);
		imgRight = (ImageView)findViewById(R.id.img_right);
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		viewAllLine = findViewById(R.id.viewline_all_order);
		viewOverLine = findViewById(R.id.viewline_over_order);
		viewNotPayLine = findViewById(R.id.viewline_notpay_order);
		viewClosedLine = findViewById(R.id.viewline_closed_order);
		txtTabAll = (TextView)findViewById(R.id.txt_order_tab_all);
		txtTabOver = (TextView)findViewById(R.id.txt_order_tab_over);
		txtTabNotPay = (TextView)findViewById(R.id.txt_order_tab_notpay);
		txtTabClosed = (TextView)findViewById(R.id.txt_order_tab_closed);
		tabAll = (LinearLayout)findViewById(R.id.lin_all_order);
		tabOver = (LinearLayout)findViewById(R.id.lin_over_order);
		tabNotPay = (LinearLayout)findViewById(R.id.lin_notpay_order);
		tabClosed = (LinearLayout)findViewById(R.id.lin_closed_order);
		mXListView = (XListView)findViewById(R.id.listview_order_list);
		
		
		viewAllLine.setVisibility(View.INVISIBLE);
		viewOverLine.setVisibility(View.INVISIBLE);
		viewNotPayLine.setVisibility(View.INVISIBLE);
		viewClosedLine.setVisibility(View.INVISIBLE);
		
		txtTabAll.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabOver.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabNotPay.setTextColor(getResources().getColor(R.color.tab_select_color));
		txtTabClosed.setTextColor(getResources().getColor(R.color.tab_select_color));
		
		// Pull-down calls onRefresh and pull-up calls onLoadMore on this activity.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);
		
		mOrderAdapter = new OrderAdapter(this);
		mOrderDatas = new ArrayList<Order>();
		
		
		txtTitle.setText("我的订单");
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_white);
		linLeft.setOnClickListener(this);
		
		tabAll.setOnClickListener(this);
		tabOver.setOnClickListener(this);
		tabNotPay.setOnClickListener(this);
		tabClosed.setOnClickListener(this);
		
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {

				// The list's row positions run one ahead of mOrderDatas indexes, so position 1
				// maps to the first order.
				Order entity = mOrderDatas.get(position-1);
				
				// Only orders with status 0, the same value the third tab filters on, react to a
				// tap. Type 1 opens a buy menu and type 2 opens the VIP screen; other types do
				// nothing.
				if(entity.getStatus()==0){
					if(entity.getType()==1){
						getCourseInfoData(entity.getGoodsId());
					} else if(entity.getType()==2){
						mIntent = new Intent();
						mIntent.putExtra("courseid", entity.getGoodsId());
						mIntent.setClass(OrderActivity.this,
								MemberOpenVIPActivity.class);
						// Request code 1 is matched in onActivityResult, which refreshes when the
						// result extra is "ok".
						startActivityForResult(mIntent, 1);
					}
				}
			}
		});
	}
	
	/**
	 * Fetches one course and shows a BottomBuyMenu for it. A network failure only closes the
	 * progress dialog, with no message.
	 */
	void getCourseInfoData(Long courseid) {
		startProgressDialog();
		final Call<Course> call = RestClientNew.getApi().getCourseInfo(courseid);

		call.enqueue(new Callback<Course>() {

			@Override
			public void onFailure(Call<Course> call, Throwable t) {
				stopProgressDialog();
			}

			@Override
			public void onResponse(Call<Course> call,
					Response<Course> response) {
				stopProgressDialog();
				if (response.body() != null) {
					Course course = response.body();

					Long id = course.getId();
					String title = course.getTitle();
					// For example, a price of 99 is shown as "¥ 99".
					String price = "¥ " + course.getPrice();
					String content = course.getMemberGrade();
					
					View.OnClickListener bottomMenu = new View.OnClickListener() {
						public void onClick(View v) {
                            //通过tag来判断点击事件是否成功完成功能
							if(v.getId()==R.id.dialog_buy_ok
									&&"ok".equals(v.getTag().toString()))
								onRefresh();

						}
					};

					BottomBuyMenu dialog = new BottomBuyMenu(id, title, price,content,OrderActivity.this,bottomMenu);
					dialog.show();
				} else {
					// A 400 carries a server message in the error body, which is shown as a toast.
					// Any other code goes to logoutMessage instead.
					if (response.code() == 400) {
						String errorStr = "";
						try {
							errorStr = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult restResult = RestClientNew.handleError(
								response.code(), errorStr);
						showToast(getApplicationContext(),
								restResult.getMessage());
					} else {
						RestResult restResult = RestClientNew.handleError(
								response.code(), "");
						logoutMessage(OrderActivity.this,
								restResult.getMessage(), number_1);
					}
				}
			}
		});
	}
	
	/*获取订单数据*/
	void getOrderData() {
		
		startProgressDialog();	
		// The offset and limit come from the page. For example, page 2 with 10 rows asks for
		// offset 20, limit 10.
		final Call<EntityList<Order>> call = RestClientNew.getApi().getOrderList(mPageIndex * mRows, mRows,mOrderStatus);
		
		call.enqueue(new Callback<EntityList<Order>>() {
			
			@Override
			public void onResponse(Call<EntityList<Order>> call,
					Response<EntityList<Order>> response) {
				
				stopProgressDialog();
				if (response.body() != null) {

					// Appends rather than replaces. Callers that want a fresh list clear
					// mOrderDatas first, as onRefresh does.
					mOrderDatas.addAll(response.body().getList());
					mOrderAdapter.setDatas(mOrderDatas, "");
					
					// After a later page, the list scrolls to the first newly added row. For
					// example, 20 old rows plus 10 new gives size 30, and selection 30 - 10 = 20.
					if (mPageIndex==0)
						mXListView.setSelection(0);
					else
						mXListView.setSelection(mOrderDatas.size()
								- response.body().getList().size());
				} else {
					// Undoes the increment from onLoadMore so the next pull asks for the same page
					// again. It never goes below 0.
					if (mPageIndex > 0)
						mPageIndex = mPageIndex-1;
					if (response.code() == 400) {
						String errorStr = "";
						try {
							errorStr = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult restResult = RestClientNew.handleError(
								response.code(), errorStr);
						showToast(getApplicationContext(),
								restResult.getMessage());
					} else {
						RestResult restResult = RestClientNew.handleError(
								response.code(), "");
						logoutMessage(OrderActivity.this,
								restResult.getMessage(), number_1);
					}
				}
			}
			
			@Override
			public void onFailure(Call<EntityList<Order>> call, Throwable t) {
				stopProgressDialog();
				// Same rollback as the error-response branch.
				if (mPageIndex > 0)
					mPageIndex = mPageIndex-1;
			}
		});
	
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			// Only request code 1, the VIP screen, is handled. Its "result" extra must equal "ok"
			// to reload.
			switch (requestCode) {
			case 1:
				final String result = data.getStringExtra("result");
				if ("ok".equals(result))
					onRefresh();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_all_order:
			mTabNum = 0;
			// onRefresh reads mTabNum, so the new tab must be stored before the call.
			onRefresh();
			break;
		case R.id.lin_over_order:
			mTabNum = 1;
			onRefresh();
			break;
		case R.id.lin_notpay_order:
			mTabNum = 2;
			onRefresh();
			break;
		case R.id.lin_closed_order:
			mTabNum = 3;
			onRefresh();
			break;
		case R.id.lin_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens QuestionBankFavActivity with the given banktype as an extra.
	 */
	void startactivity(int banktype) {

		Intent intent = new Intent(this,QuestionBankFavActivity.class);
		intent.putExtra("banktype", banktype);
		startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before selectTab so getOrderData builds the next offset.
		mPageIndex = mPageIndex+1;
		selectTab(mTabNum);
		// Without a network, selectTab fetched nothing, so the page is put back.
		if (!myApp.initNetState())
			mPageIndex = mPageIndex-1;
		// Runs right after the request is queued, so the pull indicators stop before data arrives.
		// The progress dialog covers the wait.
		onLoad();
		
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		// Shown as the last refresh time, for example "2024-01-05 09:30:00" style text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(new Date(System
				.currentTimeMillis()));
		mXListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		
		// Resets to page 0 and empties the shared list. The adapter shows an empty list until the
		// new first page is appended.
		mPageIndex = 0;
		mOrderDatas.clear();
		mOrderAdapter.setDatas(mOrderDatas, "");
		// Re-attaching the adapter resets the list's scroll state. selectTab attaches it again
		// after queuing the fetch.
		mXListView.setAdapter(mOrderAdapter);
		selectTab(mTabNum);
		
		onLoad();
	}
}
