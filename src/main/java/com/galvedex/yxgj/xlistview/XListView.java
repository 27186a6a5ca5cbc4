/*
 * Extends ListView with a stretchable header row for pull-to-refresh and a footer whose bottom
 * margin grows for pull-to-load. onTouchEvent divides each vertical finger move by OFFSET_RADIO
 * and feeds the result to setHeaderVisibleHeight or setFooterPull. On release it compares the
 * stretch with mHeaderHeight or mFooterPullMax and either calls startRefresh or startLoadMore or
 * springs back to zero. The flags mPullRefreshing and mPullLoading stop the touch path from
 * starting the same work twice until the caller clears them with stopRefresh or stopLoadMore.
 * Every touch event is still handed to ListView, so ordinary scrolling and item taps keep working.
 */
package com.galvedex.yxgj.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.R;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is always the row
 * at position 0 (height 0 while idle), so item positions run one ahead of the data index.
 * Pulling down past the header height and releasing calls onRefresh; pulling up at the bottom, or
 * tapping the footer, calls onLoadMore. The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    /** 手指移动距离与头部拉伸距离之比 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is being tracked, so the next event takes its own raw Y as the start
     * instead of producing a jump from a stale value.
     */
    private float mLastY = -1;
    private IXListViewListener mListener;

    private View mHeaderContainer;      //头部容器, 其高度即下拉露出的高度
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;          //松手即刷新的高度
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterContent;
    private TextView mFooterHint;
    private int mFooterPull;            //底部上拉距离
    private int mFooterPullMax;         //松手即加载的距离
    /**
     * Starts false, and the constructor also calls setPullLoadEnable(false), so the footer stays
     * hidden until the caller turns loading on.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both thresholds are in dp and converted to pixels. At density 2.0 the header must exceed
        // 120 px and the footer pull must exceed 100 px before release triggers.
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mFooterPullMax = (int) (50 * density);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this list as parent but attachToRoot false yields list layout params
        // without adding the view as a child; addHeaderView adds it as a row instead.
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // Passing false makes the header row unselectable, so taps on it are not reported as item
        // clicks. Adding it in the constructor places it before any adapter the caller sets.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap on the footer goes through the same enable and busy checks in startLoadMore as a
        // pull does.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the inner content is hidden and the container keeps its height. Stretching stops
        // because onTouchEvent checks mEnablePullRefresh, and a header already open is collapsed
        // on release.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Changing the setting also drops any load in progress, so a later stopLoadMore finds
        // mPullLoading false and does nothing.
        mPullLoading = false;
        mFooterHint.setText("加载更多");
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag is cleared before the height is set, so setHeaderVisibleHeight rewrites the
            // hint to the idle text; the height 0 is not above mHeaderHeight.
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        // Does nothing unless a load was started, so extra calls leave the footer text alone.
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("加载更多");
        }
    }

    /** 显示在头部的上次刷新时间 */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    private int getHeaderVisibleHeight() {
        // The container's layout height is the only record of how far the header is pulled; no
        // separate field holds it.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Negative heights are clamped. For example, with height 10 and an upward move of 40 px,
        // 40 / 1.8 truncates to 22, and 10 - 22 = -12 becomes 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
        if (!mPullRefreshing) {
            // The test is strictly greater, so a height of exactly mHeaderHeight still shows the
            // pull hint. While refreshing, the refreshing text is left in place.
            mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void setFooterPull(int pull) {
        // The pull is stored as the footer content's bottom margin, so the footer grows under the
        // finger. Negative values clamp to 0 in the same way as the header.
        mFooterPull = Math.max(0, pull);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = mFooterPull;
        mFooterContent.setLayoutParams(lp);
        if (!mPullLoading) {
            mFooterHint.setText(mFooterPull > mFooterPullMax ? "松开载入更多" : "加载更多");
        }
    }

    private void startRefresh() {
        // The flag is set before the height so that setHeaderVisibleHeight keeps the refreshing
        // hint. The header then rests at exactly mHeaderHeight while the listener works.
        mPullRefreshing = true;
        mHeaderHint.setText("正在刷新...");
        setHeaderVisibleHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Returning here ignores taps and releases while loading is off or a load is already
        // running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        // The flag is set before the listener runs, so a tap or release made during the callback
        // is refused.
        mPullLoading = true;
        mFooterHint.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If a MOVE arrives without a DOWN seen here, the gesture starts at the current point and
        // the first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a finger moving 90 px down gives a deltaY of 90, which adds 50 px of
                // header height (90 / 1.8).
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header stretches only at the top of the list. When it is collapsed, only
                // downward moves open it, so an upward drag scrolls the list normally; once it is
                // open, upward moves shrink it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 顶部下拉: 拉伸头部并保持其在最上方
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the header row pinned at the top while its height changes, so the list
                    // does not scroll away under the finger.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // 底部上拉
                    setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
                }
                break;
            // Every action other than DOWN and MOVE, including UP and CANCEL, ends the gesture
            // here.
            default:
                // 松手
                mLastY = -1;
                // A header held open by a running refresh is left as it is.
                if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    // At density 2.0 the header must be above 120 px, which needs a finger travel
                    // of more than 216 px.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                if (mFooterPull > 0) {
                    // The decision is read before setFooterPull(0) resets mFooterPull; read
                    // afterwards, it would always be false.
                    boolean load = mFooterPull > mFooterPullMax;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Always passed on, so ListView also scrolls during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called when a refresh starts; until stopRefresh is called, the touch path starts no
         * further refresh.
         */
        void onRefresh();

        /**
         * Called when a load starts from a pull or a footer tap; until stopLoadMore or
         * setPullLoadEnable is called, further loads are refused.
         */
        void onLoadMore();
    }
}
