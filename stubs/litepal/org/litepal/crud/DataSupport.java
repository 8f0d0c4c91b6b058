/*
 * A stand-in for LitePal's org.litepal.crud.DataSupport, written from this app's callers. Each model
 * class is a table (named as the class) of the app's SQLite database, whose name, version and mapped
 * classes come from assets/litepal.xml; every declared field is a column, and the field "id" holds
 * the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private static Context context;
    private static SQLiteDatabase database;

    /**
     * Every call inserts a new row and writes its id back, even for an object saved before;
     * LitePal's save() updates the existing row of an already saved object instead.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            Field idField = null;
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (f.getName().equals("id"))
                    idField = f;
                else
                    values.put(f.getName(), v == null ? null : String.valueOf(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v));
            }
            long id = db().insert(getClass().getSimpleName(), null, values);
            if (idField != null)
                assign(idField, this, id);
            return id != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(db(), modelClass.getSimpleName());
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, null, "id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null, null);
    }

    public static int delete(Class<?> modelClass, long id) {
        return db().delete(modelClass.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static Query select(String... columns) {
        return new Query(columns);
    }

    /** What select() returns: the chosen columns (always with id), and an order. */
    public static class Query {

        private final String[] columns;
        private String orderBy;

        Query(String[] columns) {
            if (Arrays.asList(columns).contains("*")) {
                this.columns = null;
            } else {
                this.columns = Arrays.copyOf(columns, columns.length + 1);
                this.columns[columns.length] = "id";
            }
        }

        public Query order(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return query(modelClass, columns, null, null, orderBy);
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String[] columns, String selection,
                                     String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(modelClass.getSimpleName(), columns, selection, args, null, null, orderBy);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field f : fields(modelClass)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i == -1 || cursor.isNull(i))
                        continue;
                    if (f.getType() == String.class)
                        f.set(model, cursor.getString(i));
                    else
                        assign(f, model, cursor.getLong(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Sets a long, int or boolean field from the number stored in its column. */
    private static void assign(Field f, Object model, long n) throws IllegalAccessException {
        if (f.getType() == int.class)
            f.setInt(model, (int) n);
        else if (f.getType() == boolean.class)
            f.setBoolean(model, n != 0);
        else
            f.setLong(model, n);
    }

    /** The model's own instance fields, one column each. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (f.isSynthetic() || Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()))
                continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }

    /** Opens the database of the current application, creating the tables listed in litepal.xml. */
    private static synchronized SQLiteDatabase db() {
        Context now = LitePalApplication.getContext();
        if (database != null && context == now)
            return database;
        String name = null;
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try (InputStream in = now.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG)
                    continue;
                if (parser.getName().equals("dbname"))
                    name = parser.getAttributeValue(null, "value");
                else if (parser.getName().equals("version"))
                    version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                else if (parser.getName().equals("mapping"))
                    classes.add(parser.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot read assets/litepal.xml", e);
        }
        if (database != null)
            database.close();
        database = new SQLiteOpenHelper(now, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    for (String c : classes) {
                        Class<?> modelClass = Class.forName(c);
                        StringBuilder sql = new StringBuilder("create table if not exists "
                                + modelClass.getSimpleName() + " (id integer primary key autoincrement");
                        for (Field f : fields(modelClass))
                            if (!f.getName().equals("id"))
                                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " text" : " integer");
                        db.execSQL(sql.append(")").toString());
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            // On a version rise this stub only creates missing tables, so fields added to a class
            // get no column in an existing table, whereas LitePal alters tables to match the
            // mapped classes.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        }.getWritableDatabase();
        context = now;
        return database;
    }
}
