// Stand-in for LitePal (org.litepal, an ORM over SQLite): maps model classes to tables by reflection.
// Table = simple class name, one column per stored field (field name), "id" = the row id; booleans are
// stored as 1/0, numbers as integer/real, strings as text. Fields marked @Column(ignore = true),
// static and transient fields are not stored.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates, saves and loads model tables by reflection. Unlike LitePal, fields of other types, such
 * as java.util.Date or collections of associated models, get no column and are neither saved nor
 * loaded. save never writes associated models.
 */
public class DataHandler {

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static boolean isIdName(String name) {
        return "id".equalsIgnoreCase(name) || "_id".equalsIgnoreCase(name);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "text";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        return null;
    }

    /** Stored fields of a model (its own and its superclasses' up to LitePalSupport), the id field included. */
    private static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = COLUMNS.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    Column column = f.getAnnotation(Column.class);
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || (column != null && column.ignore())
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            COLUMNS.put(modelClass, list);
        }
        return list;
    }

    private static String columnDef(Field f) {
        StringBuilder sb = new StringBuilder(f.getName()).append(' ').append(sqlType(f.getType()));
        Column column = f.getAnnotation(Column.class);
        if (column != null && column.defaultValue().length() > 0) {
            sb.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
        }
        return sb.toString();
    }

    /** Creates the tables of the given models and adds columns that an older table lacks. */
    public static void createOrUpgrade(SQLiteDatabase db, List<Class<?>> modelClasses) {
        // This runs whenever it is called and only ever adds columns, whereas LitePal acts when
        // the configured version rises and also drops columns whose fields were removed.
        for (Class<?> modelClass : modelClasses) {
            String table = tableName(modelClass);
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) {
                if (!isIdName(f.getName())) {
                    sql.append(", ").append(columnDef(f));
                }
            }
            db.execSQL(sql.append(')').toString());
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
                }
            } finally {
                cursor.close();
            }
            for (Field f : fields(modelClass)) {
                if (!isIdName(f.getName()) && !existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("alter table " + table + " add column " + columnDef(f));
                }
            }
        }
    }

    private static ContentValues values(LitePalSupport model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields(model.getClass())) {
            if (isIdName(f.getName())) {
                continue;
            }
            Object v = f.get(model);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Character) {
                values.put(f.getName(), v.toString());
            } else if (v instanceof Number) {
                if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else {
                    values.put(f.getName(), ((Number) v).longValue());
                }
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static void setId(Object model, long id) throws IllegalAccessException {
        for (Field f : fields(model.getClass())) {
            if (isIdName(f.getName())) {
                if (f.getType() == int.class || f.getType() == Integer.class) {
                    f.set(model, (int) id);
                } else {
                    f.set(model, id);
                }
            }
        }
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = id;
        }
    }

    /** Inserts a new model (and fills its id) or updates the row of a saved one. */
    static void save(LitePalSupport model) {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            ContentValues values = values(model);
            String table = tableName(model.getClass());
            if (model.baseObjId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
            } else {
                long id = db.insertOrThrow(table, null, values);
                setId(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        }
        return null;
    }

    /** Loads the rows that match; conditions[0] is the where clause, the rest its arguments. */
    public static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = LitePal.getDatabase().query(tableName(modelClass), null, whereClause(conditions),
                whereArgs(conditions), null, null, orderBy, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(modelClass);
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field f : fields) {
                    if (isIdName(f.getName())) {
                        continue;
                    }
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0) {
                        Object v = read(cursor, index, f.getType());
                        if (v != null) {
                            f.set(model, v);
                        }
                    }
                }
                setId(model, cursor.getLong(idIndex));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** conditions[0], the where clause, or null when there are no conditions. */
    public static String whereClause(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    /** The arguments after the where clause, or null when there are none. */
    public static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
