package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper: opens the platform database under the same name and
 * version; the passphrase is accepted and not used (no encryption).
 */
public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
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

	public SQLiteDatabase getReadableDatabase(char[] password) {
		return new SQLiteDatabase(helper.getReadableDatabase());
	}

	public SQLiteDatabase getWritableDatabase(char[] password) {
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public void close() {
		helper.close();
	}
}
