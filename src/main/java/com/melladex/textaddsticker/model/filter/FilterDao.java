/*
 * Keeps a usage count for each filter name in LitePal and reads back the five most used.
 */
package com.melladex.textaddsticker.model.filter;

import java.util.List;

import org.litepal.LitePal;

public class FilterDao {
    public List<FilterTable> getRecentlyFilter(){
       return LitePal.order("filterCount desc").limit(5).find(FilterTable.class);
    }
    public void saveOrUpdate(Filter filter){
        // Rows are matched by name, and a null name is searched as the text "null". With no match,
        // a new row starts at count 1; otherwise the first match is incremented and written back
        // by its id.
        List<FilterTable> tables = LitePal.where("filterName = ?", filter.getFilterName() + "").find(FilterTable.class);
        if (tables.size() == 0){
            FilterTable table = new FilterTable();
            table.setFilterIndex(filter.getFilterIndex());
            table.setFilterCount(1);
            table.setFilterName(filter.getFilterName());
            table.save();
        }else {
            FilterTable table = tables.get(0);
            table.setFilterCount(table.getFilterCount() + 1);
            table.update(table.getId());
        }

    }
}
