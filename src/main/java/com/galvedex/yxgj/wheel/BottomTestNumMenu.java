/*
 * Shows a full-width popup that slides in from the right and lets the user pick one question
 * filter before confirming. The constructor inflates the layout, wires cancel, OK and the backdrop
 * to this object, and for type 2 adds four filter rows whose tap handlers share textViewList and
 * write mSelectType. Nothing reaches the caller until OK, when onClick packs the current
 * mSelectType and the unchanged mQCount into txtOK's tag and then invokes the caller's listener.
 * show() must be called after construction to display the popup.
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
import com.galvedex.yxgj.activity.entity.QuestionReport;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 套卷题量选择
 */
public class BottomTestNumMenu implements View.OnClickListener,View.OnTouchListener {

    /**
     * Right-side popup for choosing a question set. Rows are built only when type is 2. On OK the
     * choice is written into txtOK's tag as "<selectType>,<question count>" and then passed to the
     * caller's listener.
     */
    private Activity mContext;
    private View mMenuView;
    private TextView txtCancel;
    private TextView txtOK;
    private LinearLayout linTestItem;
    private View.OnClickListener clickListener;
    private int mWindowWidth;
    /**
     * PopupWindow
     */
    private PopupWindow popupWindow;
    private int type = 1;//1套卷 2题库
    private int mQCount = 10;
    /**
     * Current filter. It starts as the caller's value and each row tap overwrites it, so it holds
     * the last tapped row's type when OK is pressed.
     */
    private long mSelectType = CommonUtils.QUESTION_BANK_TEST_TYPE_0;
    private QuestionReport mQuestionReport; // 题库已做、错题、未做的数量

    /**
     * Holds one entry per built row, in row order; every row's tap handler walks it to clear the
     * other rows' highlight.
     */
    private List<TextView> textViewList;

    public BottomTestNumMenu(int type,long mSelectType,int mQCount,QuestionReport questionReport,Activity context, View.OnClickListener itemsOnClick) {

        this.type=type;
        this.mSelectType = mSelectType;
        this.mQCount = mQCount;
        this.mQuestionReport = questionReport;

        LayoutInflater inflater = LayoutInflater.from(context);
        clickListener = itemsOnClick;
        mContext = context;

        mMenuView = inflater.inflate(R.layout.item_list_testnummenu, null);
        linTestItem = (LinearLayout) mMenuView.findViewById(R.id.lin_item_testnummenu);
        txtCancel = (TextView) mMenuView.findViewById(R.id.item_testnummenu_cancel);
        txtOK = (TextView) mMenuView.findViewById(R.id.item_testnummenu_ok);
        // The tag starts empty and is replaced on each OK press.
        txtOK.setTag("");
        mWindowWidth = mContext.getResources().getDisplayMetrics().widthPixels; /* 设置Dowm菜单的宽度 */

        // The popup is the full screen width, full height and focusable; the anchor and side are
        // chosen in show().
        popupWindow = new PopupWindow(mMenuView, mWindowWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.popwin_anim_right_style);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.blak_color60));
        popupWindow.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(this);
        txtCancel.setOnClickListener(this);
        txtOK.setOnClickListener(this);

        // This list must exist before viewTestNumData runs, because testnumView appends to it.
        textViewList = new ArrayList<>();

        if(type==2){
            viewTestNumData();
        }

    }

    void viewTestNumData()
    {
        // Rows are added in the fixed order TYPE_0, TYPE_2, TYPE_3, TYPE_1, each showing a count
        // from mQuestionReport, which must be non-null here. A row is highlighted when mSelectType
        // equals its constant, and no row is highlighted when mSelectType matches none of them.
        linTestItem.addView(testnumView("\u5168\u90e8("+mQuestionReport.getSumNum()+")",(mSelectType==CommonUtils.QUESTION_BANK_TEST_TYPE_0)?true:false,CommonUtils.QUESTION_BANK_TEST_TYPE_0));
        linTestItem.addView(testnumView("\u5df2\u505a("+mQuestionReport.getDoneNum()+")",(mSelectType==CommonUtils.QUESTION_BANK_TEST_TYPE_2)?true:false,CommonUtils.QUESTION_BANK_TEST_TYPE_2));
        linTestItem.addView(testnumView("\u9519\u9898("+mQuestionReport.getErrorNum()+")",(mSelectType==CommonUtils.QUESTION_BANK_TEST_TYPE_3)?true:false,CommonUtils.QUESTION_BANK_TEST_TYPE_3));
        linTestItem.addView(testnumView("\u672a\u505a("+mQuestionReport.getUnDoneNum()+")",(mSelectType==CommonUtils.QUESTION_BANK_TEST_TYPE_1)?true:false,CommonUtils.QUESTION_BANK_TEST_TYPE_1));
    }

    View testnumView(final String title, boolean isHit, final long testtype)
    {
        // Inflates one row, styles it as plain or highlighted and attaches a tap handler; the
        // returned view is the row's root, which the caller adds to linTestItem.
        final View view = LinearLayout.inflate(mContext, R.layout.item_list_testnum, null);
        final TextView mTextView = (TextView) view.findViewById(R.id.item_list_testnum_title);
        textViewList.add(mTextView);
        try
        {
           mTextView.setText(title);
           mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
           mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
           if(isHit){
               mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
               mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
           }

            // A tap repaints the group like a radio set and records the row's type; it neither
            // calls the caller's listener nor closes the popup.
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(TextView mTextView : textViewList)
                    {
                        mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                        mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_color));
                    }
                    // Here mTextView again means this row's captured TextView, because the loop
                    // variable of the same name is out of scope.
                    mTextView.setBackground(mContext.getResources().getDrawable(R.drawable.frame_main_color));
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                    mSelectType = testtype;

                }
            });

        }catch (Exception e)
        {
            // A styling failure is only printed; the row view is still returned and added,
            // possibly without its text or tap handler.
            e.printStackTrace();
        }
        return view;
    }

    public void show() {
        // Anchors to the first child of the activity's content view, so the Activity must already
        // have set its content.
        View rootview = ((ViewGroup) (mContext.findViewById(android.R.id.content)))
                .getChildAt(0);
        // 设置PopupWindow显示在右侧
        popupWindow.showAtLocation(rootview, Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Cancel only closes the popup; the listener is not told, and the tag keeps whatever
            // the last OK wrote.
            case R.id.item_testnummenu_cancel:
                popupWindow.dismiss();
                break;
            case R.id.item_testnummenu_ok: {
                // The second field is the count passed in. For example, a selectType of 3 with a
                // count of 10 gives "3,10", and the listener has to split on the comma.
                txtOK.setTag(mSelectType+","+mQCount);
                // The listener receives the OK view itself, so it reads the result from v's tag.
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
            // Closes on the release of a touch that reaches the root view; returning true consumes
            // every event delivered here.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
