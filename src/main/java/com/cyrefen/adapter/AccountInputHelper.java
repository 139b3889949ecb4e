/*
 * Builds one passbook row view for each map in the list and styles it as a header, a balance row
 * or a transaction, depending on the map's keys. getView reads the fixed column keys through
 * text(), which turns missing values into empty strings. For transaction rows it calls hasNote,
 * which looks up the local notes table by the session account, the row's unformatted date and its
 * reference number. Session state in ApplicationReference sets the font, whether the balance
 * column shows, and which account the note lookup uses.
 */
package com.cyrefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.db.DBHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the passbook: the column header (HDR), opening and closing balance rows (OPCLGFLG) and
 * transactions, with the balance column in the balance layout (columnMode 6) and a notes marker on
 * transactions that carry a note.
 */
public class AccountInputHelper extends BaseAdapter {
	/**
	 * The caller's list itself is held, not a copy, so the caller's changes to it show up here.
	 */
	private final ArrayList<HashMap<String, String>> rows;
	private final Context context;
	private final LayoutInflater inflater;

	public AccountInputHelper(Activity activity, ArrayList<HashMap<String, String>> rows, Context context) {
		this.rows = rows;
		this.context = context;
		// The inflater comes from the activity, while context is used only to open the database in
		// hasNote.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> row = rows.get(position);
		// Each call inflates a fresh row with no parent, so every row starts from the layout's
		// defaults.
		View view = inflater.inflate(R.layout.passbook_sub, null);
		TextView date = (TextView) view.findViewById(R.id.lv_tran_date);
		TextView chqNo = (TextView) view.findViewById(R.id.lv_tran_chqno);
		TextView part = (TextView) view.findViewById(R.id.lv_tran_part);
		TextView dr = (TextView) view.findViewById(R.id.lv_tran_dr);
		TextView cr = (TextView) view.findViewById(R.id.lv_tran_cr);
		TextView bal = (TextView) view.findViewById(R.id.lv_tran_bal);
		TextView cbsRefNo = (TextView) view.findViewById(R.id.lv_tran_cbsrefno);
		TextView dateUnformatted = (TextView) view.findViewById(R.id.lv_tran_dateunfrmt);
		ImageButton notes = (ImageButton) view.findViewById(R.id.lv_tran_notes);
		// The font goes on the six visible columns only; the reference number and unformatted date
		// fields are left as they are.
		TextView[] texts = { date, chqNo, part, dr, cr, bal };
		for (TextView text : texts)
			text.setTypeface(ApplicationReference.font1);
		// The balance column takes space only in column mode 6; in any other mode it is removed
		// from the layout.
		bal.setVisibility(ApplicationReference.columnMode == 6 ? View.VISIBLE : View.GONE);
		// INVISIBLE keeps the button's space, so rows with and without a note stay aligned.
		notes.setVisibility(View.INVISIBLE);

		date.setText(text(row, "COLDATE"));
		chqNo.setText(text(row, "COLCHQNO"));
		part.setText(text(row, "COLPART"));
		dr.setText(text(row, "COLDR"));
		cr.setText(text(row, "COLCR"));
		// A row is a header only when HDR is exactly "1"; headers show COLBAL unformatted.
		if ("1".equals(row.get("HDR"))) {
			bal.setText(text(row, "COLBAL"));
			view.setBackgroundResource(R.color.passbook_header);
		} else {
			// A missing or empty COLBAL leaves the balance blank. On an opening/closing row with
			// OPDRCR "C", the formatted amount is followed by " Cr".
			if (row.get("COLBAL") != null && !row.get("COLBAL").equals(""))
				bal.setText(CurrencyFormatter.formatAmountCurr(row.get("COLBAL"), row.get("TRAN_CURR"))
						+ (row.containsKey("OPCLGFLG") ? " " + text(row, "OPDRCR") + "r" : ""));
			// Opening/closing rows are recognised by the presence of the OPCLGFLG key, whatever
			// its value.
			if (row.containsKey("OPCLGFLG")) {
				view.setBackgroundResource(R.color.passbook_balance);
			} else {
				cbsRefNo.setText(text(row, "TRAN_CBSREFNUM"));
				dateUnformatted.setText(text(row, "COLDATEUNFRMT"));
				// A missing date or reference number is passed as "", so the lookup only matches
				// rows stored with empty values.
				if (hasNote(text(row, "COLDATEUNFRMT"), text(row, "TRAN_CBSREFNUM")))
					notes.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	private static String text(HashMap<String, String> row, String key) {
		// A null value and a missing key both give "".
		return row.get(key) == null ? "" : row.get(key);
	}

	private boolean hasNote(String tranDate, String cbsRefNo) {
		DBHandler db = new DBHandler(context);
		db.openToRead();
		Cursor cursor = db.getsqLiteDatabase().rawQuery("SELECT TRAN_UDAN_NOTE FROM LCODEPB_TRAN_UDANOTE"
				+ " WHERE TRAN_UDAN_ACNUM=? AND TRAN_UDAN_DATE=? AND TRAN_UDAN_CBSREFNUM=?",
				new String[] { ApplicationReference.accountNumber, tranDate, cbsRefNo });
		// Only whether a row exists matters; the note text itself is never read.
		boolean found = cursor.getCount() > 0;
		// The cursor and the database are both closed before returning, because a new handler is
		// opened for every row drawn.
		cursor.close();
		db.close();
		return found;
	}
}
