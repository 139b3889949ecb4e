package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase (the served AAR's native library cannot load in a JVM):
 * the members DBHandler calls, handed on to android.database.sqlite without encryption.
 */
public class SQLiteDatabase {

	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
	}

	final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native libraries here; the platform database needs none. */
	public static void loadLibs(Context context) {
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}
}
