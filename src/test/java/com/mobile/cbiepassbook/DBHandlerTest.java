/*
 * Exercises the database helper directly: raw SQL, row inserts and updates described by
 * ContentValues, deletes, transactions, and blobs. One test runs every step against a single open
 * handler. A second test shows that closing one handler does not close another opened on the same
 * database.
 */
package com.mobile.cbiepassbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.mobile.cbiepassbook.db.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	/**
	 * executeSelect returns one ContentValues per row, so the list size is the table's row count.
	 */
	private static int count(DBHandler db) {
		return db.executeSelect("SELECT * FROM CUSTOMER").size();
	}

	@Test
	public void selectExecAndTransactions() {
		DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
		db.openToWrite();
		db.executeSql("INSERT INTO CUSTOMER(CUSTID,CUSTNAME) VALUES('100','RAVI')");
		ContentValues row = new ContentValues();
		// The TNAME entry names the target table and the other entries are its columns. The row
		// read back from CUSTOMER shows the insert goes to that table.
		row.put("TNAME", "CUSTOMER");
		row.put("CUSTID", "200");
		row.put("CUSTNAME", "SUNITA");
		db.insert(row);

		ArrayList<ContentValues> rows = db.executeSelect("SELECT CUSTID,CUSTNAME FROM CUSTOMER ORDER BY CUSTID");
		// ORDER BY CUSTID puts '100' first, so index 1 is the row added through insert.
		assertEquals("SUNITA", rows.get(1).getAsString("CUSTNAME"));

		db.startTran();
		db.executeSql("INSERT INTO CUSTOMER(CUSTID) VALUES('300')");
		// After the rollback the count is still 2 (only '100' and '200'), so the insert inside the
		// transaction was discarded.
		db.rollBackTran();
		assertEquals(2, count(db));
		db.startTran();
		db.executeSql("INSERT INTO CUSTOMER(CUSTID) VALUES('300')");
		db.commitTran();
		assertEquals(3, count(db));

		ContentValues change = new ContentValues();
		change.put("TNAME", "CUSTOMER");
		// The WHERE entry carries the update's condition and is not written as a column. update
		// returns the number of rows changed, here 1.
		change.put("WHERE", "CUSTID='300'");
		change.put("CUSTNAME", "ANIL");
		assertEquals(1, db.update(change));
		assertEquals(1, db.deleteRow("CUSTOMER", "CUSTNAME='ANIL'"));
		// The DELETE is run through executeSelect. The count falls from 2 ('100', '200') to 1,
		// which shows the statement took effect.
		db.executeSelect("DELETE FROM CUSTOMER WHERE CUSTID='200'");
		assertEquals(1, count(db));

		ContentValues image = new ContentValues();
		image.put("TNAME", "PRE_ADV");
		image.put("ADV_KEY", "K");
		image.put("ADV_SL", 1L);
		image.put("ADV_IMG", new byte[] {1, 2, 3});
		db.insert(image);
		// The bytes put as a blob come back unchanged through getAsByteArray.
		assertArrayEquals(new byte[] {1, 2, 3}, db.executeSelect("SELECT ADV_IMG FROM PRE_ADV").get(0).getAsByteArray("ADV_IMG"));
		db.close();
	}

	@Test
	public void aSecondHandlerClosingLeavesTheFirstOneOpen() {
		DBHandler first = new DBHandler(RuntimeEnvironment.getApplication());
		first.openToRead();
		DBHandler second = new DBHandler(RuntimeEnvironment.getApplication());
		second.openToRead();
		second.close();
		// No rows are inserted in this test, so a count of 0 shows the first handler can still
		// query after the second closed.
		assertEquals(0, count(first));
		first.close();
	}
}
