// Stand-in for LitePal (org.litepal), which no package registry serves; written from the app's calls only
// (LitePal.initialize/order/where/deleteAll, FluentQuery.limit/find, LitePalSupport.save/update/delete).
package org.litepal;

import android.content.Context;

import org.litepal.crud.Tables;

/**
 * Entry point: rows of LitePalSupport subclasses live in one SQLite file, one table per class.
 */
public final class LitePal {

    private LitePal() {
    }

    /** Opens (on first use) the database in the application's database folder. */
    public static void initialize(Context context) {
        Tables.init(context.getApplicationContext());
    }

    /** Orders the rows by an SQL order clause, e.g. {@code "filterCount desc"}. */
    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    /** Filters the rows: {@code where("filterName = ?", value)}; values are bound as SQL parameters. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** Deletes the rows of modelClass's table that match the conditions (all rows when none); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Tables.delete(modelClass, Tables.selection(conditions), Tables.selectionArgs(conditions));
    }
}
