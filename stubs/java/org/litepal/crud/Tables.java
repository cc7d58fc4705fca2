// Stand-in for LitePal (org.litepal), which no package registry serves; written from the app's calls only
// (LitePal.initialize/order/where/deleteAll, FluentQuery.limit/find, LitePalSupport.save/update/delete).
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The stand-in's SQLite side (not part of the app-facing API). A model class maps to the table named after its simple
 * name: an {@code id} integer primary key plus one column per declared non-static, non-transient field of type
 * int/long/boolean/float/double/String (or boxed). A field named {@code id} in the model mirrors the row id.
 * The table is created on first use and missing columns are added.
 */
public final class Tables {
    static final String DATABASE = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> ready = new HashSet<>();

    private Tables() {
    }

    public static synchronized void init(Context appContext) {
        if (appContext == context) {
            return;
        }
        if (database != null) {
            database.close();
            database = null;
        }
        ready.clear();
        context = appContext;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (database == null) {
            database = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        }
        if (ready.add(modelClass)) {
            String table = modelClass.getSimpleName();
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> columns = new HashSet<>();
            try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                int name = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(name).toLowerCase(Locale.ROOT));
                }
            }
            for (Field field : columns(modelClass)) {
                if (!columns.contains(field.getName().toLowerCase(Locale.ROOT))) {
                    database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + " " + sqlType(field));
                }
            }
        }
        return database;
    }

    /** The where clause of LitePal-style conditions ({@code "name = ?", value, ...}), or null for all rows. */
    public static String selection(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** The values bound to the where clause's {@code ?}s, or null when there are none. */
    public static String[] selectionArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static <T> List<T> query(Class<T> modelClass, String selection, String[] args, String order, String limit) {
        List<Field> fields = columns(modelClass);
        Field idField = idField(modelClass);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db(modelClass).query(modelClass.getSimpleName(), null, selection, args, null, null, order, limit)) {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            while (cursor.moveToNext()) {
                T row = newInstance(modelClass);
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column != -1) {
                        read(cursor, column, row, field);
                    }
                }
                long id = cursor.getLong(idColumn);
                if (row instanceof LitePalSupport) {
                    ((LitePalSupport) row).baseObjId = id;
                }
                setIdField(row, idField, id);
                rows.add(row);
            }
        }
        return rows;
    }

    public static int delete(Class<?> modelClass, String selection, String[] args) {
        return db(modelClass).delete(modelClass.getSimpleName(), selection, args);
    }

    static long insert(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        return db(modelClass).insert(modelClass.getSimpleName(), "id", values(model));
    }

    static int update(LitePalSupport model, long id) {
        Class<?> modelClass = model.getClass();
        return db(modelClass).update(modelClass.getSimpleName(), values(model), "id = ?", new String[]{String.valueOf(id)});
    }

    /** After an insert: the object now carries its row id (also in the model's own id field, if it has one). */
    static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        setIdField(model, idField(model.getClass()), id);
    }

    private static ContentValues values(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Cursor cursor, int column, Object row, Field field) {
        Class<?> type = field.getType();
        try {
            if (cursor.isNull(column)) {
                if (!type.isPrimitive()) {
                    field.set(row, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(row, cursor.getInt(column));
            } else if (type == long.class || type == Long.class) {
                field.set(row, cursor.getLong(column));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(row, cursor.getInt(column) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(row, cursor.getFloat(column));
            } else if (type == double.class || type == Double.class) {
                field.set(row, cursor.getDouble(column));
            } else {
                field.set(row, cursor.getString(column));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No no-argument constructor in " + modelClass.getName(), e);
        }
    }

    /** The mapped fields of the class and its superclasses below LitePalSupport, without the model's own id field. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isMapped(field) && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (isMapped(field) && field.getName().equalsIgnoreCase("id")
                        && (type == int.class || type == Integer.class || type == long.class || type == Long.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static void setIdField(Object row, Field idField, long id) {
        if (idField == null) {
            return;
        }
        Class<?> type = idField.getType();
        try {
            if (type == int.class || type == Integer.class) {
                idField.set(row, (int) id);
            } else {
                idField.set(row, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isMapped(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                && sqlType(field) != null;
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }
}
