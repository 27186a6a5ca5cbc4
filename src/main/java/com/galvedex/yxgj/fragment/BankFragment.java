/*
 * Shows the selected question bank and lets the user switch it, search it, or open a page for one
 * question type in it. On creation the views are wired up and the bank list is fetched
 * asynchronously, and the first bank returned becomes the selection. The selection lives in the
 * title view: its text holds the bank name and its tag holds the bank id. Popup rows write that
 * text and tag and highlight the row whose name matches the text, and the click handlers read them
 * to fill intent extras. The static list holds the fetched banks and is what the popup rows are
 * built from.
 */
package com.galvedex.yxgj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.QuestionBankTypeActivity;
import com.galvedex.yxgj.activity.SearchActivity;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.QuestionBank;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.yuyh.library.BubblePopupWindow;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankFragment extends BaseFragment implements View.OnClickListener {
	
	private LinearLayout linChangeBank;   //变换题库
	private LinearLayout linChangeSearch;  //题库搜索
	private TextView txtBankTitle;  //题库标题
	private LinearLayout linType12; //题库类型1,2
	private LinearLayout linType3; //题库类型3
	private LinearLayout linType4; //题库类型4
	private LinearLayout linType5; //题库类型5
	private LinearLayout linSelectBankType;
	private BubblePopupWindow showPopWindow; // 题库选择弹窗
	private int mWindowWidth;
	private int mWindowHeight;
	private static int RESULT_NUM_1 = 1;
	private Long mBankId;

	/**
	 * Static, so every instance of this fragment shares it; it is replaced when a response
	 * arrives, so the popup shows whichever list was loaded last.
	 */
	public static List<QuestionBank> mQuestionBanks; //题库列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bank, null);
		initView(view);
		// Runs after initView so that the title view the response writes to already exists.
		getBankData();  //获取题库
		return view;
	}
	
	/**
	 * 初始化控件、弹窗尺寸并注册点击监听
	 */
	void initView(View view) {
		linChangeBank = (LinearLayout) view.findViewById(R.id.lin_bank_change);
		linChangeSearch = (LinearLayout) view.findViewById(R.id.lin_bank_search);
		txtBankTitle = (TextView) view.findViewById(R.id.txt_bank_title);
		linType12 = (LinearLayout) view.findViewById(R.id.lin_bank_type_1_2);
		linType3 = (LinearLayout) view.findViewById(R.id.lin_bank_type_3);
		linType4 = (LinearLayout) view.findViewById(R.id.lin_bank_type_4);
		linType5 = (LinearLayout) view.findViewById(R.id.lin_bank_type_5);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		//获取窗口的大小，宽，高
		mWindowWidth = dm.widthPixels;   //题库栏布局的宽度
		// Popup height is the screen height minus a fixed 400 pixels, e.g. a 1920-pixel screen
		// gives 1520.
		mWindowHeight = dm.heightPixels - 400; //题库栏布局的高度
		showPopWindow = new BubblePopupWindow(getActivity());
		// Starts empty so that opening the popup before the response arrives adds no rows instead
		// of hitting a null list.
		mQuestionBanks = new ArrayList<>();
		
		linChangeBank.setOnClickListener(this);    //对界面相应控件注册监听
		linChangeSearch.setOnClickListener(this);
		linType12.setOnClickListener(this);
		linType3.setOnClickListener(this);
		linType4.setOnClickListener(this);
		linType5.setOnClickListener(this);
	}
	
	/*
	 * 显示题库选择弹窗，每行两个题库
	 */
	void showBankItem() {
		// The popup layout is inflated again on each call, so rows from earlier openings do not
		// pile up in the container.
		View popupview = LayoutInflater.from(getActivity()).inflate(R.layout.select_question_bank, null);
		linSelectBankType = (LinearLayout) popupview.findViewById(R.id.lin_question_bank_item);
		
		showPopWindow.setBubbleView(popupview);
		// Popup width is the screen width less 20 pixels.
		showPopWindow.setWidth(mWindowWidth - 20);
		showPopWindow.setHeight(mWindowHeight);//设置宽高
		
		showPopWindow.show(txtBankTitle, Gravity.BOTTOM, 0.0F);
		// Banks are paired two per row. With 4 banks the rows are (0,1),(2,3); with 5 banks the
		// loop gives (0,1),(2,3) and the last row is (4,null). An empty list adds no rows.
		if (mQuestionBanks.size() > 1) {
			if (mQuestionBanks.size() % 2 == 0) {
				for (int i = 0; i < mQuestionBanks.size() / 2; i++) {
					linSelectBankType.addView(viewBankRow(
							mQuestionBanks.get(i + i),
							mQuestionBanks.get(i + i + 1)));
				}
			} else {
				for (int i = 0; i < mQuestionBanks.size() / 2; i++) {
					linSelectBankType.addView(viewBankRow(
							mQuestionBanks.get(i + i),
							mQuestionBanks.get(i + i + 1)));
				}
				linSelectBankType.addView(viewBankRow(
						mQuestionBanks.get(mQuestionBanks.size() - 1), null));
			}
		} else if (mQuestionBanks.size() == 1) {
			linSelectBankType.addView(viewBankRow(mQuestionBanks.get(0), null));
		}
	}
	
	/** 
	 * 请求题库列表（从0开始，取100条），默认选中第一个题库
	 */
	void getBankData() {
		startProgressDialog("加载中...");
		Call<EntityList<QuestionBank>> call=
				RestClientNew.getApi().getQuestionBankList( 0L, 100L);		
		call.enqueue(new Callback<EntityList<QuestionBank>>() {
			@Override
			public void onResponse(Call<EntityList<QuestionBank>> call, Response<EntityList<QuestionBank>> response) {
				stopProgressDialog();
				// A non-null body is treated as success; any other response goes to error
				// handling.
				if (response.body() != null) {
					mQuestionBanks = new ArrayList<QuestionBank>();
					mQuestionBanks.clear();
					mQuestionBanks.addAll(response.body().getList());				
					// An empty list leaves the title and tag as they were.
					if (mQuestionBanks.size() > 0) {
						txtBankTitle.setText(mQuestionBanks.get(0).getName());
						txtBankTitle.setTag(mQuestionBanks.get(0).getId());
					}
				}
				else {
					String errorMessage = "";
					// Only a 400 response has its error body read and its message shown as a
					// toast; other codes are passed to handleError with an empty message and no
					// toast.
					if (response.code() == 400) {
						try {
							// If reading the body throws, errorMessage stays empty and handleError
							// still runs.
							errorMessage = response.errorBody().string();
						} catch(Exception e) {
							e.printStackTrace();
						}
						RestResult restResult = RestClientNew.handleError(
								response.code(), errorMessage);
						showToast(restResult.getMessage());
					}else {
						RestClientNew.handleError(response.code(), "");
					}
				}
			}
			@Override
			public void onFailure(Call<EntityList<QuestionBank>> call,
					Throwable t) {
				// On a network failure the dialog is closed, no message is shown and the selection
				// is unchanged.
				stopProgressDialog();
			}
		});
	}
	
	/*
	 * 生成弹窗中的一行，包含一个或两个题库，当前选中的题库高亮显示
	 */
	View viewBankRow(final QuestionBank bank1, final QuestionBank bank2) {				
		// Both cells start with black text and the plain background; then any cell whose bank name
		// equals the current title text is highlighted. Matching is by name, so two banks with the
		// same name would both be highlighted.
		View view = LinearLayout.inflate(getActivity(), R.layout.item_list_question_bank, null);
		final TextView txtTitle1 = (TextView) view.findViewById(R.id.txt_title_question_bank_item1);
		final TextView txtTitle2 = (TextView) view
				.findViewById(R.id.txt_title_question_bank_item2);
		
		txtTitle1.setText(bank1.getName());
		txtTitle1.setTag(bank1.getId());
		txtTitle1.setTextColor(getActivity().getResources().getColor(R.color.black));
		txtTitle2.setTextColor(getActivity().getResources().getColor(R.color.black));
		
		txtTitle1.setBackground(getActivity().getResources().getDrawable(R.drawable.title_radius));
		txtTitle2.setBackground(
				getActivity()
						.getResources()
						.getDrawable(R.drawable.title_radius));
		if (txtBankTitle.getText().equals(bank1.getName())) {
			txtTitle1.setTextColor(getActivity().getResources().getColor(R.color.bg_color));
			txtTitle1.setBackground(
					getActivity()
							.getResources()
							.getDrawable(R.drawable.frame_main_color));
		}
		// A null second bank hides the right cell, as in the last row of an odd-sized list.
		if (bank2 != null) {
			txtTitle2.setVisibility(View.VISIBLE);
			txtTitle2.setText(bank2.getName());
			txtTitle2.setTag(bank2.getId());
			if(txtBankTitle.getText().equals(bank2.getName())) {
				txtTitle2.setTextColor(getActivity().getResources().getColor(R.color.bg_color));
				txtTitle2.setBackground(
						getActivity()
								.getResources()
								.getDrawable(R.drawable.frame_main_color));
			}			
		} else {
			txtTitle2.setVisibility(View.GONE);
		}
		// A click copies the cell's name and id into the title. The id is stored as its String
		// form, so after a pick the tag is a String, while the first load stores getId() as
		// returned; readers call toString(), which handles both.
		txtTitle1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txtTitle1.getTag() != null) {
					txtBankTitle.setText(txtTitle1.getText().toString());
					txtBankTitle.setTag(txtTitle1.getTag().toString());
				} else {
					txtBankTitle.setText("");
					txtBankTitle.setTag("");
				}
				showPopWindow.dismiss();
			}
		});
		txtTitle2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				showPopWindow.dismiss();
				if (txtTitle2.getTag() != null) {
					txtBankTitle.setText(txtTitle2.getText().toString());
					txtBankTitle.setTag(txtTitle2.getTag().toString());				
				} else {
					txtBankTitle.setText("");
					txtBankTitle.setTag("");
				}
				showPopWindow.dismiss();
			}
		});
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lin_bank_change:
			showBankItem();
			break;
		case R.id.lin_bank_search:
			// Leaving the page needs both a tag and non-empty title text, so nothing opens before
			// a bank is chosen.
			if (txtBankTitle.getTag() == null
					|| txtBankTitle.getText().toString().length() == 0) {
				showToast("请先选择题库");
				return;
			}
			Intent i = new Intent(getActivity(), SearchActivity.class);
			i.putExtra("viewtable", false);
			i.putExtra("banktitle", txtBankTitle.getText().toString());
			i.putExtra("bankid", txtBankTitle.getTag().toString());
			startActivity(i);
			break;
		case R.id.lin_bank_type_1_2:
			// Question types 1 and 2 share one entry that passes type 1.
			startactivity(1);
			break;
		case R.id.lin_bank_type_3:
			startactivity(3);
			break;
		case R.id.lin_bank_type_4:
			startactivity(4);
			break;
		case R.id.lin_bank_type_5:
			startactivity(5);
			break;
		}
	}
	
	/* 
	 * 按题型跳转到题库页面
	 */
	void startactivity(int type) {
		// Same guard as search: a missing id or an empty title shows a toast and opens nothing.
		if (txtBankTitle.getTag() == null
				|| txtBankTitle.getText().toString().length() == 0) {
			showToast("请先选择题库");
			return;
		}
		Intent i = new Intent(getActivity(), QuestionBankTypeActivity.class);
		i.putExtra("banktype", type);
		i.putExtra("banktitle", txtBankTitle.getText().toString());
		i.putExtra("bankid", txtBankTitle.getTag().toString());
		startActivity(i);
	}
}
