package com.melladex.textaddsticker.model.filter;

/**
 * Base of the two kinds of filter: its display name, its index, its type (0 PhotoProcessing, 1 GPU)
 * and its strength (0..100, used by the GPU filters).
 */
public abstract class FilterImpl implements Filter {
    protected String filterName;
    protected int filterIndex;
    protected int type;
    protected int progress = 50;

    public FilterImpl(String filterName, int filterIndex) {
        this.filterName = filterName;
        this.filterIndex = filterIndex;
    }

    @Override
    public String getFilterName() {
        return filterName;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
