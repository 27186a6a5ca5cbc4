package com.galvedex.yxgj.activity.adapter;

import android.content.Context;

import com.galvedex.yxgj.activity.entity.Region;

/**
 * Regions under their pinyin letter headers.
 */
public class RegionAdapter extends LetterAdapter<Region> {

    /** The second argument is passed as "" by every caller and is not used. */
    public RegionAdapter(Context context, String type) {
        super(context);
    }

    @Override
    String getName(Region item) {
        return item.getName();
    }

    @Override
    String getHeader(Region item) {
        return item.getHeader();
    }
}
