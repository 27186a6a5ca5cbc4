/*
 * Stand-in for the BubblePopup library's BubblePopupWindow, not the real one. Here it is a plain
 * PopupWindow that shows the view it is given right below (or above) an anchor view, with a small
 * triangle pointing back at the anchor at the given horizontal offset. A touch outside or the
 * back key closes it.
 */
package com.yuyh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private final LinearLayout mBubble;
    private final ArrowView mArrow;
    private View mBubbleView;

    public BubblePopupWindow(Context context) {
        super(context);
        mBubble = new LinearLayout(context);
        mBubble.setOrientation(LinearLayout.VERTICAL);
        mArrow = new ArrowView(context);
        setContentView(mBubble);
        // Until the caller sets a size, the popup is as large as its content.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The view shown in the bubble; it replaces any view set before. */
    public void setBubbleView(View view) {
        mBubbleView = view;
    }

    /**
     * Shows the bubble view below the anchor (gravity Gravity.TOP: above it; any other gravity is
     * taken as Gravity.BOTTOM), left-aligned with the anchor. bubbleOffset is the distance in
     * pixels from the bubble's left edge to the tip of the triangle that points at the anchor.
     */
    public void show(View anchor, int gravity, float bubbleOffset) {
        boolean above = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        mBubble.removeAllViews();
        if (mBubbleView != null && mBubbleView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBubbleView.getParent()).removeView(mBubbleView);
        }
        mArrow.setPointsUp(!above);
        mArrow.setTipX(bubbleOffset);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mArrow.heightPx());
        if (!above) {
            mBubble.addView(mArrow, arrowParams);
        }
        if (mBubbleView != null) {
            // The bubble view takes whatever height the popup has left after the triangle.
            mBubble.addView(mBubbleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (above) {
            mBubble.addView(mArrow, arrowParams);
        }
        if (isShowing()) {
            dismiss();
        }
        if (above) {
            mBubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = getHeight() > 0 ? getHeight() : mBubble.getMeasuredHeight();
            showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        } else {
            showAsDropDown(anchor, 0, 0);
        }
    }

    /** The small triangle between the anchor and the bubble view. */
    private static class ArrowView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mSize;
        private boolean mPointsUp = true;
        private float mTipX;

        ArrowView(Context context) {
            super(context);
            mSize = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
        }

        int heightPx() {
            return mSize;
        }

        void setPointsUp(boolean pointsUp) {
            mPointsUp = pointsUp;
            invalidate();
        }

        void setTipX(float tipX) {
            mTipX = tipX;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The tip stays far enough from either edge for the whole triangle to fit.
            float tip = Math.max(mSize, Math.min(mTipX, getWidth() - mSize));
            mPath.reset();
            if (mPointsUp) {
                mPath.moveTo(tip, 0);
                mPath.lineTo(tip - mSize, getHeight());
                mPath.lineTo(tip + mSize, getHeight());
            } else {
                mPath.moveTo(tip, getHeight());
                mPath.lineTo(tip - mSize, 0);
                mPath.lineTo(tip + mSize, 0);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
