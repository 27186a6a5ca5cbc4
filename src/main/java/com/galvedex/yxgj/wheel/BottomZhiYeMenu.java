/*
 * Shows a full-width popup on the right with five fixed single-choice options coded 0, 1, 2, 4 and
 * 5, plus cancel and OK. Every click goes to onClick, which maps each option id to its code and
 * hands it to txtZhiYeState. That method resets all five options to plain, then highlights the
 * matching one and stores its code in zhiyeType. The constructor runs txtZhiYeState on the
 * caller's code so the first highlight matches it. On OK the code is written to txtOK's tag as a
 * string and the caller's listener is invoked; cancel and a backdrop release only close the popup.
 */
package com.galvedex.yxgj.wheel;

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

/**
 * 职业选择
 */
public class BottomZhiYeMenu implements View.OnClickListener,View.OnTouchListener {

    private Activity mContext;
    private View mMenuView;

    private TextView txtCancel;
    private TextView txtOK;

    /**
     * The digit in each field name follows its option's code, so no option has code 3.
     */
    private TextView txtType0;
    private TextView txtType1;
    private TextView txtType2;
    private TextView txtType4;
    private TextView txtType5;

    private View.OnClickListener clickListener;
    private int mWindowWidth;
    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    /**
     * Holds the current code. It changes only when txtZhiYeState matches one of the five cases.
     */
    private Long zhiyeType;

    /**
     * zhiyeType may be null or any Long; a value outside the five codes opens with no option
     * highlighted.
     */
    public BottomZhiYeMenu(Long zhiyeType,Activity context, View.OnClickListener itemsOnClick) {

        // This is assigned before txtZhiYeState runs, so a code that matches no option is still
        // kept and returned on OK. For example, 3L highlights nothing, and OK still yields "3".
        this.zhiyeType = zhiyeType;

        LayoutInflater inflater = LayoutInflater.from(context);
        clickListener = itemsOnClick;
        mContext = context;

        mMenuView = inflater.inflate(R.layout.item_list_zhiyemenu, null);
        txtType0 = (TextView) mMenuView.findViewById(R.id.item_zhiye_type_0);
        txtType1 = (TextView) mMenuView.findViewById(R.id.item_zhiye_type_1);
        txtType2 = (TextView) mMenuView.findViewById(R.id.item_zhiye_type_2);
        txtType4 = (TextView) mMenuView.findViewById(R.id.item_zhiye_type_4);
        txtType5 = (TextView) mMenuView.findViewById(R.id.item_zhiye_type_5);
        txtCancel = (TextView) mMenuView.findViewById(R.id.item_zhiye_cancel);
        txtOK = (TextView) mMenuView.findViewById(R.id.item_zhiye_ok);
        // The tag starts empty, and onClick replaces it on each OK press.
        txtOK.setTag("");
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels; /* 设置Dowm菜单的宽度 */

        // The popup is the full screen width, full height and focusable.
        popupWindow = new PopupWindow(mMenuView, mWindowWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.blak_color60));
        popupWindow.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(this);
        txtType0.setOnClickListener(this);
        txtType1.setOnClickListener(this);
        txtType2.setOnClickListener(this);
        txtType4.setOnClickListener(this);
        txtType5.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        txtOK.setOnClickListener(this);

        // Paints the initial highlight from the caller's code.
        txtZhiYeState(zhiyeType);

    }

    public void show() {
        View rootview = ((ViewGroup) (mContext.findViewById(android.R.id.content)))
                .getChildAt(0);
        // 设置PopupWindow显示在右侧
        popupWindow.showAtLocation(rootview, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Cancel leaves any code picked since opening in zhiyeType but does not tell the
            // listener.
            case R.id.item_zhiye_cancel:
                popupWindow.dismiss();
                break;
            case R.id.item_zhiye_ok:
            {
                // Gives "4" for 4L, or "" when nothing is chosen.
                txtOK.setTag(zhiyeType == null ? "" : zhiyeType+"");
                // The listener receives the OK view and reads the string tag from it.
                clickListener.onClick(v);
                popupWindow.dismiss();
            }
            break;
            // Each option id maps to its code. The code is kept only after txtZhiYeState highlights
            // it.
            case R.id.item_zhiye_type_0:
            {
                txtZhiYeState(0L);
            }
            break;
            case R.id.item_zhiye_type_1:
            {
                txtZhiYeState(1L);
            }
            break;
            case R.id.item_zhiye_type_2:
            {
                txtZhiYeState(2L);
            }
            break;
            case R.id.item_zhiye_type_4:
            {
                txtZhiYeState(4L);
            }
            break;
            case R.id.item_zhiye_type_5:
            {
                txtZhiYeState(5L);
            }
            break;


            default:
                break;
        }
    }

    void txtZhiYeState(Long selectIndex)
    {
        // The paints are fetched once so the bold flag can be cleared on all five options and then
        // set on one below.
        TextPaint tp0 = txtType0.getPaint();
        TextPaint tp1 = txtType1.getPaint();
        TextPaint tp2 = txtType2.getPaint();
        TextPaint tp4 = txtType4.getPaint();
        TextPaint tp5 = txtType5.getPaint();

        // All five options are reset first, so at most one ends up highlighted.
        tp0.setFakeBoldText(false);
        tp1.setFakeBoldText(false);
        tp2.setFakeBoldText(false);
        tp4.setFakeBoldText(false);
        tp5.setFakeBoldText(false);

        txtType0.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtType1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtType2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtType4.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
        txtType5.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));

        txtType0.setTextColor(mContext.getResources().getColor(R.color.black));
        txtType1.setTextColor(mContext.getResources().getColor(R.color.black));
        txtType2.setTextColor(mContext.getResources().getColor(R.color.black));
        txtType4.setTextColor(mContext.getResources().getColor(R.color.black));
        txtType5.setTextColor(mContext.getResources().getColor(R.color.black));

        // A null code leaves every option plain and zhiyeType unchanged.
        if(selectIndex==null){
            return;
        }

        // intValue narrows the Long. Only 0, 1, 2, 4 and 5 highlight an option and update
        // zhiyeType; other values fall to default and leave the previous code stored.
        switch (selectIndex.intValue())
        {
            case 0:
            {
                txtType0.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                // The bold flag is set on the paint directly and is cleared again at the top of
                // the next call.
                tp0.setFakeBoldText(true);

                txtType0.setTextColor(mContext.getResources().getColor(R.color.white));
                zhiyeType = selectIndex;
            }
            break;
            case 1:
            {
                txtType1.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp1.setFakeBoldText(true);

                txtType1.setTextColor(mContext.getResources().getColor(R.color.white));
                zhiyeType = selectIndex;
            }
            break;
            case 2:
            {
                txtType2.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp2.setFakeBoldText(true);

                txtType2.setTextColor(mContext.getResources().getColor(R.color.white));
                zhiyeType = selectIndex;
            }
            break;
            case 4:
            {
                txtType4.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp4.setFakeBoldText(true);

                txtType4.setTextColor(mContext.getResources().getColor(R.color.white));
                zhiyeType = selectIndex;
            }
            break;
            case 5:
            {
                txtType5.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                tp5.setFakeBoldText(true);

                txtType5.setTextColor(mContext.getResources().getColor(R.color.white));
                zhiyeType = selectIndex;
            }
            break;
            // Codes such as 3 end up here: all options stay plain and zhiyeType keeps its prior
            // value.
            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            // A release that reaches the root view closes the popup without telling the listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
