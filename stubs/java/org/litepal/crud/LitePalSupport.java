// Stand-in for LitePal (org.litepal), which no package registry serves; written from the app's calls only
// (LitePal.initialize/order/where/deleteAll, FluentQuery.limit/find, LitePalSupport.save/update/delete).
package org.litepal.crud;

/**
 * Base of the model classes: each object is a row of the table named after its class.
 */
public class LitePalSupport {
    /** Id of this object's row; 0 until it is saved or read from the table. */
    long baseObjId;

    /** Inserts this object as a new row (or rewrites its row when it already has one). */
    public boolean save() {
        if (baseObjId > 0) {
            return Tables.update(this, baseObjId) > 0;
        }
        long id = Tables.insert(this);
        if (id == -1) {
            return false;
        }
        Tables.setId(this, id);
        return true;
    }

    /** Writes this object's fields into the row with the given id; returns how many rows changed. */
    public int update(long id) {
        return Tables.update(this, id);
    }

    /** Deletes this object's row; returns how many rows were deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count = Tables.delete(getClass(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }
}
