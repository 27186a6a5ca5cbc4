/*
 * Shows a full-height popup from the right side of the screen with two rows of three choices, a
 * status row and a join row. Only one choice per row is selected at a time. The constructor
 * inflates the layout, sizes the window to the screen width, registers this object as the listener
 * for every choice, and applies the given initial status and join through txtStatusState and
 * txtJoinState. Those two methods restyle their row and record the pick in the fields status and
 * join. Choice taps only restyle; the caller is told nothing until OK writes "status,join" into
 * the OK view's tag and passes that view to its click listener. Cancel, and any touch release on
 * the menu root, close the popup without notifying the caller.
 */
package com.galvedex.yxgj.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.R;

public class BottomRightMenu implements View.OnClickListener, View.OnTouchListener {
    private Activity mContext;
    private PopupWindow popupWindow;
    private View mMenuView;
    private View.OnClickListener clickListener;
    private TextView txtStatus1;
    private TextView txtStatus2;
    private TextView txtStatus3;
    private TextView txtJoin1;
    private TextView txtJoin2;
    private TextView txtJoin3;
    private TextView txtCancel;
    private TextView txtOK;

    private int mWindowWidth;   //窗宽
    /**
     * Set from the constructor argument even when it is outside 1 to 3, because txtStatusState
     * writes the field only for 1, 2 or 3; in that case no status is highlighted and OK reports
     * the raw value.
     */
    private int status = 1;     //传入值, 状态
    /**
     * Follows the same rule as status, through txtJoinState.
     */
    private int join = 1;       //传入值, 参与
    public BottomRightMenu(int mstatus, int mjoin, Activity context,
                           View.OnClickListener itemsOnClick) {
        this.status = mstatus;
        this.join = mjoin;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.clickListener = itemsOnClick;
        this.mContext = context;
        mMenuView = inflater.inflate(R.layout.item_list_rightmenu, null);
        txtStatus1 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_status_1);
        txtStatus2 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_status_2);
        txtStatus3 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_status_3);
        txtJoin1 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_join_1);
        txtJoin2 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_join_2);
        txtJoin3 = (TextView) mMenuView.findViewById(R.id.item_rightmenu_join_3);
        txtCancel = (TextView) mMenuView.findViewById(R.id.item_rightmenu_cancel);
        txtOK = (TextView) mMenuView.findViewById(R.id.item_rightmenu_ok);
        // The tag stays empty until OK is tapped, so a caller reading it earlier gets "".
        txtOK.setTag("");
        //右侧
        //获取屏幕信息,Android动态获取屏幕宽度
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        //PopupWindow浮动下拉框布局:   getLayoutParams.MATCH_PARENT:全屏
        popupWindow = new PopupWindow(mMenuView, mWindowWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // This animation goes with the Gravity.RIGHT placement used in show().
        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);//设置PopupWindow弹出和消失的动画
        //设置背景色，如果不设置背景色，就不能点击外部关闭弹窗
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));//这里必须要用一个背景色和父类的区分开，否则对话框不能关闭
        // Touches that reach the root fall to onTouch; the choices are clickable, so a tap on a
        // choice goes to onClick instead.
        mMenuView.setOnTouchListener(BottomRightMenu.this);
        txtStatus1.setOnClickListener(BottomRightMenu.this);
        txtStatus2.setOnClickListener(BottomRightMenu.this);
        txtStatus3.setOnClickListener(BottomRightMenu.this);
        txtJoin1.setOnClickListener(BottomRightMenu.this);
        txtJoin2.setOnClickListener(BottomRightMenu.this);
        txtJoin3.setOnClickListener(BottomRightMenu.this);
        txtCancel.setOnClickListener(BottomRightMenu.this);
        txtOK.setOnClickListener(BottomRightMenu.this);
        // Must run after the choice views are looked up; it also rewrites status if the value is 1
        // to 3.
        txtStatusState(status);     //状态初始化
        txtJoinState(join);         //参与初始化
    }

    //    显示的方法
    public void show() {
        //得到当前activity的rootView
        @SuppressLint("WrongViewCast") View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The six choice cases only move the highlight and update the fields; the caller learns
        // the result only when OK is tapped.
        switch (v.getId()) {
            case R.id.item_rightmenu_status_1:  //全部状态
                txtStatusState(1);
                break;
            case R.id.item_rightmenu_status_2:  //未完成
                txtStatusState(2);
                break;
            case R.id.item_rightmenu_status_3://已完成
                txtStatusState(3);
                break;
            case R.id.item_rightmenu_join_1:  //所有人
                txtJoinState(1);
                break;
            case R.id.item_rightmenu_join_2:  //我创建的
                txtJoinState(2);
                break;
            case R.id.item_rightmenu_join_3:  //我参与的
                txtJoinState(3);
                break;
            case R.id.item_rightmenu_cancel:    //取消
                popupWindow.dismiss();
                break;
            case R.id.item_rightmenu_ok:    //确定
                // For example, status 2 and join 3 give the tag "2,3"; the caller reads it from
                // v.getTag().
                txtOK.setTag(status+","+join);
                clickListener.onClick(v);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * First resets all three status views to unbolded text, the frame_color background and black
     * text, then gives the chosen one the main-colour background, bold white text and stores it.
     * An index outside 1 to 3 leaves all three plain and status unchanged.
     */
    void txtStatusState(int index) {
        TextPaint tp1 = txtStatus1.getPaint();
        TextPaint tp2 = txtStatus2.getPaint();
        TextPaint tp3 = txtStatus3.getPaint();
        tp1.setFakeBoldText(false);
        tp2.setFakeBoldText(false);
        tp3.setFakeBoldText(false);
        txtStatus1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtStatus2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtStatus3.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtStatus1.setTextColor(mContext.getResources().getColor(R.color.black));
        txtStatus2.setTextColor(mContext.getResources().getColor(R.color.black));
        txtStatus3.setTextColor(mContext.getResources().getColor(R.color.black));
        switch (index) {
            case 1:
                txtStatus1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp1.setFakeBoldText(true);
                txtStatus1.setTextColor(mContext.getResources().getColor(R.color.white));
                status = index;
                break;
            case 2:
                txtStatus2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp2.setFakeBoldText(true);
                txtStatus2.setTextColor(mContext.getResources().getColor(R.color.white));
                status = index;
                break;
            case 3:
                txtStatus3.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp3.setFakeBoldText(true);
                txtStatus3.setTextColor(mContext.getResources().getColor(R.color.white));
                status = index;
                break;
        }
    }

    /**
     * Works like txtStatusState but on the join row and the join field, with the same rule for
     * indices outside 1 to 3.
     */
    void txtJoinState(int index) {
        TextPaint tp1 = txtJoin1.getPaint();
        TextPaint tp2 = txtJoin2.getPaint();
        TextPaint tp3 = txtJoin3.getPaint();
        tp1.setFakeBoldText(false);
        tp2.setFakeBoldText(false);
        tp3.setFakeBoldText(false);
        txtJoin1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtJoin2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtJoin3.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtJoin1.setTextColor(mContext.getResources().getColor(R.color.black));
        txtJoin2.setTextColor(mContext.getResources().getColor(R.color.black));
        txtJoin3.setTextColor(mContext.getResources().getColor(R.color.black));
        switch (index) {
            case 1:
                txtJoin1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp1.setFakeBoldText(true);
                txtJoin1.setTextColor(mContext.getResources().getColor(R.color.white));
                join = index;
                break;
            case 2:
                txtJoin2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp2.setFakeBoldText(true);
                txtJoin2.setTextColor(mContext.getResources().getColor(R.color.white));
                join = index;
                break;
            case 3:
                txtJoin3.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp3.setFakeBoldText(true);
                txtJoin3.setTextColor(mContext.getResources().getColor(R.color.white));
                join = index;
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
//        重写onTouch，return true意味着，当用户点击除了菜单view以外的地方时，dismiss了整个PopWindow，如果return false就只是菜单listView不能响应点击事件。
        return true;
    }
}
