/*
 * Seeds a newly created database with fixed lists of holidays and offers, writing them through the
 * connection that DBHandler's helper passes in during table creation. initloaddata runs every
 * insert inside one transaction and returns 0 whether or not the load succeeds.
 */
package com.mobile.cbiepassbook.db;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class InitDataLoad {
	
	private SQLiteDatabase db;	

	public InitDataLoad(Context context,SQLiteDatabase dbase) {
		db = dbase;
	}	

	public int initloaddata()
	{
		
		// All inserts share one transaction: on success it is marked and ended, so the rows are
		// kept; if loadDefaultValues throws, endTransaction runs without the mark and every row
		// inserted so far is rolled back.
		db.beginTransaction();
		try {
			loadDefaultValues();
			db.setTransactionSuccessful();
			db.endTransaction();
			
		}catch(Exception e)	{
			db.endTransaction();
		}
		return(0);
	}




	/** HOL_DATE as yyyyMMdd, HOL_DESCN, HOL_GLOBAL ('1' = every state), STATE_NAME. */
	private static final String[][] HOLIDAYS = {
		{"20260126", "Republic Day", "1", "All India"},
		{"20260403", "Good Friday", "1", "All India"},
		{"20260414", "Dr. B. R. Ambedkar Jayanti", "1", "All India"},
		{"20260815", "Independence Day", "1", "All India"},
		{"20261002", "Mahatma Gandhi Jayanti", "1", "All India"},
		{"20261225", "Christmas", "1", "All India"},
		{"20270126", "Republic Day", "1", "All India"},
		{"20270326", "Good Friday", "1", "All India"},
		{"20270414", "Dr. B. R. Ambedkar Jayanti", "1", "All India"},
		{"20270815", "Independence Day", "1", "All India"},
		{"20271002", "Mahatma Gandhi Jayanti", "1", "All India"},
		{"20271225", "Christmas", "1", "All India"},
		{"20260501", "Maharashtra Day", "0", "Maharashtra"},
		{"20260501", "Gujarat Day", "0", "Gujarat"},
		{"20261101", "Kannada Rajyotsava", "0", "Karnataka"},
		{"20261101", "Kerala Piravi", "0", "Kerala"},
		{"20270501", "Maharashtra Day", "0", "Maharashtra"},
		{"20271101", "Kannada Rajyotsava", "0", "Karnataka"},
	};

	/** OFFER_DESCN and OFFER_URL of the offers the app ships. */
	private static final String[][] OFFERS = {
		{"Financial awareness and banking tips from the Reserve Bank of India", "https://www.rbi.org.in/"},
		{"Know how your deposits are insured", "https://www.dicgc.org.in/"},
		{"Open a basic savings account under Pradhan Mantri Jan Dhan Yojana", "https://pmjdy.gov.in/"},
	};

	private void loadDefaultValues()
	{
		// HOL_SL is the row's position plus one, so the serials run from 1 to 18 in array order,
		// one per entry.
		for (int i = 0; i < HOLIDAYS.length; i++) {
			ContentValues holiday = new ContentValues();
			holiday.put("HOL_SL", String.valueOf(i + 1));
			holiday.put("HOL_DATE", HOLIDAYS[i][0]);
			holiday.put("HOL_DESCN", HOLIDAYS[i][1]);
			holiday.put("HOL_GLOBAL", HOLIDAYS[i][2]);
			// The first four characters of the yyyyMMdd date are its year, so HOL_KEY holds the
			// year.
			holiday.put("HOL_KEY", HOLIDAYS[i][0].substring(0, 4));
			holiday.put("STATE_NAME", HOLIDAYS[i][3]);
			// insert reports a rejected row with -1 instead of throwing, so such a row is skipped
			// without rolling back the others.
			db.insert("HOLIDAY", null, holiday);
		}
		for (int i = 0; i < OFFERS.length; i++) {
			ContentValues offer = new ContentValues();
			// OFFER_SL, the key of OFFER, is the position plus one: 1 to 3.
			offer.put("OFFER_SL", String.valueOf(i + 1));
			offer.put("OFFER_DESCN", OFFERS[i][0]);
			offer.put("OFFER_URL", OFFERS[i][1]);
			db.insert("OFFER", null, offer);
		}
	}
}
