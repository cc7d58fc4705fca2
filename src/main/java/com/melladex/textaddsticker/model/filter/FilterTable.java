/*
 * LitePal-persisted row holding a filter's name, its index and how many times it has been applied,
 * as written by FilterDao.saveOrUpdate. The stored index is the same number FilterEnum.getFilter
 * takes.
 */
package com.melladex.textaddsticker.model.filter;

import org.litepal.crud.LitePalSupport;

public class FilterTable extends LitePalSupport {
    private int filterIndex;
    private String filterName;
    private int filterCount;

    /**
     * Row id that FilterDao reads back to update the matched row in place.
     */
    private int id;

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
