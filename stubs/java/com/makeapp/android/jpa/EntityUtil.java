// Stand-in for the makeapp utility library's EntityUtil: written from this app's calls.
package com.makeapp.android.jpa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// One table per entity class (its simple name), one TEXT column per String field (the app's entities have no others).
// A loaded or persisted object remembers its row, so persisting it again updates that row.
public class EntityUtil {
    private static SQLiteOpenHelper helper;
    private static final Set<String> tables = new HashSet<String>();
    private static final Map<Object, Long> rows = new IdentityHashMap<Object, Long>();

    public static synchronized void init(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "entity.db", null, 1) {
            public void onCreate(SQLiteDatabase db) {
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        tables.clear();
        rows.clear();
    }

    public static synchronized <T> T querySingle(Class<T> cls, String field, Object value) {
        SQLiteDatabase db = table(cls);
        Cursor c = db.rawQuery("SELECT rowid, * FROM " + cls.getSimpleName() + " WHERE " + field + " = ? LIMIT 1",
                new String[]{String.valueOf(value)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Field f : fields(cls)) {
                f.set(obj, c.getString(c.getColumnIndex(f.getName())));
            }
            rows.put(obj, c.getLong(0));
            return obj;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
    }

    public static synchronized void persist(Object obj) {
        SQLiteDatabase db = table(obj.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                values.put(f.getName(), (String) f.get(obj));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        Long row = rows.get(obj);
        if (row != null) {
            db.update(obj.getClass().getSimpleName(), values, "rowid = ?", new String[]{row.toString()});
        } else {
            rows.put(obj, db.insert(obj.getClass().getSimpleName(), null, values));
        }
    }

    private static SQLiteDatabase table(Class<?> cls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(cls.getSimpleName())) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + cls.getSimpleName() + " (");
            List<Field> fields = fields(cls);
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(fields.get(i).getName()).append(" TEXT");
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : cls.getDeclaredFields()) {
            if ((f.getModifiers() & Modifier.STATIC) == 0 && f.getType() == String.class) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
