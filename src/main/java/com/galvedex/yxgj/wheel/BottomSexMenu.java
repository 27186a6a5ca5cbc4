/*
 * Shows a right-side popup with two sex choices, where selecting one deselects the other. The
 * current pick is held in sexType as 1, 2 or null. The constructor inflates the layout, registers
 * this object as the listener for every view, and applies the given value through txtSexState,
 * which restyles both choices. Tapping OK puts the pick into the OK view's tag and passes that
 * view to the caller's listener before closing; cancel, and any touch release on the menu root,
 * only close the popup.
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

public class BottomSexMenu implements View.OnClickListener, View.OnTouchListener {
    private Activity mContext;
    private PopupWindow popupWindow;
    private View mMenuView;
    private View.OnClickListener clickListener;
    private TextView txtSexMan;
    private TextView txtSexWomen;
    private TextView txtCancel;
    private TextView txtOK;

    private int mWindowWidth;   //窗宽
    /**
     * Null means nothing is chosen; txtSexState only ever stores 1 or 2, but the constructor
     * stores its argument as given.
     */
    private Long sexType;       //传入值, 性别

    public BottomSexMenu(Long msexType, Activity context, View.OnClickListener itemsOnClick) {
        this.sexType = msexType;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.clickListener = itemsOnClick;
        this.mContext = context;
        mMenuView = inflater.inflate(R.layout.item_list_sex, null);
        txtSexMan = (TextView) mMenuView.findViewById(R.id.item_sex_man);
        txtSexWomen = (TextView) mMenuView.findViewById(R.id.item_sex_women);
        txtCancel = (TextView) mMenuView.findViewById(R.id.item_sex_cancel);
        txtOK = (TextView) mMenuView.findViewById(R.id.item_sex_ok);
        // The tag stays empty until OK is tapped.
        txtOK.setTag("");
        //右侧
        //获取屏幕信息,Android动态获取屏幕宽度
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        //PopupWindow浮动下拉框布局:   getLayoutParams.MATCH_PARENT:全屏
        popupWindow = new PopupWindow(mMenuView, mWindowWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);//设置PopupWindow弹出和消失的动画
        //设置背景色，如果不设置背景色，就不能点击外部关闭弹窗
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));//这里必须要用一个背景色和父类的区分开，否则对话框不能关闭
        mMenuView.setOnTouchListener(BottomSexMenu.this);
        txtSexMan.setOnClickListener(BottomSexMenu.this);
        txtSexWomen.setOnClickListener(BottomSexMenu.this);
        txtCancel.setOnClickListener(BottomSexMenu.this);
        txtOK.setOnClickListener(BottomSexMenu.this);
        // A null or unknown value leaves both choices plain, and sexType keeps the value passed
        // in.
        txtSexState(sexType);//状态初始化
    }

    //    显示的方法
    public void show() {
        //得到当前activity的rootView
        @SuppressLint("WrongViewCast") View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_sex_man:
                // The Long literal matches the parameter type of txtSexState.
                txtSexState(1L);
                break;
            case R.id.item_sex_women:
                txtSexState(2L);
                break;
            case R.id.item_sex_cancel:    //取消
                popupWindow.dismiss();
                break;
            case R.id.item_sex_ok:    //确定
                // Gives "1" or "2", or "" when nothing is chosen.
                txtOK.setTag(sexType == null ? "" : "" + sexType);
                clickListener.onClick(v);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Resets both choices to the plain style, then highlights the one that matches index and
     * stores it. For null, or a value other than 1 or 2, both stay plain and sexType is left
     * unchanged.
     */
    void txtSexState(Long index) {
        TextPaint tp1 = txtSexMan.getPaint();
        TextPaint tp2 = txtSexWomen.getPaint();
        tp1.setFakeBoldText(false);
        tp2.setFakeBoldText(false);
        txtSexMan.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtSexWomen.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtSexMan.setTextColor(mContext.getResources().getColor(R.color.black));
        txtSexWomen.setTextColor(mContext.getResources().getColor(R.color.black));
        if (index != null) {
            // A Long cannot be used in a switch, so it is converted to int first.
            switch (index.intValue()) {
                case 1://男
                    txtSexMan.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                    tp1.setFakeBoldText(true);
                    txtSexMan.setTextColor(mContext.getResources().getColor(R.color.white));
                    sexType = index;
                    break;
                case 2://女
                    txtSexWomen.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                    tp2.setFakeBoldText(true);
                    txtSexWomen.setTextColor(mContext.getResources().getColor(R.color.white));
                    sexType = index;
                    break;
            }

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
