package com.galvedex.yxgj.wheel;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.R;

/**
 * Bottom panel to pick a picture source: items[0] (id dialog_camera1, album) and items[1] (id
 * dialog_camera2, camera), plus cancel. A choice dismisses the panel and reaches the caller's
 * listener, which tells the two apart by view id; cancel or a touch outside only dismisses.
 */
public class BottomCameraMenu implements View.OnClickListener, View.OnTouchListener {
    private Activity mContext;
    private PopupWindow popupWindow;
    private View mMenuView;
    private View.OnClickListener clickListener;

    public BottomCameraMenu(String title, String[] items, Activity context, View.OnClickListener itemsOnClick) {
        this.mContext = context;
        this.clickListener = itemsOnClick;
        mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_camera, null);
        TextView txtTitle = (TextView) mMenuView.findViewById(R.id.dialog_camera_title);
        TextView txtCamera1 = (TextView) mMenuView.findViewById(R.id.dialog_camera1);
        TextView txtCamera2 = (TextView) mMenuView.findViewById(R.id.dialog_camera2);
        TextView txtCancel = (TextView) mMenuView.findViewById(R.id.dialog_camera_cancel);
        txtTitle.setText(title);
        if (items != null && items.length > 1) {
            txtCamera1.setText(items[0]);
            txtCamera2.setText(items[1]);
        }
        txtCamera1.setOnClickListener(this);
        txtCamera2.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));
        mMenuView.setOnTouchListener(this);
    }

    public void show() {
        View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (v.getId() != R.id.dialog_camera_cancel) {
            clickListener.onClick(v);
        }
    }

    /** A touch outside the panel (on the dimmed area) closes it. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            popupWindow.dismiss();
        }
        return true;
    }
}
