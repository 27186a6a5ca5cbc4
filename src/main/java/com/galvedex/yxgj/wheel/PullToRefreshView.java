/*
 * Pull-to-refresh gesture handler. onInterceptTouchEvent watches each gesture until checkPull
 * decides that a pull has begun, then takes the gesture over. onTouchEvent shifts the first
 * AdapterView child with setTranslationY while the finger moves. On release, the translation
 * reached decides which listener, if any, is called. The mDownY, mPulling and mPullDown fields are
 * shared by both touch methods and reset on every ACTION_DOWN.
 */
package com.galvedex.yxgj.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout around an AdapterView. Pulling the view down while it shows its first row,
 * or up while it shows its last row, moves it with the finger; releasing past the threshold calls
 * the header or footer listener. The caller ends either with onHeaderRefreshComplete /
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    /**
     * Raw screen Y at ACTION_DOWN; every delta is measured from it.
     */
    private float mDownY;
    private boolean mPulling;
    private boolean mPullDown;      //true: 下拉, false: 上拉
    private int mTouchSlop;
    private int mRefreshDistance;   //松手即刷新的距离

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; for example, density 2.0 gives 120 px, which needs a 240 px drag
        // because the offset follows half the finger's movement.
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Only moves the list back; it does not notify anything.
     */
    public void onHeaderRefreshComplete() {
        setPullOffset(0);
    }

    public void onFooterRefreshComplete() {
        setPullOffset(0);
    }

    /**
     * Returns the first AdapterView child, or null if there is none, in which case every pull is
     * ignored.
     */
    private AdapterView<?> getAdapterView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                return (AdapterView<?>) getChildAt(i);
            }
        }
        return null;
    }

    private boolean isAtTop(AdapterView<?> view) {
        View first = view.getChildAt(0);
        // An empty list counts as being at the top; otherwise the first row must be position 0 and
        // not scrolled above the padding.
        return first == null || (view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop());
    }

    private boolean isAtBottom(AdapterView<?> view) {
        View last = view.getChildAt(view.getChildCount() - 1);
        // An empty list also counts as being at the bottom, so an empty list allows a pull in
        // either direction.
        return last == null || (view.getLastVisiblePosition() == view.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom());
    }

    private void setPullOffset(float offset) {
        AdapterView<?> view = getAdapterView();
        if (view != null) {
            // Only the list moves; this layout keeps its own position.
            view.setTranslationY(offset);
        }
    }

    /** 在首行处下拉或在末行处上拉超过 touch slop 时开始拖动 */
    private void checkPull(AdapterView<?> view, float deltaY) {
        // The direction is chosen once per gesture; a pull is started only for a direction whose
        // listener is set.
        if (!mPulling && view != null) {
            if (deltaY > mTouchSlop && mOnHeaderRefreshListener != null && isAtTop(view)) {
                mPulling = true;
                mPullDown = true;
            } else if (deltaY < -mTouchSlop && mOnFooterRefreshListener != null && isAtBottom(view)) {
                mPulling = true;
                mPullDown = false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(getAdapterView(), ev.getRawY() - mDownY);
                break;
        }
        // Once a pull starts, returning true takes the gesture from the child, and the remaining
        // moves arrive in onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                mPulling = false;
                // Claims the gesture even when no child consumed the down event, so moves keep
                // arriving here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mDownY;
                checkPull(getAdapterView(), deltaY);
                if (mPulling) {
                    // 跟随手指移动一半的距离, 方向不反转
                    setPullOffset(mPullDown ? Math.max(0, deltaY / 2) : Math.min(0, deltaY / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AdapterView<?> view = getAdapterView();
                // Read before the reset below, which would otherwise turn it into 0.
                float offset = view != null ? view.getTranslationY() : 0;
                mPulling = false;
                setPullOffset(0);
                // A cancel only moves the list back; only a real release past the distance calls a
                // listener.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (offset >= mRefreshDistance) {
                        mOnHeaderRefreshListener.onHeaderRefresh(this);
                    } else if (offset <= -mRefreshDistance) {
                        mOnFooterRefreshListener.onFooterRefresh(this);
                    }
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default LinearLayout handling.
        return super.onTouchEvent(ev);
    }

    /** 下拉刷新 */
    public interface OnHeaderRefreshListener {
        /**
         * Called on the UI thread during ACTION_UP; the list is already back at offset 0 when it
         * runs.
         */
        void onHeaderRefresh(PullToRefreshView view);
    }

    /** 上拉加载 */
    public interface OnFooterRefreshListener {
        /**
         * Called the same way after a pull up past the distance.
         */
        void onFooterRefresh(PullToRefreshView view);
    }
}
