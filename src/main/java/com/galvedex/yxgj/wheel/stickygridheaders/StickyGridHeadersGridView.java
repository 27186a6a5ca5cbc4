package com.galvedex.yxgj.wheel.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that lays out a {@link StickyGridHeadersBaseAdapter} by sections: each section starts a
 * new row with its header view drawn across the full width, then that section's items. The grid
 * is fed a wrapping adapter that pads the header row and the section's last short row with empty
 * filler cells; the delegate's getView gets the flat item index, headers not counted.
 */
public class StickyGridHeadersGridView extends GridView {

    private int mRequestedColumns;  //numColumns set from XML or code; no initializer, set in super()
    private SectionAdapter mSectionAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * GridView places a cell wider than its column by the horizontal gravity, so a centred header
     * cell would start left of the grid. Rows keep to the left; items fill their columns anyway.
     */
    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.LEFT);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mSectionAdapter != null) {
            mSectionAdapter.mDelegate.unregisterDataSetObserver(mSectionAdapter.mObserver);
            mSectionAdapter = null;
        }
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            mSectionAdapter = new SectionAdapter((StickyGridHeadersBaseAdapter) adapter,
                    mRequestedColumns > 0 ? mRequestedColumns : 1);
            adapter = mSectionAdapter;
        }
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only now.
        int columns = getNumColumns();
        if (mSectionAdapter != null && columns > 0 && columns != mSectionAdapter.mColumns) {
            mSectionAdapter.mColumns = columns;
            mSectionAdapter.notifyDataSetChanged();
        }
    }

    /** Holds a header view and measures it to the grid's full inner width. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - getListPaddingLeft() - getListPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell. GridView places the next row under the last cell of a row, so a filler takes the
     * height of the cell just before it in its row (the header, an item, or another filler).
     */
    private static class FillerCell extends View {
        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent != null ? parent.indexOfChild(this) : -1;
            if (index > 0) {
                height = parent.getChildAt(index - 1).getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /** Flat cell list: per section, one header row (header + fillers), then its items padded to full rows. */
    private class SectionAdapter extends BaseAdapter {
        static final int HEADER = 0;
        static final int ITEM = 1;
        static final int FILLER = 2;

        final StickyGridHeadersBaseAdapter mDelegate;
        int mColumns;
        final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        /** Result of locate(): the cell kind and the section or flat item index. */
        private int mKind;
        private int mIndex;

        SectionAdapter(StickyGridHeadersBaseAdapter delegate, int columns) {
            mDelegate = delegate;
            mColumns = columns;
            delegate.registerDataSetObserver(mObserver);
        }

        private int paddedCount(int count) {
            return count + (mColumns - count % mColumns) % mColumns;
        }

        private void locate(int position) {
            int items = 0;
            for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
                int count = mDelegate.getCountForHeader(section);
                if (position < mColumns) {
                    mKind = position == 0 ? HEADER : FILLER;
                    mIndex = section;
                    return;
                }
                position -= mColumns;
                if (position < paddedCount(count)) {
                    mKind = position < count ? ITEM : FILLER;
                    mIndex = items + position;
                    return;
                }
                position -= paddedCount(count);
                items += count;
            }
            mKind = FILLER;
            mIndex = 0;
        }

        @Override
        public int getCount() {
            int total = 0;
            for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
                total += mColumns + paddedCount(mDelegate.getCountForHeader(section));
            }
            return total;
        }

        @Override
        public Object getItem(int position) {
            locate(position);
            return mKind == ITEM ? mDelegate.getItem(mIndex) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            locate(position);
            return mKind == ITEM && mDelegate.isEnabled(mIndex);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            locate(position);
            if (mKind == ITEM) {
                return mDelegate.getItemViewType(mIndex);
            }
            return mDelegate.getViewTypeCount() + (mKind == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            locate(position);
            if (mKind == ITEM) {
                return mDelegate.getView(mIndex, convertView, parent);
            }
            if (mKind == FILLER) {
                return convertView instanceof FillerCell ? convertView : new FillerCell(parent.getContext());
            }
            HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View header = mDelegate.getHeaderView(mIndex, old, cell);
            if (header != old) {
                cell.removeAllViews();
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                cell.addView(header);
            }
            return cell;
        }
    }
}
