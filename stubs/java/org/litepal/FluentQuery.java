// Stand-in for LitePal (org.litepal), which no package registry serves; written from the app's calls only
// (LitePal.initialize/order/where/deleteAll, FluentQuery.limit/find, LitePalSupport.save/update/delete).
package org.litepal;

import java.util.List;

import org.litepal.crud.Tables;

/**
 * A query being built by chained calls and run by {@link #find(Class)}.
 */
public class FluentQuery {
    private String[] conditions;
    private String order;
    private String limit;

    FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Tables.query(modelClass, Tables.selection(conditions), Tables.selectionArgs(conditions), order, limit);
    }
}
