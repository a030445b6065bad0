// Stand-in for the LitePal library (org.litepal): the SQLite storage behind LitePal and
// LitePalSupport. Not part of LitePal's own API.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps model objects in the SQLite database "litepal.db": one table per class, named after its
 * simple name, with a TEXT column per declared non-static field (String, int, long or boolean).
 * Tables are created on first use. Values always go to SQLite as bound parameters.
 */
public final class LitePalStore {
    private static final String DATABASE_NAME = "litepal.db";

    private static SQLiteOpenHelper helper;

    private LitePalStore() {
    }

    static synchronized void initialize(Context context) {
        if (helper != null) {
            return;
        }
        // The name and version are fixed here and onUpgrade does nothing; LitePal reads both from
        // litepal.xml and upgrades its tables when the version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = open(modelClass);
        List<Field> fields = fields(modelClass);
        String[] columns = new String[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = quote(fields.get(i).getName());
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table(modelClass), columns, null, null, null, null, null)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    if (!cursor.isNull(i)) {
                        setField(item, fields.get(i), cursor.getString(i));
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = open(modelClass);
        return db.delete(table(modelClass), where(conditions), whereArgs(conditions));
    }

    /**
     * Updates the rows matching the conditions with the object's fields, or inserts the object
     * when none match (or when no conditions are given).
     */
    public static boolean saveOrUpdate(Object model, String... conditions) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = open(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(modelClass)) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(quote(field.getName()));
                } else {
                    values.put(quote(field.getName()), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        db.beginTransaction();
        try {
            int updated = 0;
            if (conditions.length > 0) {
                updated = db.update(table(modelClass), values, where(conditions), whereArgs(conditions));
            }
            boolean saved = updated > 0 || db.insert(table(modelClass), null, values) != -1;
            db.setTransactionSuccessful();
            return saved;
        } finally {
            db.endTransaction();
        }
    }

    private static SQLiteDatabase open(Class<?> modelClass) {
        SQLiteOpenHelper current;
        synchronized (LitePalStore.class) {
            current = helper;
        }
        if (current == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        SQLiteDatabase db = current.getWritableDatabase();
        // Every column is TEXT and there is no id column; LitePal makes typed columns and an
        // auto-increment id primary key for each mapped class.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass)).append(" (");
        List<Field> fields = fields(modelClass);
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(fields.get(i).getName())).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    /** Table name from the class's simple name (a Java identifier, never user data). */
    private static String table(Class<?> modelClass) {
        return quote(modelClass.getSimpleName());
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            Class<?> type = field.getType();
            if (type != String.class && type != int.class && type != long.class && type != boolean.class) {
                throw new IllegalStateException("unsupported field type " + type.getName() + " of "
                        + modelClass.getName() + "." + field.getName());
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static void setField(Object item, Field field, String value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(item, Integer.parseInt(value));
        } else if (type == long.class) {
            field.setLong(item, Long.parseLong(value));
        } else if (type == boolean.class) {
            field.setBoolean(item, Boolean.parseBoolean(value));
        } else {
            field.set(item, value);
        }
    }

    private static String where(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
