// Stand-in for xUtils' DbUtils (not served by any registry): stores plain objects in SQLite.
// Table: the class's full name with '.' and '$' as '_'. Columns: the non-static, non-transient
// fields of type String, int/long/short/boolean/float/double (or their boxes); other fields are
// not stored. Key: the @Id field, else a field named "id". The key is stored as the object holds
// it (no AUTOINCREMENT), so objects saved with server ids are found by those ids later.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final Context mContext;
	private final String mDbName;
	private SQLiteDatabase mDb;

	private DbUtils(Context context, String dbName) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mDbName = dbName;
	}

	public static DbUtils create(Context context) {
		return create(context, "xUtils.db");
	}

	/** The database file is opened on first use, in the context's databases directory. */
	public static DbUtils create(Context context, String dbName) {
		// Each call builds a new instance with its own connection and its own lock, so
		// synchronized methods only serialize calls on that one instance, unlike xUtils, which
		// keeps one DbUtils per database name and returns it again on later calls.
		return new DbUtils(context, dbName);
	}

	/** All stored objects of the class, or null while its table does not exist. */
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		if (!tableExists(entityType)) {
			return null;
		}
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT * FROM " + q(table(entityType)), null);
			while (c.moveToNext()) {
				result.add(read(entityType, c));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/** The stored object with that key, or null (also while its table does not exist). */
	public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Field id = idField(entityType);
		if (id == null) {
			throw new DbException("no @Id or id field in " + entityType.getName());
		}
		if (!tableExists(entityType)) {
			return null;
		}
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT * FROM " + q(table(entityType)) + " WHERE " + q(id.getName()) + " = ?",
					new String[] { String.valueOf(toSql(idValue)) });
			return c.moveToFirst() ? read(entityType, c) : null;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Inserts the object; fails (DbException) if its key is already stored. */
	public synchronized void save(Object entity) throws DbException {
		insert(entity, "INSERT");
	}

	/** Inserts the object, or replaces the stored one with the same key. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		insert(entity, "INSERT OR REPLACE");
	}

	/** Inserts every object, all or none. */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity, "INSERT");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private SQLiteDatabase db() throws DbException {
		if (mDb == null || !mDb.isOpen()) {
			try {
				mDb = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
			} catch (SQLException e) {
				throw new DbException(e);
			}
		}
		return mDb;
	}

	private void insert(Object entity, String verb) throws DbException {
		Class<?> type = entity.getClass();
		createTable(type);
		List<Field> fields = columns(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			names.append(i == 0 ? "" : ",").append(q(f.getName()));
			marks.append(i == 0 ? "?" : ",?");
			try {
				args[i] = toSql(f.get(entity));
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
		try {
			// Every column, the key included, is written as the object holds it. Two objects whose
			// int key is still 0 therefore collide on the second save, where xUtils would leave an
			// auto-increment key out and let SQLite number the rows.
			db().execSQL(verb + " INTO " + q(table(type)) + " (" + names + ") VALUES (" + marks + ")", args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void createTable(Class<?> type) throws DbException {
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table(type))).append(" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		try {
			db().execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private boolean tableExists(Class<?> type) throws DbException {
		Cursor c = null;
		try {
			c = db().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { table(type) });
			return c.moveToFirst() && c.getInt(0) > 0;
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static <T> T read(Class<T> type, Cursor c) throws DbException {
		T entity;
		try {
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			entity = ctor.newInstance();
			for (Field f : columns(type)) {
				int i = c.getColumnIndex(f.getName());
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == String.class) {
					f.set(entity, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == short.class || t == Short.class) {
					f.set(entity, c.getShort(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, c.getInt(i) != 0);
				} else if (t == float.class || t == Float.class) {
					f.set(entity, c.getFloat(i));
				} else {
					f.set(entity, c.getDouble(i));
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return entity;
	}

	private static Object toSql(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		return value;
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static String q(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| sqlType(f.getType()) == null || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) {
		Field named = null;
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (named == null && f.getName().equals("id")) {
				named = f;
			}
		}
		return named;
	}
}
