package com.mobile.cbiepassbook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs the default data load inside a single transaction on the given connection.
 */
public class InitDataLoad {
	
	private SQLiteDatabase db;	

	public InitDataLoad(Context context,SQLiteDatabase dbase) {
		db = dbase;
	}	

	public int initloaddata()
	{
		
		// If any statement in the load throws, endTransaction without success rolls the whole load
		// back.
		db.beginTransaction();
		try {
			loadDefaultValues();
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}catch(Exception e)	{
			db.endTransaction();
		}
		// Returns 0 whether the load committed or rolled back.
		return(0);
	}




	private void loadDefaultValues()
	{
	}
}
