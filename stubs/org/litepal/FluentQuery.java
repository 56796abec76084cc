// Stand-in for LitePal (org.litepal, an ORM over SQLite): a query started by LitePal.where/order,
// run by find, findFirst, count or sum.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.DataHandler;

import java.util.List;

public class FluentQuery {

    String[] conditions;
    String orderBy;

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.query(modelClass, conditions, orderBy, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataHandler.query(modelClass, conditions, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        Cursor cursor = aggregate(modelClass, "count(1)");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Sum of a column over the matching rows (0 when none), as columnType (int, long, float or double). */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        Cursor cursor = aggregate(modelClass, "total(" + columnName + ")");
        try {
            double total = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
            Object value;
            if (columnType == int.class || columnType == Integer.class) {
                value = (int) total;
            } else if (columnType == long.class || columnType == Long.class) {
                value = (long) total;
            } else if (columnType == float.class || columnType == Float.class) {
                value = (float) total;
            } else {
                value = total;
            }
            return (T) value;
        } finally {
            cursor.close();
        }
    }

    private Cursor aggregate(Class<?> modelClass, String expression) {
        StringBuilder sql = new StringBuilder("select ").append(expression).append(" from ")
                .append(DataHandler.tableName(modelClass));
        if (DataHandler.whereClause(conditions) != null) {
            sql.append(" where ").append(DataHandler.whereClause(conditions));
        }
        return LitePal.getDatabase().rawQuery(sql.toString(), DataHandler.whereArgs(conditions));
    }
}
