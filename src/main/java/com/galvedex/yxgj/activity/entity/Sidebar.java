package com.galvedex.yxgj.activity.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.LetterAdapter;

/**
 * Vertical index bar "#", A to Z. Touching or sliding over a letter scrolls the list to its first
 * row filed under that letter; a letter with no rows leaves the list where it is.
 */
public class Sidebar extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint;
    private ListView mListView;
    private int mTouchIndex = -1;   //正在按住的字母

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param listView    the list to scroll; its adapter is read at each touch
     * @param selectIndex the list's selected row (not used by the bar)
     * @param type        "city" or "hospital"; either list's adapter is a LetterAdapter
     */
    public void setListView(ListView listView, int selectIndex, String type) {
        mListView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mTouchIndex ? R.color.main_tab : R.color.content_color));
            mPaint.setFakeBoldText(i == mTouchIndex);
            float baseline = cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    scrollToLetter(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollToLetter(String letter) {
        if (mListView == null) {
            return;
        }
        ListAdapter adapter = mListView.getAdapter();
        int position = -1;
        if (adapter instanceof LetterAdapter) {
            position = ((LetterAdapter<?>) adapter).getPositionForHeader(letter);
        }
        if (position >= 0) {
            mListView.setSelection(position);
        }
    }
}
