package com.galvedex.yxgj.wheel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvedex.yxgj.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen popup showing one image large (mode "imgbig"), loaded from an absolute URL. Any
 * touch closes it; a tap on the image also reaches the caller's listener.
 */
public class BottomMenu implements View.OnClickListener, View.OnTouchListener {
    private Activity mContext;
    private PopupWindow popupWindow;
    private View mMenuView;
    private View.OnClickListener clickListener;

    /**
     * @param title not shown (callers pass "")
     * @param url   absolute image URL
     * @param mode  "imgbig", the only mode
     */
    public BottomMenu(String title, String url, String mode, Activity context, View.OnClickListener itemsOnClick) {
        this.mContext = context;
        this.clickListener = itemsOnClick;
        mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_img, null);
        ImageView imgBig = (ImageView) mMenuView.findViewById(R.id.dialog_img_big);
        Picasso.with(context).load(url).into(imgBig);
        imgBig.setOnClickListener(this);
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        popupWindow = new PopupWindow(mMenuView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));
        mMenuView.setOnTouchListener(this);
    }

    public void show() {
        View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        clickListener.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            popupWindow.dismiss();
        }
        return true;
    }
}
