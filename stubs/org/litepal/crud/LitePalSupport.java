// Stand-in for the LitePal library (org.litepal.crud): base class of models kept in SQLite.
package org.litepal.crud;

import org.litepal.LitePalStore;

/**
 * Base class of a model kept in SQLite; its declared fields are the table's columns.
 */
public class LitePalSupport {

    /**
     * conditions[0] is the WHERE clause with ? placeholders and the rest are its arguments.
     * Updates the matching rows, or inserts this object when none match. Returns whether a row
     * was written.
     */
    public boolean saveOrUpdate(String... conditions) {
        return LitePalStore.saveOrUpdate(this, conditions);
    }
}
