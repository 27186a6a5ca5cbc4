package com.galvedex.yxgj.activity.adapter;

import android.content.Context;

import com.galvedex.yxgj.activity.entity.Hospital;

/**
 * Hospitals under their pinyin letter headers.
 */
public class HospitalAdapter extends LetterAdapter<Hospital> {

    /** The second argument is passed as "" by every caller and is not used. */
    public HospitalAdapter(Context context, String type) {
        super(context);
    }

    @Override
    String getName(Hospital item) {
        return item.getName();
    }

    @Override
    String getHeader(Hospital item) {
        return item.getHeader();
    }
}
