package com.galvedex.yxgj.wheel.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Interface to attach headers to items in a {@link StickyGridHeadersGridView}
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter{

    /**
     * @return the total number of headers
     */
    int getNumHeaders();

    /**
     * Get a View that displays the header data at the specified position in the set
     * @param position position of the header from 0 to getNumHeaders()
     * @param convertView the old view to reuse, if possible.
     * @param parent the parent that this view will eventually be attached to
     * @return a View corresponding to the header at the specified position
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * @return the number of items in the section indicated by headerNumber.
     * @param headerNumber the header to fetch the number of items for
     */
    int getCountForHeader(int headerNumber);
    default boolean hasStableIds() { return false; }
}
