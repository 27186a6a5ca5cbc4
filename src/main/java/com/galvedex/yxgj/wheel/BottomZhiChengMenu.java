/*
 * Shows a full-width popup on the right that lists titles from a Long-to-String map as
 * single-choice rows sorted by key. The constructor copies the map's entries into infoIds, sorts
 * them, inflates the shared layout, sets the header text and builds one row per entry. Row taps
 * update mSelectType and repaint the rows through the shared textViewList. The caller's listener
 * is invoked only on OK, after the chosen key is put into txtOK's tag; cancel and a backdrop
 * release only close the popup.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 职称 选择
 */
public class BottomZhiChengMenu implements View.OnClickListener,View.OnTouchListener {

    private Activity mContext;
    private View mMenuView;
    private TextView txtCancel;
    private TextView txtOK;
    private TextView txtTitle;
    private LinearLayout linTestItem;
    private View.OnClickListener clickListener;
    private int mWindowWidth;
    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;

    private List<TextView> textViewList;
    /**
     * Must be non-null, since the constructor reads its entry set at once.
     */
    private Map<Long,String> mTitleMap;//职称数据
    /**
     * Entries in ascending key order, which is the order the rows appear in.
     */
    List<Map.Entry<Long,String>> infoIds;

    /**
     * Key of the highlighted row, or null when no row is chosen. It is compared with equals, so a
     * key matches by value, not identity.
     */
    private Long mSelectType;

    public BottomZhiChengMenu(Long mSelectType ,Map<Long,String> titles,Activity context, View.OnClickListener itemsOnClick) {

        this.mSelectType = mSelectType;
        this.mTitleMap = titles;

        // Every key must be non-null, because the comparator calls compareTo on both keys. For
        // example, keys 3, 1, 2 produce rows in the order 1, 2, 3.
        infoIds =new ArrayList<>(mTitleMap.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<Long, String>>() {
            //按key升序排序
            @Override
            public int compare(Map.Entry<Long, String> o1, Map.Entry<Long, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        clickListener = itemsOnClick;
        mContext = context;

        mMenuView = inflater.inflate(R.layout.item_list_testnummenu, null);
        linTestItem = (LinearLayout) mMenuView.findViewById(R.id.lin_item_testnummenu);
        txtCancel = (TextView) mMenuView.findViewById(R.id.item_testnummenu_cancel);
        txtOK = (TextView) mMenuView.findViewById(R.id.item_testnummenu_ok);
        txtTitle = (TextView) mMenuView.findViewById(R.id.txt_item_testnummenu_title);
        txtOK.setTag("");

        txtTitle.setText("\u9009\u62e9\u804c\u79f0");
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels; /* 设置Dowm菜单的宽度 */

        popupWindow = new PopupWindow(mMenuView, mWindowWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.blak_color60));
        popupWindow.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(this);
        txtCancel.setOnClickListener(this);
        txtOK.setOnClickListener(this);

        // Created before viewTestNumData, which fills it through testnumView.
        textViewList = new ArrayList<>();
        viewTestNumData();
    }

    void viewTestNumData()
    {
        try
        {
            // The catch sits outside the loop, so an exception for one entry stops the remaining
            // rows from being added.
            for (int i = 0; i < infoIds.size(); i++)
            {
                // A row is highlighted when its key equals mSelectType; a null mSelectType
                // highlights none.
                linTestItem.addView(testnumView(infoIds.get(i).getValue(), (infoIds.get(i).getKey().equals(mSelectType))?true:false,infoIds.get(i).getKey()));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    View testnumView(final String title, boolean isHit,final Long testtype)
    {
        View view = LinearLayout.inflate(mContext, R.layout.item_list_testnum, null);
        try
        {
            // Because this lookup is inside try, a failure before the add leaves the row out of
            // textViewList while its view is still returned.
            final TextView mTextView = (TextView) view.findViewById(R.id.item_list_testnum_title);
            textViewList.add(mTextView);
           mTextView.setText(title);
           mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
           mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
           if(isHit){
               mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
               mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
           }

            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears every row, then highlights the tapped one; after the loop, mTextView
                    // again means this row's captured TextView.
                    for(TextView mTextView : textViewList)
                    {
                        mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                        mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
                    }
                    mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    // This only records the key; the caller sees it after OK.
                    mSelectType = testtype;

                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return view;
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

            case R.id.item_testnummenu_cancel:
                popupWindow.dismiss();
                break;
            case R.id.item_testnummenu_ok:
            {
                // The tag is the chosen Long, or "" if the menu started with null and no row was
                // clicked.
                txtOK.setTag(mSelectType == null ? "" : mSelectType);
                // The listener receives the OK view and reads the result from its tag.
                clickListener.onClick(v);
                popupWindow.dismiss();
            }
            break;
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
