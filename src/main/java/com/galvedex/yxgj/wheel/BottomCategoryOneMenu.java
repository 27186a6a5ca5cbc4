/*
 * Full-screen popup that slides in from the right for choosing one category. When type is 2, the
 * constructor builds one row per Category and highlights either "全部" (selection -1) or the row
 * whose index equals the given selection. Tapping a row restyles every row and stores its index in
 * mSelectType. Confirming forwards either txtAll, or txtOK tagged with the chosen category, to the
 * caller's listener and closes the popup.
 */
package com.galvedex.yxgj.wheel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Category;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomCategoryOneMenu implements View.OnClickListener, View.OnTouchListener {
	private View mMenuView;
	private PopupWindow popupWindow;
	private TextView txtCancel,txtOK;
	private LinearLayout linTestItem;
	private TextView txtAll;
	private View.OnClickListener clickListener;
	private int type =1;
	private Activity mContext;
	/**
	 * Holds a row index into mCategorieList, or a negative value meaning "全部" is selected.
	 */
	private long mSelectType = CommonUtils.QUESTION_BANK_TEST_TYPE_0;
	private int mWindowWidth;
	private List<Category> mCategorieList; //专项练习 - 题库

	private List<TextView> textViewList;

	public BottomCategoryOneMenu(int type,long selectid,List<Category> categorieList,Activity context, View.OnClickListener listener) {
		this.type = type;
		mSelectType = selectid;
		mCategorieList = categorieList;

		LayoutInflater inflater = LayoutInflater.from(context);
		clickListener = listener;
		mContext = context;
		mMenuView = inflater.inflate(R.layout.item_list_testnummenu, null);
		linTestItem = (LinearLayout) mMenuView.findViewById(R.id.lin_item_testnummenu);
		TextView txtTitle = (TextView) mMenuView.findViewById(R.id.txt_item_testnummenu_title);
		txtCancel = (TextView) mMenuView.findViewById(R.id.item_testnummenu_cancel);
		txtOK = (TextView) mMenuView.findViewById(R.id.item_testnummenu_ok);
		txtAll = (TextView) mMenuView.findViewById(R.id.txt_item_testnummenu_all);

		txtOK.setTag("");
		txtAll.setTag("");
		//设置标题
		txtTitle.setText("方向选择");
		//全部
		txtAll.setTextColor(mContext.getResources().getColor(R.color.black));
		txtAll.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));

		// -1 is the only value that highlights "全部"; any other negative value leaves nothing
		// highlighted.
		if (mSelectType == -1)
		{
			//默认全选
			txtAll.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
			txtAll.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Width is the display width in pixels and height fills the parent, so the popup covers
		// the screen.
		popupWindow = new PopupWindow(mMenuView, mWindowWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 动画效果
		popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));
		mMenuView.setOnTouchListener(this);

		txtAll.setVisibility(View.VISIBLE);
		txtCancel.setOnClickListener(this);
		txtOK.setOnClickListener(this);
		txtAll.setOnClickListener(this);

		// Rows are built only for type 2; for other types the list stays empty and only "全部" is
		// offered.
		textViewList = new ArrayList<TextView>();
		//显示题库
		if (type == 2){
			viewTestNumData(); //题库
		}
	}

	void viewTestNumData(){
		int i=0;
		for(Category category:mCategorieList) {
			// The selection is matched by position, not by category id, so selectid 2 highlights
			// the third category.
			linTestItem.addView(testnumView(category.getName(), mSelectType == i, i));
			i++;
		}
	}

    View testnumView(String name, boolean selected, final long tag){
        View v = LinearLayout.inflate(mContext, R.layout.item_list_testnum, null);
        final TextView txtTitle = (TextView) v.findViewById(R.id.item_list_testnum_title);
		// Each title is collected so that a tap can reset every row before highlighting the tapped
		// one.
		textViewList.add(txtTitle);
		try {
			txtTitle.setText(name);
			txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
			txtTitle.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
			if (selected) {
				txtTitle.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
				txtTitle.setTextColor(mContext.getResources().getColor(R.color.white));
			}
			// A tap also unhighlights "全部" and stores the row's index, but nobody is notified
			// until OK is pressed.
			txtTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtAll.setTextColor(mContext.getResources().getColor(R.color.black));
					txtAll.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
					for (TextView textView : textViewList) {
						textView.setTextColor(mContext.getResources().getColor(R.color.black));
						textView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
					}
					txtTitle.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
					txtTitle.setTextColor(mContext.getResources().getColor(R.color.white));
					mSelectType = tag;
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
        return v;
    }

    public void show() {
    	View view = ((ViewGroup) this.mContext.findViewById(android.R.id.content)).getChildAt(0);
		popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_testnummenu_cancel:
			popupWindow.dismiss();
			break;
		case R.id.item_testnummenu_ok:
			// With a negative selection, the caller receives txtAll, the same view that a direct
			// "全部" tap sends.
			if (mSelectType < 0) {
				// 未选方向时"全部"仍是选中项
				clickListener.onClick(txtAll);
				popupWindow.dismiss();
				break;
			}
			// The tag format is index,name,id; for example, picking the second category named A
			// with id 15 gives "1,A,15".
			txtOK.setTag(mSelectType+","+mCategorieList.get((int)mSelectType).getName()+","+mCategorieList.get((int)mSelectType).getId());
			clickListener.onClick(v);
			popupWindow.dismiss();
			break;
		// Tapping "全部" confirms at once, without changing mSelectType.
		case R.id.txt_item_testnummenu_all:
			clickListener.onClick(v);
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			// The listener is on the root, so any released touch that no child consumed, including
			// one on empty space, closes the popup; returning true consumes it.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				popupWindow.dismiss();
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

}
