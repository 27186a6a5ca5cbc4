/*
 * Shows a half-width popup on the right with a title, two option buttons and a cancel button. The
 * constructor fills the texts from its arguments and routes all three buttons to onClick, which
 * closes the popup and then passes the tapped button to the caller's listener. A release on the
 * backdrop only closes the popup.
 */
package com.galvedex.yxgj.wheel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.R;

public class RightMenu implements View.OnClickListener,View.OnTouchListener {

    private Activity mContext;
    private View mMenuView;
    private Button btn1;
    private Button btn2;
    private Button btnCancel;
    private View.OnClickListener clickListener;

    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    private TextView title;
    private String valueTitle; // 标题
    /**
     * Needs at least two entries. Only indexes 0 and 1 are read, and a shorter array throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private String[] valueItem; // 选择项

    /**
     * Shows the title and the first two items; a tap on either item or on cancel reaches the
     * listener.
     */
    public RightMenu(String title,String[] titles, Activity context, View.OnClickListener itemsOnClick) {

        this.valueTitle = title;
        this.valueItem = titles;

        LayoutInflater inflater = LayoutInflater.from(context);
        clickListener = itemsOnClick;
        mContext = context;

        mMenuView = inflater.inflate(R.layout.item_list_rightmenu_items, null);
        this.title = (TextView) mMenuView.findViewById(R.id.txt_rightmenu_title);
        btn1 = (Button) mMenuView.findViewById(R.id.btn_rightmenu_1);
        btn2 = (Button) mMenuView.findViewById(R.id.btn_rightmenu_2);
        btnCancel = (Button) mMenuView.findViewById(R.id.btn_rightmenu_cancel);
        this.title.setText(valueTitle);
        btn1.setText(valueItem[0]);
        btn2.setText(valueItem[1]);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics(); /* 菜单宽度为屏幕的一半 */

        // The popup is half the screen width, for example 540 px on a screen 1080 px wide; it is
        // full height and focusable.
        popupWindow = new PopupWindow(mMenuView, dm.widthPixels / 2, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.lite_color));
        popupWindow.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(this);

    }

    public void show() {
        View rootview = ((ViewGroup) (mContext.findViewById(android.R.id.content)))
                .getChildAt(0);
        // 设置PopupWindow显示在右侧
        popupWindow.showAtLocation(rootview, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {

        // Dismissal comes before the callback, so the listener runs with the popup already closed
        // and tells the buttons apart by v.getId().
        popupWindow.dismiss();

        clickListener.onClick(v);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {
            // A release on the backdrop closes the popup without calling the listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
