/*
 * Sets the static ApplicationReference fields that the older passbook MBook reads, builds it with
 * Robolectric and taps Sync to load transactions. Rows hold balance lines as well as transactions,
 * and OlderAccountsTest.row reads them back as text. Paging switches between MBook and MBookNP and
 * is tracked in ApplicationReference.offset. A LCODEPB_SETTINGS row changes the order, the page
 * size and the balance column. The filter and notes screens start from intents, and a saved note
 * goes to LCODEPB_UDATRAN and marks its row.
 */
package minh.app.mbook;

import static com.mobile.cbiepassbook.Steps.rows;
import static com.mobile.cbiepassbook.Steps.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.PassbookFilter;
import com.cyrefen.mobilebank.account.Passbookudanotes;
import com.mobile.cbiepassbook.AppRun;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.OlderFlowTest;
import com.mobile.cbiepassbook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static com.cyrefen.mobilebank.account.OlderAccountsTest.row;

/** The older passbook: sync, pages both ways, display settings, filter and transaction notes. */
@RunWith(RobolectricTestRunner.class)
public class MBookTest {
	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		ApplicationReference.userId = OlderFlowTest.CUSTOMER;
		ApplicationReference.MOBILE_NUMBER = OlderFlowTest.MOBILE;
		ApplicationReference.IMEI_NO = OlderFlowTest.IMEI;
		ApplicationReference.accountNumber = "1234567890";
		ApplicationReference.language = "English";
		// Page size 10, ascending order and a shown balance column are what the default-run
		// assertions expect.
		ApplicationReference.pageSize = 10;
		ApplicationReference.sortDescending = "0";
		ApplicationReference.showBalance = "1";
		// selectedRowView is static on MBook, so clearing it keeps a row picked in one test from
		// carrying into the next.
		MBook.selectedRowView = null;
		// Fixes the default locale, so the formatted text compared below does not depend on the
		// machine.
		Locale.setDefault(Locale.US);
	}

	static ListView list(Activity book) {
		return (ListView) book.findViewById(R.id.list_slidermenuacc);
	}

	/** The passbook as the home menu opens it, after its Sync. */
	static ActivityController<MBook> synced() {
		// CALLEDFLG and FILTERFLG of "0" open the passbook the way the home menu does.
		ActivityController<MBook> book = Robolectric.buildActivity(MBook.class,
				new Intent().putExtra("CALLEDFLG", "0").putExtra("FILTERFLG", "0")).setup();
		OlderFlowTest.click(book.get(), R.id.txt_sync);
		return book;
	}

	@Test
	public void syncFillsThePassbookAndItsPagesRunBothWays() {
		MBook book = synced().get();
		assertEquals("[A/c No:1234567890]", OlderFlowTest.text(book, R.id.accNum));
		ListView rows = list(book);
		assertEquals(12, rows.getAdapter().getCount());
		assertEquals("Closing Balance | 1,52,340.75 Cr | ", row(rows, 1));
		assertTrue(row(rows, 2).startsWith("08-12-2026 | ATM WDL BHOPAL | 2,000.00 | 1,52,340.75 | "));
		assertEquals(View.VISIBLE, book.findViewById(R.id.layout_next).getVisibility());
		// The first page shows Next but hides Previous.
		assertEquals(View.GONE, book.findViewById(R.id.layout_previous).getVisibility());

		OlderFlowTest.click(book, R.id.layout_next);
		Activity next = AppRun.next(book);
		assertTrue(next instanceof MBookNP);
		// Next moves offset forward by one page size, from 0 to 10.
		assertEquals(10, ApplicationReference.offset);
		assertEquals(6, list(next).getAdapter().getCount());
		assertTrue(row(list(next), 4).startsWith("01-09-2026 | SALARY CREDIT SEP 2026 | 45,000.00 | "));
		assertEquals("Opening Balance | 32,961.50 Cr | ", row(list(next), 5));
		// The last page hides Next.
		assertEquals(View.GONE, next.findViewById(R.id.layout_next).getVisibility());

		OlderFlowTest.click(next, R.id.layout_previous);
		Activity first = AppRun.next(next);
		assertTrue(first instanceof MBook);
		// Previous sets offset back to 0, and the first page shows the same rows as before.
		assertEquals(0, ApplicationReference.offset);
		assertEquals(row(rows, 2), row(list(first), 2));
		first.onBackPressed();
		// Back from the first page opens BranchDetails.
		assertEquals(BranchDetails.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsGiveTheOrderThePageSizeAndTheBalanceColumn() {
		// The settings row names account 1234567890 while the passbook opens 1234567892, yet its
		// page size of 3 still applies.
		sql("INSERT INTO LCODEPB_SETTINGS VALUES('100234567','1234567890','2','3','0','English','1')");
		ApplicationReference.accountNumber = "1234567892";
		MBook book = synced().get();
		assertEquals(3, ApplicationReference.pageSize);
		ListView rows = list(book);
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals("Opening Balance | ", row(rows, 1));
		assertTrue(row(rows, 2).startsWith("15-09-2026 | OD DRAWN | 10,000.00 | "));
		// With the balance column off, a transaction row's balance view is GONE and the balance
		// lines carry no amount.
		assertEquals(View.GONE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.lv_tran_bal).getVisibility());

		OlderFlowTest.click(book, R.id.layout_next);
		Activity last = AppRun.next(book);
		assertEquals(4, list(last).getAdapter().getCount());
		assertTrue(row(list(last), 2).startsWith("03-12-2026 | OD REPAYMENT | 2,000.00 | "));
		// Here Closing Balance ends the last page, where the default run shows it first, so the
		// order is reversed.
		assertEquals("Closing Balance | ", row(list(last), 3));
	}

	@Test
	public void theFilterNarrowsThePassbookAndAPeriodAloneKeepsItsBalances() {
		MBook book = synced().get();
		OlderFlowTest.click(book, R.id.txt_search);
		PassbookFilter filter = AppRun.start(PassbookFilter.class, shadowOf(book).getNextStartedActivity());
		OlderFlowTest.type(filter, R.id.editTextRemarks, "rent");
		OlderFlowTest.type(filter, R.id.editTextTranAmount, "12000");
		((Spinner) filter.findViewById(R.id.txtTranType)).setSelection(1);
		OlderFlowTest.click(filter, R.id.btnSubmit);
		Activity filtered = AppRun.next(filter);
		assertEquals(5, list(filtered).getAdapter().getCount());
		for (int i = 1; i < 5; i++)
			assertTrue(row(list(filtered), i).contains("NEFT RENT"));

		filter = AppRun.start(PassbookFilter.class, new Intent());
		((Spinner) filter.findViewById(R.id.OptionFilter)).setSelection(4);
		AppRun.idle();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.linear3).getVisibility());
		OlderFlowTest.type(filter, R.id.txtFromDate, "01-10-2026");
		OlderFlowTest.type(filter, R.id.txtUptoDate, "31-10-2026");
		OlderFlowTest.click(filter, R.id.btnSubmit);
		Activity period = AppRun.next(filter);
		ListView rows = list(period);
		assertEquals(7, rows.getAdapter().getCount());
		// A period alone still gets balance lines: 92,840.75 closing and 62,111.00 opening.
		assertEquals("Closing Balance | 92,840.75 Cr | ", row(rows, 1));
		assertEquals("Opening Balance | 62,111.00 Cr | ", row(rows, 6));
	}

	@Test
	public void aNoteIsFiledUnderALedgerHeadAndMarksItsTransaction() {
		// Adds a ledger head named Food for the notes spinner to offer.
		sql("INSERT INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_OPBAL,UDA_DRCR) VALUES('100234567','Food','INR','0','C')");
		ActivityController<MBook> controller = synced();
		MBook book = controller.get();
		View clicked = list(book).getAdapter().getView(3, null, list(book));
		// Clicking row 3 starts the notes screen with that transaction's unformatted date,
		// 20261204.
		list(book).performItemClick(clicked, 3, 3);
		Intent noteIntent = shadowOf(book).getNextStartedActivity();
		assertEquals("20261204", noteIntent.getStringExtra("TRNDATEUNFRMT"));
		ApplicationReference.language = "Hindi";
		Passbookudanotes notes = AppRun.start(Passbookudanotes.class, noteIntent);
		// The notes screen follows ApplicationReference.language, so Hindi gives the locale hi.
		assertEquals("hi", notes.getResources().getConfiguration().locale.getLanguage());
		assertEquals("NEFT RENT DEC 2026", OlderFlowTest.text(notes, R.id.lv_tran_part));
		assertEquals("12,000.00", OlderFlowTest.text(notes, R.id.lv_tran_Amt));
		((Spinner) notes.findViewById(R.id.spin_uda)).setSelection(1);
		OlderFlowTest.type(notes, R.id.editTextPlainTextNotes, "Flat rent");
		OlderFlowTest.click(notes, R.id.passbokuadsave);
		ContentValues entry = rows("SELECT * FROM LCODEPB_UDATRAN").get(0);
		// The stored entry joins the head, date, amount with two decimals, D for the debit and the
		// note text.
		assertEquals("Food|20261204|12000.00|D|Flat rent", entry.getAsString("UDAT_UDA_ACNUM") + "|" + entry.getAsString("UDAT_TRANDT")
				+ "|" + entry.getAsString("UDAT_TRANAMT") + "|" + entry.getAsString("UDAT_DRCR") + "|" + entry.getAsString("UDAT_REMARKS"));

		// The row view made before saving still shows no marker.
		assertEquals(View.INVISIBLE, clicked.findViewById(R.id.lv_tran_notes).getVisibility());
		// After this restart cycle the same row view shows the marker, while row 2 has none.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, clicked.findViewById(R.id.lv_tran_notes).getVisibility());
		assertEquals(View.INVISIBLE, list(book).getAdapter().getView(2, null, list(book)).findViewById(R.id.lv_tran_notes).getVisibility());

		notes = AppRun.start(Passbookudanotes.class, noteIntent);
		assertEquals("Flat rent", OlderFlowTest.text(notes, R.id.editTextPlainTextNotes));
		assertEquals("Food", ((Spinner) notes.findViewById(R.id.spin_uda)).getSelectedItem());
		((Spinner) notes.findViewById(R.id.spin_uda)).setSelection(0);
		OlderFlowTest.type(notes, R.id.editTextPlainTextNotes, "");
		OlderFlowTest.click(notes, R.id.passbokuadsave);
		assertEquals(0, rows("SELECT * FROM LCODEPB_UDATRAN").size());
		assertEquals(0, rows("SELECT * FROM LCODEPB_TRAN_UDANOTE").size());
	}
}
