/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (the SQLCipher SDK can't be had here):
 * opens the database through android.database.sqlite.SQLiteOpenHelper and hands onCreate/onUpgrade on
 * with the database wrapped. The password is accepted, not applied.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper mHelper;

	public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {

			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(mHelper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return new SQLiteDatabase(mHelper.getReadableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
	}
}
