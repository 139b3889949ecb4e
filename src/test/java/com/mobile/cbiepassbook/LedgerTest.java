/*
 * Walks the personal ledger end to end: creating a head with an opening amount, adding entries,
 * reading running balances, searching entries, and uploading then downloading the ledger. Every
 * test starts from a registered login, which also stores the default heads. A child screen's
 * result is handed back to its opener by hand so the opener reloads its list. Balances are checked
 * as the list rows show them and as the static summaries hold them.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.LoggedIn.rows;
import static com.mobile.cbiepassbook.LoggedIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The personal ledger: heads, entries, their balances, search, upload and download. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

	@Before
	public void setUp() throws Exception {
		LoggedIn.register();
	}

	/** A tap on one of the ledger's cards, a second after the last one (the cards ignore quicker taps). */
	private static void tapCard(Activity ledger, int card) {
		// Idles the main looper for one second before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ledger.findViewById(card).performClick();
		AppRun.idle();
	}

	/** Picks DEBIT (0) or CREDIT (1) in the transaction type list. */
	private static void pickType(Activity screen, int button, int item) {
		screen.findViewById(button).performClick();
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		AppRun.idle();
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(android.R.id.list);
	}

	@Test
	public void aHeadIsCreatedGetsAnEntryAndIsSearched() {
		EbookLedger ledger = (EbookLedger) LoggedIn.fromHome(R.id.homeLedger);
		tapCard(ledger, R.id.cardlayoutCreateLedger);
		Activity create = AppRun.next(ledger);
		type(create.findViewById(R.id.LEDGER_NAME), "Rent");
		type(create.findViewById(R.id.AMOUNT), "1200.75");
		pickType(create, R.id.TYPE_BUTTON, 1);
		create.findViewById(R.id.SUBMIT).performClick();
		AppRun.idle();
		assertEquals("Record Saved", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Hands the create screen's result back to the ledger as if it had returned, which makes
		// the ledger reload its heads.
		shadowOf(ledger).receiveResult(shadowOf(ledger).getNextStartedActivityForResult().intent, shadowOf(create).getResultCode(), null);
		// Rows are read as shown text, so the new head is found by its name and formatted opening
		// amount.
		int rent = rows(list(ledger)).indexOf("Rent 1,200.75");
		list(ledger).getAdapter().getView(rent, null, list(ledger)).findViewById(R.id.mainLayout).performClick();
		Activity details = AppRun.next(ledger);
		details.findViewById(R.id.tranCard).performClick();
		Activity entry = AppRun.next(details);
		assertEquals("Rent", LoggedIn.texts(entry.findViewById(R.id.ledgerName)).trim());
		// The entry screen fills in the date itself. It is read here so the expected rows can
		// include it.
		String today = LoggedIn.texts(entry.findViewById(R.id.transDate)).trim();
		type(entry.findViewById(R.id.amount), "300.20");
		type(entry.findViewById(R.id.remarks), "Paid cash");
		pickType(entry, R.id.transType, 0);
		entry.findViewById(R.id.save).performClick();
		AppRun.idle();
		assertEquals("Record Saved", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, shadowOf(entry).getResultCode(), null);
		// The credit opening of 1,200.75 less the 300.20 debit gives the closing 900.55. Rows run
		// header, closing balance, entries, then opening balance.
		assertEquals(Arrays.asList("Date Dr/Cr Amount", "Closing Balance 900.55", today + " Paid cash Dr 300.20",
				"Opening Balance 1,200.75"), rows(list(details)));
		type(details.findViewById(R.id.searchEdit), "cash");
		// The search matches entry remarks. "rent" below, the head's name, matches no entry,
		// leaving only the header.
		assertEquals(Arrays.asList("Date Dr/Cr Amount", today + " Paid cash Dr 300.20"), rows(list(details)));
		type(details.findViewById(R.id.searchEdit), "rent");
		assertEquals(Arrays.asList("Date Dr/Cr Amount"), rows(list(details)));

		ledger = AppRun.start(EbookLedger.class, new Intent());
		// A fresh ledger shows the head at its closing balance, not its opening amount.
		assertTrue(rows(list(ledger)).contains("Rent 900.55"));
	}

	@Test
	public void aHeadSavedAgainWithAnUnreadableAmountKeepsItsEntry() {
		// The same head is saved twice, first with a readable amount and then with "." that cannot
		// be read as a number.
		for (String amount : new String[] {"500.25", "."}) {
			Activity create = AppRun.start(EbookCreateLedger.class, new Intent());
			type(create.findViewById(R.id.LEDGER_NAME), "Rent");
			type(create.findViewById(R.id.AMOUNT), amount);
			pickType(create, R.id.TYPE_BUTTON, 1);
			create.findViewById(R.id.SUBMIT).performClick();
			AppRun.idle();
		}
		assertEquals("Record Not Updated", AppRun.dialogMessage());
		// The failed second save leaves the first amount of 500.25 in place.
		assertTrue(rows(list(AppRun.start(EbookLedger.class, new Intent()))).contains("Rent 500.25"));
	}

	@Test
	public void balancesRunFromTheOpeningThroughTheEntries() {
		LoggedIn.execute("INSERT INTO LCODEPB_UDA(UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_CLSBAL,UDA_REMARKS)"
				+ " VALUES('100234567','Loan','INR','20261101','500','D','500',''),('100234567','Shop','INR','20261101','100','C','100','')");
		// Shop has a lowercase 'd' entry, which the totals below count as a debit.
		LoggedIn.execute("INSERT INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANDT,UDAT_TRANAMT,UDAT_DRCR,UDAT_REMARKS) VALUES"
				+ "('100234567','Loan',1,'20261105','200','C','part paid'),('100234567','Shop',2,'20261103','5','C','refund'),"
				+ "('100234567','Shop',1,'20261104','30','d','goods')");
		EbookLedger ledger = AppRun.start(EbookLedger.class, new Intent());
		// Loan: 500 Dr less 200 Cr = 300.00. Shop: 100 Cr + 5 Cr - 30 Dr = 75.00. Default heads
		// with no entries show 0.00, and heads are listed alphabetically.
		assertEquals(Arrays.asList("Education 0.00", "Food 0.00", "Fuel 0.00", "Grocery 0.00", "Health 0.00", "Loan 300.00",
				"Shop 75.00", "Travel 0.00"), rows(list(ledger)));
		// Index 5 is Loan, with a debit balance, marked NEGATIVE. Index 6 is Shop, with a credit
		// balance, marked POSITIVE. Index 0 is Education at zero, also NEGATIVE.
		assertEquals("NEGATIVE", EbookLedger.leaderSummaries.get(5).get("LEADER_BALANCE_TYPE"));
		assertEquals("POSITIVE", EbookLedger.leaderSummaries.get(6).get("LEADER_BALANCE_TYPE"));
		assertEquals("NEGATIVE", EbookLedger.leaderSummaries.get(0).get("LEADER_BALANCE_TYPE"));

		Activity details = AppRun.start(EbookLedgerdtls.class, new Intent().putExtra("HEAD_CODE", "Loan"));
		// The Loan details give its closing balance a minus sign and mark both the opening and
		// closing balance rows Dr.
		assertEquals(Arrays.asList("Date Dr/Cr Amount", "Closing Balance -300.00", "05-11-2026 part paid Cr 200.00",
				"Opening Balance 500.00"), rows(list(details)));
		assertEquals("Dr", EbookLedgerdtls.closingBalRow.get("CLOSEBAL_DBCR"));
		assertEquals("Dr", EbookLedgerdtls.openingBalRow.get("OPENBAL_DBCR"));
	}

	@Test
	public void theLedgerIsUploadedAndDownloadedAgain() {
		EbookLedger ledger = AppRun.start(EbookLedger.class, new Intent());
		tapCard(ledger, R.id.cardlayoutUploadLedger);
		// Right after registration there are no entries, so upload reports nothing to send.
		assertEquals("No records to upload", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		Activity entry = AppRun.start(EbookLedgerTran.class, new Intent().putExtra("HEAD_CODE", "Food"));
		type(entry.findViewById(R.id.amount), "450.75");
		type(entry.findViewById(R.id.remarks), "Dinner");
		pickType(entry, R.id.transType, 0);
		entry.findViewById(R.id.save).performClick();
		AppRun.idle();
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		ledger = AppRun.start(EbookLedger.class, new Intent());
		tapCard(ledger, R.id.cardlayoutUploadLedger);
		assertEquals("Ledger uploaded successfully.", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// A successful upload closes the ledger once its message is dismissed.
		assertTrue(ledger.isFinishing());

		LoggedIn.execute("DELETE FROM LCODEPB_UDATRAN");
		LoggedIn.execute("DELETE FROM LCODEPB_UDA");
		ledger = AppRun.start(EbookLedger.class, new Intent());
		// With both tables emptied on the phone, the list is empty, without even the default
		// heads.
		assertEquals(0, list(ledger).getAdapter().getCount());
		tapCard(ledger, R.id.cardlayoutDownloadLedger);
		assertEquals("Ledger Details downloaded successfully!", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// After the download message the ledger starts a new copy of itself, which lists the
		// downloaded heads and the Food entry.
		ledger = (EbookLedger) AppRun.next(ledger);
		assertEquals(Arrays.asList("Education 0.00", "Food 450.75", "Fuel 0.00", "Grocery 0.00", "Health 0.00", "Travel 0.00"),
				rows(list(ledger)));
		assertEquals("Dinner", LoggedIn.select("SELECT UDAT_REMARKS FROM LCODEPB_UDATRAN WHERE UDAT_UDA_ACNUM='Food'")
				.get(0).getAsString("UDAT_REMARKS"));
	}

	@Test
	public void aCustomerWithNothingUploadedHasNothingToDownload() throws Exception {
		// A second customer is registered who has never uploaded, so download finds nothing.
		LoggedIn.register("100765432", "919812345678");
		EbookLedger ledger = AppRun.start(EbookLedger.class, new Intent());
		tapCard(ledger, R.id.cardlayoutDownloadLedger);
		assertEquals("No records to download", AppRun.dialogMessage());
	}
}
