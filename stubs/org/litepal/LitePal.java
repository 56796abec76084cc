// Stand-in for LitePal (org.litepal, an ORM over SQLite): opens the database named in
// assets/litepal.xml (dbname, version, the mapped model classes), creates their tables, and offers
// the static queries the app uses.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.DataHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static void initialize(Context context) {
        synchronized (LitePal.class) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            LitePal.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static SQLiteDatabase getDatabase() {
        synchronized (LitePal.class) {
            if (helper == null) {
                helper = openHelper();
            }
            return helper.getWritableDatabase();
        }
    }

    private static SQLiteOpenHelper openHelper() {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        String dbName = "litepal";
        int version = 1;
        final List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if ("dbname".equals(parser.getName())) {
                    dbName = value;
                } else if ("version".equals(parser.getName())) {
                    version = Integer.parseInt(value);
                } else if ("mapping".equals(parser.getName())) {
                    classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        return new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DataHandler.createOrUpgrade(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DataHandler.createOrUpgrade(db, classes);
            }
        };
    }

    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.conditions = conditions;
        return query;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static int delete(Class<?> modelClass, long id) {
        return getDatabase().delete(DataHandler.tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** conditions[0] is the where clause, the rest its arguments; no conditions deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(DataHandler.tableName(modelClass), DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase().update(DataHandler.tableName(modelClass), values, DataHandler.whereClause(conditions), DataHandler.whereArgs(conditions));
    }
}
