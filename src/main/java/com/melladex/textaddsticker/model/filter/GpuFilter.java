/*
 * Adapts a GPUImage filter to the FilterImpl interface. Each filterBitmap call renders the given
 * bitmap through a fresh GPUImage with the wrapped filter. Before rendering, it tunes that filter
 * to the inherited progress when the filter has an adjustable parameter. The same filter instance
 * is reused and re-adjusted on every call.
 */
package com.melladex.textaddsticker.model.filter;

import android.graphics.Bitmap;

import com.ixralio.map.base.BaseApplication;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GpuFilter extends FilterImpl {
    private GPUImageFilter mGpuFilter;

    public GpuFilter(String name, int filterIndex, GPUImageFilter gpuFilter) {
        super(name, filterIndex);
        mGpuFilter = gpuFilter;
        this.type = 1;

    }


    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {
        GPUImage gpuImage = new GPUImage(BaseApplication.context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(bitmap);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(mGpuFilter);
        if (adjuster.canAdjust()) {
            adjuster.adjust(progress);
        }
        gpuImage.setFilter(mGpuFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public GPUImageFilter getGpu() {
        return mGpuFilter;
    }
}
