/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (the SQLCipher SDK can't be had here):
 * every call is handed on to android.database.sqlite.SQLiteDatabase, so the tables are real; the key
 * is not applied. Errors come out as net.sqlcipher.SQLException, as SQLCipher throws them.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDatabase;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		mDatabase = database;
	}

	/** SQLCipher loads its native libraries here; android's sqlite needs none. */
	public static void loadLibs(Context context) {
	}

	public void close() {
		mDatabase.close();
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		try {
			return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		try {
			return mDatabase.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
					orderBy, limit);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return mDatabase.rawQuery(sql, selectionArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/** Returns the new row id, or -1 on an error. */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDatabase.insert(table, nullColumnHack, values);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
		try {
			return mDatabase.insertOrThrow(table, nullColumnHack, values);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return mDatabase.update(table, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return mDatabase.delete(table, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public void execSQL(String sql) throws SQLException {
		try {
			mDatabase.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/** As in SQLCipher, null bindArgs throw IllegalArgumentException. */
	public void execSQL(String sql, Object[] bindArgs) throws SQLException {
		try {
			mDatabase.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public void beginTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDatabase.endTransaction();
	}
}
