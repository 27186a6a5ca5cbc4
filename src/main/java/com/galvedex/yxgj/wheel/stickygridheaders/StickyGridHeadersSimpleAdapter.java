package com.galvedex.yxgj.wheel.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Interface to attach headers to {@link StickyGridHeadersGridView}
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter{
    
    /**
     * @return the header id for the given position
     */
    long getHeaderId(int position);

    /**
     * Create a View to display the header data at the specified position in the set
     * @param position position of the item whose header is displayed
     * @param convertView the old view to reuse, if possible.
     * @param parent the parent that this view will eventually be attached to
     * @return a View corresponding to the header at the specified position
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
