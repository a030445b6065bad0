// Stand-in for the LitePal library (org.litepal): rows are kept in SQLite through LitePalStore.
package org.litepal;

import android.content.Context;

import java.util.List;

/**
 * Entry point of the stand-in LitePal: open the database, read all rows of a class, delete rows.
 */
public class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePalStore.initialize(context);
    }

    /**
     * Takes no ids, unlike LitePal's findAll(Class, long...), so it always returns every row.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return LitePalStore.findAll(modelClass);
    }

    /**
     * conditions[0] is the WHERE clause with ? placeholders and the rest are its arguments; with
     * no conditions every row is deleted. Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalStore.deleteAll(modelClass, conditions);
    }
}
