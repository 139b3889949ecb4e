/*
 * Looks up the branch of the session's user and account, joins the non-blank name, address and
 * city columns of its first row with commas, and hands that text to a geo: intent as a search
 * query. When no address is found, or no installed app takes the intent, a toast is shown instead,
 * and the activity finishes in every case without a layout of its own.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.mobile.cbiepassbook.db.DBHandler;

/**
 * The home grid's map: the branch of the current account, by the address the app holds for it,
 * shown in the device's map application.
 */
public class Maps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String address = "";
		DBHandler db = new DBHandler(this);
		db.openToRead();
		Cursor cursor = db.getsqLiteDatabase().rawQuery("SELECT MBRN_NAME,MBRN_ADDR1,MBRN_ADDR2,MBRN_ADDR3,MBRN_CITY"
				+ " FROM LCODEPB_USERACS,LCODEPB_MBRN WHERE USERACS_BRNCODE=MBRN_CODE AND USERACS_USERID=? AND USERACS_FULLACNUM=?",
				new String[] { ApplicationReference.userId, ApplicationReference.accountNumber });
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Blank or null columns are skipped, so name X, null, blank, blank, city Y gives
				// "X, Y".
				if (cursor.getString(i) != null && !cursor.getString(i).trim().equals(""))
					address = address + (address.equals("") ? "" : ", ") + cursor.getString(i).trim();
			}
		}
		cursor.close();
		db.close();
		try {
			if (address.equals(""))
				Toast.makeText(this, R.string.no_branch_address, Toast.LENGTH_LONG).show();
			else
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_map_app, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
