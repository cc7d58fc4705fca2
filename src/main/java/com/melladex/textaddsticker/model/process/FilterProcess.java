/*
 * Applies an optional filter to a bitmap as a Process step, returning the input bitmap unchanged
 * when no filter is given or its filter index is 0.
 */
package com.melladex.textaddsticker.model.process;

import android.graphics.Bitmap;

import com.melladex.textaddsticker.model.filter.Filter;

/**
 * 类说明：滤镜处理
 */
public class FilterProcess implements Process {

    private Filter mFilter;

    public FilterProcess(Filter filter) {
        mFilter = filter;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (mFilter == null) return bitmap;
        if (mFilter.getFilterIndex() == 0) return bitmap;
        return mFilter.filterBitmap(bitmap);
    }
}
