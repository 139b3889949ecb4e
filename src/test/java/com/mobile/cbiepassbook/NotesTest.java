/*
 * Drives the notes screen opened from a passbook row and checks what saving writes to the note
 * table, the ledger-entry table and the link table between them. Each test logs in and opens the
 * passbook with history. The helpers open a row's notes screen, create or pick a ledger head, save
 * a note, and pass the notes screen's result back into the passbook so the row's note marker is
 * redrawn. The assertions then read the tables directly with SQL built from a head name or a
 * transaction id. A head has to be created before pickHead can choose it.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Session.select;
import static com.mobile.cbiepassbook.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mobile.cbiepassbook.account.AccountTran;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Notes on passbook transactions: the note (ACCOUNT_TRAN_NOTES), its ledger head and ledger entry
 * (LCODEPB_UDATRAN) and the link between them (LCODEPB_TRAN_UDANOTE).
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	// passbook rows: 0 is the pull-to-refresh row, then the transactions from 01-09-2026 on
	private static final int RENT_SEP = 2, GROCERY_SEP = 3, ATM_SEP = 4;
	/**
	 * The passbook with history, rebuilt before each test. The row, openNotes and save helpers all
	 * read it, so setUp must have run before any of them is used.
	 */
	private AccountTran passbook;

	@Before
	public void setUp() throws Exception {
		Session.login();
		passbook = Session.passbookWithHistory();
	}

	private View row(int position) {
		// The row is looked up again on every call. A check made after a save therefore sees the
		// list as it was redrawn, not a view kept from before.
		return Session.rows((ListView) passbook.findViewById(android.R.id.list)).get(position);
	}

	private EbookAddNotes openNotes(int position) {
		// Tapping the row's main layout is what opens notes. AppRun.next returns the activity the
		// passbook started, and the cast fails with a ClassCastException if that activity is any
		// other screen.
		row(position).findViewById(R.id.mainLayout).performClick();
		return (EbookAddNotes) AppRun.next(passbook);
	}

	/** Writes the note, saves, confirms the result and hands it back to the passbook; returns the result text. */
	private String save(EbookAddNotes notes, String text) {
		Session.type(notes, R.id.txt_notes, text);
		notes.findViewById(R.id.save_button).performClick();
		AppRun.idle();
		// The message is read before Session.answer dismisses the dialog, because it is the text
		// this helper returns.
		String result = AppRun.dialogMessage();
		Session.answer();
		// Robolectric does not deliver an activity result on its own. This hands the notes
		// screen's result code and intent to the passbook, so the passbook's handling of the
		// returned note runs before any row is checked.
		shadowOf(passbook).receiveResult(new Intent(passbook, EbookAddNotes.class), shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
		AppRun.idle();
		return result;
	}

	/** A ledger head made through the notes screen's create-ledger button. */
	private static void createHead(Activity notes, String name) {
		notes.findViewById(R.id.btn_create_ledger).performClick();
		// The ledger screen is started by the notes screen, not by the passbook, so AppRun.next is
		// asked about the notes activity.
		EbookCreateLedger ledger = (EbookCreateLedger) AppRun.next(notes);
		Session.type(ledger, R.id.LEDGER_NAME, name);
		ledger.findViewById(R.id.TYPE_BUTTON).performClick();
		// Always takes the first entry of the type list, so the head type never varies in these
		// tests.
		Session.pickItem(0);
		ledger.findViewById(R.id.SUBMIT).performClick();
		AppRun.idle();
		assertEquals("Record Saved", AppRun.dialogMessage());
		Session.answer();
		assertEquals(Activity.RESULT_OK, shadowOf(ledger).getResultCode());
	}

	private static void pickHead(Activity notes, int index) {
		notes.findViewById(R.id.txt_headcode).performClick();
		Session.pickItem(index);
	}

	private static ArrayList<ContentValues> ledger(String head) {
		// Returns the entries of one head sorted by serial, so get(0) is the entry with the lowest
		// UDAT_SL. The head name is spliced into the SQL exactly as given.
		return select("SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_UDA_ACNUM='" + head + "' ORDER BY UDAT_SL");
	}

	private static ContentValues link(String txnId) {
		// Returns the first link row for a transaction id. It throws IndexOutOfBoundsException
		// when no link exists, so it is only called after a save.
		return select("SELECT * FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_CBSREFNUM='" + txnId + "'").get(0);
	}

	@Test
	public void aNoteWithANewLedgerHeadIsKeptChangedAndShared() {
		// Position 2 is the first rent transaction, because row 0 is the pull-to-refresh row and
		// the transactions follow it.
		EbookAddNotes notes = openNotes(RENT_SEP);
		assertEquals("05-09-2026", text(notes, R.id.txt_tran_date));
		assertEquals("NEFT RENT SEP 2026", text(notes, R.id.textView_txn_number));
		assertEquals("Debit", text(notes, R.id.textView_T));
		createHead(notes, "Rent");
		// Index 0 is the head list's first entry; the next assertion confirms that entry is the
		// new Rent head.
		pickHead(notes, 0);
		assertEquals("Rent", text(notes, R.id.txt_headcode));
		assertEquals("Notes Added", save(notes, "September rent"));
		assertEquals(View.VISIBLE, row(RENT_SEP).findViewById(R.id.notes).getVisibility());
		ContentValues entry = ledger("Rent").get(0);
		// Date, amount, debit/credit flag and remark are joined into one string, so a mismatch in
		// any field shows the whole entry in the failure message.
		assertEquals("20260905 12000.0 D September rent", entry.getAsString("UDAT_TRANDT") + " " + entry.getAsString("UDAT_TRANAMT") + " "
				+ entry.getAsString("UDAT_DRCR") + " " + entry.getAsString("UDAT_REMARKS"));
		// The note text is also kept by transaction id in its own table, separately from the
		// ledger entry's remark.
		assertEquals("September rent", select("SELECT TXN_NOTES FROM ACCOUNT_TRAN_NOTES WHERE TXN_ID='20260905000002'").get(0).getAsString("TXN_NOTES"));

		// Reopening the row shows the saved note and head. Saving again edits the existing entry:
		// the head still holds one entry, and the link still points at that entry's serial.
		notes = openNotes(RENT_SEP);
		assertEquals("September rent", text(notes, R.id.txt_notes));
		assertEquals("Rent", text(notes, R.id.txt_headcode));
		assertEquals("Notes Added", save(notes, "Rent paid to the landlord"));
		assertEquals(1, ledger("Rent").size());
		assertEquals("Rent paid to the landlord", ledger("Rent").get(0).getAsString("UDAT_REMARKS"));
		assertEquals(ledger("Rent").get(0).getAsString("UDAT_SL"), link("20260905000002").getAsString("TRAN_UDAN_SRL"));

		notes = openNotes(RENT_SEP);
		// Share starts an ACTION_SEND intent. For this debit row its text gives the amount as
		// Withdrawal Amount with two decimals.
		notes.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Transaction details as follows:\nAccount Number : 1234567890\nTransaction Date : 20260905\n"
				+ "Withdrawal Amount : 12000.00\nParticulars : NEFT RENT SEP 2026", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachHeadNumbersItsEntriesAndAMovedNoteLeavesItsOldHead() {
		EbookAddNotes notes = openNotes(RENT_SEP);
		createHead(notes, "Home");
		createHead(notes, "Food");
		// With Home created before Food, index 1 picks Home and index 0 picks Food, as the ledger
		// checks below show.
		pickHead(notes, 1);
		save(notes, "rent");
		notes = openNotes(GROCERY_SEP);
		pickHead(notes, 1);
		save(notes, "vegetables");
		assertEquals("1 rent, 2 vegetables", ledger("Home").get(0).getAsString("UDAT_SL") + " " + ledger("Home").get(0).getAsString("UDAT_REMARKS")
				+ ", " + ledger("Home").get(1).getAsString("UDAT_SL") + " " + ledger("Home").get(1).getAsString("UDAT_REMARKS"));
		// The link stores the serial the entry received within its head: 2, because this is the
		// second Home entry.
		assertEquals("2", link("20260912000003").getAsString("TRAN_UDAN_SRL"));

		notes = openNotes(GROCERY_SEP);
		pickHead(notes, 0);
		save(notes, "vegetables");
		assertEquals(1, ledger("Home").size());
		assertEquals("1 vegetables", ledger("Food").get(0).getAsString("UDAT_SL") + " " + ledger("Food").get(0).getAsString("UDAT_REMARKS"));
		assertEquals("Food", link("20260912000003").getAsString("TRAN_UDAN_HEAD_CODE"));
	}

	@Test
	public void aNoteWithoutAHeadIsRemovedByClearingIt() {
		// A note saved without a head still reports Notes Added and marks the row. It writes a
		// link with an empty head code and no ledger entry at all.
		assertEquals("Notes Added", save(openNotes(ATM_SEP), "cash for the trip"));
		assertEquals("", link("20260920000004").getAsString("TRAN_UDAN_HEAD_CODE"));
		assertEquals(0, select("SELECT * FROM LCODEPB_UDATRAN").size());
		assertEquals(View.VISIBLE, row(ATM_SEP).findViewById(R.id.notes).getVisibility());

		EbookAddNotes notes = openNotes(ATM_SEP);
		// With no head chosen, the head field shows the hint string instead of a name.
		assertEquals(getString(R.string.ledger_head_hint), text(notes, R.id.txt_headcode));
		// Saving empty text is how a note is removed. The message becomes Notes Removed, the link
		// row is deleted, and the row marker turns GONE.
		assertEquals("Notes Removed", save(notes, ""));
		assertEquals(0, select("SELECT * FROM LCODEPB_TRAN_UDANOTE").size());
		assertEquals(View.GONE, row(ATM_SEP).findViewById(R.id.notes).getVisibility());
		// Reads the notes field directly to confirm that a reopened screen starts empty.
		assertTrue(openNotes(ATM_SEP).txt_notes.getText().toString().isEmpty());
	}

	private String getString(int id) {
		return passbook.getString(id);
	}
}
