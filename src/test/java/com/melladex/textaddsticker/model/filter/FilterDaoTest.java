/*
 * Checks that FilterDao counts how often each filter is saved and that getRecentlyFilter returns
 * the five with the highest counts, highest first, with each row's name, count and index. Seven
 * filters are saved a different number of times each, and the list is then read back once.
 */
package com.melladex.textaddsticker.model.filter;

import static org.junit.Assert.assertEquals;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.model.filter.FilterItemGenerator.FilterEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterDaoTest {

    @Before
    public void consentGiven() {
        BaseApplication.app.init(); // LitePal.initialize, as after the user's consent
    }

    @Test
    public void recentFiltersAreTheFiveMostUsed() {
        FilterDao dao = new FilterDao();
        // uses, as FilterFragment saves the chosen FilterEnum on OK
        FilterEnum[] filters = {FilterEnum.SOFT, FilterEnum.BLACK, FilterEnum.RETRO, FilterEnum.HUE,
                FilterEnum.MOSAIC, FilterEnum.FILM, FilterEnum.SEPIATONE};
        // Counts pair with filters by position: BLACK 7, MOSAIC 6, SEPIATONE 5, HUE 4 and FILM 3
        // make the five, while SOFT 2 and RETRO 1 are left out.
        int[] uses = {2, 7, 1, 4, 6, 3, 5};
        for (int i = 0; i < filters.length; i++) {
            for (int n = 0; n < uses[i]; n++) {
                // Repeated calls for the same filter must add up into one row's count for the
                // totals asserted below to equal these loop totals.
                dao.saveOrUpdate(filters[i]);
            }
        }

        List<FilterTable> recent = dao.getRecentlyFilter();
        List<String> names = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (FilterTable table : recent) {
            names.add(table.getFilterName());
            counts.add(table.getFilterCount());
        }
        assertEquals(Arrays.asList("黑白", "马赛克", "棕褐色调", "色调", "电影"), names);
        assertEquals(Arrays.asList(7, 6, 5, 4, 3), counts);
        // Row 0 has the top count, 7, so it must carry BLACK's index.
        assertEquals(FilterEnum.BLACK.getFilterIndex(), recent.get(0).getFilterIndex());
    }
}
