/*
 * Stand-in for the youth banner library's Banner view, not the real one. Here it shows the
 * images it is given one at a time, each through the given ImageLoader, with the current image's
 * title along the bottom, and while it is attached to a window it moves to the next image every
 * delay milliseconds (a Handler on the main looper), wrapping round after the last. Swiping, the
 * page animation and the indicator are not rebuilt: the style, animation and indicator position
 * are recorded only.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mPages;
    private final TextView mTitle;

    private int mBannerStyle;
    private ImageLoader mImageLoader;
    private final List<Object> mImages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private Transformer mTransformer;
    private boolean mAutoPlay = true;
    private int mDelayTime = 2000;
    private int mIndicatorGravity;

    private boolean mStarted;
    private int mCurrent;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mPages.getChildCount() > 1) {
                showPage((mCurrent + 1) % mPages.getChildCount());
                mHandler.postDelayed(this, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPages = new FrameLayout(context);
        addView(mPages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setBackgroundColor(0x66000000);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        mTitle.setPadding(padding, padding / 2, padding, padding / 2);
        mTitle.setVisibility(View.GONE);
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Recorded only; the title is shown whenever the current image has one. */
    public void setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /** The image paths, each handed to the ImageLoader as is. Copied when start() runs. */
    public void setImages(List<?> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
    }

    /** Recorded only; pages change without animation. */
    public void setBannerAnimation(Transformer transformer) {
        mTransformer = transformer;
    }

    /** Titles by position: titles.get(n) goes with image n. */
    public void setBannerTitles(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
    }

    /** Whether start() moves through the images by itself; true unless set otherwise. */
    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        scheduleNextPage();
    }

    /** Milliseconds each image stays before the next; 2000 unless set otherwise. */
    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        scheduleNextPage();
    }

    /** Recorded only; no indicator is drawn. */
    public void setIndicatorGravity(int indicatorGravity) {
        mIndicatorGravity = indicatorGravity;
    }

    /**
     * Builds one page per image through the ImageLoader, shows the first with its title and
     * starts auto-play. Called again, it rebuilds the pages from the current settings.
     */
    public void start() {
        mHandler.removeCallbacks(mNextPage);
        mPages.removeAllViews();
        if (mImageLoader != null) {
            for (Object path : mImages) {
                ImageView imageView = mImageLoader.createImageView(getContext());
                mPages.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mImageLoader.displayImage(getContext(), path, imageView);
            }
        }
        mStarted = true;
        showPage(0);
        scheduleNextPage();
    }

    private void showPage(int position) {
        mCurrent = position;
        for (int i = 0; i < mPages.getChildCount(); i++) {
            mPages.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        String title = position < mTitles.size() && position < mPages.getChildCount()
                ? mTitles.get(position) : null;
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    private void scheduleNextPage() {
        mHandler.removeCallbacks(mNextPage);
        if (mStarted && mAutoPlay && mPages.getChildCount() > 1 && isAttachedToWindow()) {
            mHandler.postDelayed(mNextPage, mDelayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
