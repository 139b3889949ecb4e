/*
 * Tests the accounts screen and an account's details screen against the server used by the whole
 * run, with Session logging in before each test. The screen saves the customer JSON into CUSTOMER
 * and ACCOUNT rows, replacing earlier ones. It sums the balances into savings, loan and overdraft
 * totals, and builds one tab per account type. The tests check both the stored rows, via select,
 * and the text on screen. They also cover tapping an account, sharing its details, and a
 * deregistered device having its data wiped.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Session.select;
import static com.mobile.cbiepassbook.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.mobile.cbiepassbook.account.ParticularAccount;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The accounts screen (360CUST, totals, one tab per type) and an account's details (ACDTLS). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a logged-in session.
		Session.login();
	}

	/**
	 * Tab titles in display order, for comparison as one string.
	 */
	private static ArrayList<String> tabs(EbookAccount screen) {
		TabLayout tabLayout = screen.findViewById(R.id.tabLayout);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabLayout.getTabCount(); i++)
			titles.add(tabLayout.getTabAt(i).getText().toString());
		return titles;
	}

	/** The account list of the tab at this position, after a tap on the tab. */
	private static ListView tabList(EbookAccount screen, int tab) {
		((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(tab).select();
		// The tab change is applied on the main looper, so the fragment's view exists only after
		// idling.
		AppRun.idle();
		// The adapter's item at the tab's position is the fragment whose view holds the account
		// list under android.R.id.list.
		return ((EbookAccount.TabPagerAdapter) screen.viewPager.getAdapter()).getItem(tab).getView().findViewById(android.R.id.list);
	}

	@Test
	public void updateReplacesCustomerAndAccountsAndTotalsThemByType() {
		// This first screen is only used to save stale data, which the refresh below must replace.
		EbookAccount before = AppRun.start(EbookAccount.class, new Intent());
		JSONObject stale = new JSONObject();
		stale.put("CustId", "100234567");
		stale.put("CustName", "OLD NAME");
		JSONObject oldAccount = new JSONObject();
		oldAccount.put("CustId", "100234567");
		oldAccount.put("AC_NO", "999");
		oldAccount.put("AC_TYPE", "SBA");
		oldAccount.put("AVL_BAL", "5.00");
		JSONArray accounts = new JSONArray();
		accounts.add(oldAccount);
		stale.put("ACCOUNTS", accounts);
		before.saveCustomerDetails(stale);

		// Session.refreshAccounts gives a screen filled from the server's data.
		EbookAccount screen = Session.refreshAccounts();

		assertEquals("RAVI KUMAR SHARMA", select("SELECT * FROM CUSTOMER").get(0).getAsString("CUSTNAME"));
		assertEquals(1, select("SELECT * FROM CUSTOMER").size());
		// One customer and the server's four accounts are left; the stale account 999 is gone, not
		// merged.
		assertEquals(4, select("SELECT * FROM ACCOUNT").size());
		assertEquals(0, select("SELECT * FROM ACCOUNT WHERE AC_NO='999'").size());
		// savings 152340.75 + current 285600.00; the loan and the overdraft on their own
		assertEquals("4,37,940.75", text(screen, R.id.savingsBalance));
		// The loan and overdraft totals keep their minus sign and use the same Indian digit
		// grouping.
		assertEquals("-2,45,000.00", text(screen, R.id.loanBalance));
		assertEquals("-18,250.50", text(screen, R.id.overdraftBalance));
		// Tabs appear only for types the customer holds.
		assertEquals("[SAVINGS, CURRENT, OVER DRAFT, LOAN]", tabs(screen).toString());
		// Tab 1 is CURRENT, so its first row is the current account.
		View row = Session.rows(tabList(screen, 1)).get(0);
		assertEquals("1234567891", ((android.widget.TextView) row.findViewById(R.id.custacntno)).getText().toString());
		// Tab 2 is OVER DRAFT, whose row shows the negative balance.
		View overdraft = Session.rows(tabList(screen, 2)).get(0);
		assertEquals("-18,250.50", ((android.widget.TextView) overdraft.findViewById(R.id.amount)).getText().toString());
	}

	@Test
	public void totalsAddEveryOtherTypeToSavingsAndUnknownTypesShareOneTab() {
		EbookAccount before = AppRun.start(EbookAccount.class, new Intent());
		JSONObject customer = new JSONObject();
		customer.put("CustId", "100234567");
		JSONArray accounts = new JSONArray();
		// Balances arrive as text, with commas and an empty value; PPF, XYZ and ABC are not
		// savings, loan or overdraft types.
		String[][] rows = {{"11", "SBA", "1,000.50"}, {"12", "PPF", "2,000.00"}, {"13", "XYZ", "10.00"}, {"14", "ABC", "5"},
				{"15", "LAA", "-3,000.00"}, {"16", "ODA", "-500.25"}, {"17", "ODA", "-100"}, {"18", "SBA", ""}};
		for (String[] row : rows) {
			JSONObject account = new JSONObject();
			account.put("CustId", "100234567");
			account.put("AC_NO", row[0]);
			account.put("AC_TYPE", row[1]);
			account.put("AVL_BAL", row[2]);
			account.put("AC_BRN", "3012");
			account.put("AC_NAME", "A");
			account.put("ACC_CUR_CODE", "INR");
			accounts.add(account);
		}
		customer.put("ACCOUNTS", accounts);
		before.saveCustomerDetails(customer);

		// A second screen started from the saved rows shows the totals asserted below.
		EbookAccount screen = AppRun.start(EbookAccount.class, new Intent());

		// 1,000.50 + 2,000.00 + 10.00 + 5 = 3,015.50: PPF and the unknown types add into savings,
		// and the empty balance adds nothing.
		assertEquals("3,015.50", text(screen, R.id.savingsBalance));
		assertEquals("-3,000.00", text(screen, R.id.loanBalance));
		// -500.25 + -100 = -600.25, from the two ODA accounts.
		assertEquals("-600.25", text(screen, R.id.overdraftBalance));
		// PPF gets its own tab, while XYZ and ABC share OTHER TYPE.
		assertEquals("[SAVINGS, OVER DRAFT, LOAN, PPF, OTHER TYPE]", tabs(screen).toString());
		// Tab 1, OVER DRAFT, lists accounts 16 and 17.
		assertEquals(2, tabList(screen, 1).getAdapter().getCount());
		// Tab 4, OTHER TYPE, lists XYZ account 13 and ABC account 14.
		assertEquals(2, tabList(screen, 4).getAdapter().getCount());
	}

	@Test
	public void aTapOnAnAccountShowsItsDetailsAndSharesThem() {
		EbookAccount screen = Session.refreshAccounts();
		// Tab 3 is LOAN.
		View loan = Session.rows(tabList(screen, 3)).get(0);
		loan.findViewById(R.id.card_view).performClick();
		AppRun.idle();

		// The tap only requests the details screen; AppRun.next starts it from the recorded
		// intent.
		ParticularAccount details = (ParticularAccount) AppRun.next(screen);
		assertEquals("1234567893", details.getIntent().getStringExtra("AC_NO"));
		assertEquals("LAA", details.getIntent().getStringExtra("TYPE"));
		assertEquals("HOUSING LOAN", text(details, R.id.customerName));
		// The customer id keeps only its last three digits visible.
		assertEquals("XXXXXX567", text(details, R.id.customerId));
		// No balance is shown for the loan on this screen.
		assertEquals(View.GONE, details.findViewById(R.id.balanceValue).getVisibility());
		ArrayList<String> shown = new ArrayList<String>();
		for (View row : Session.rows(details.findViewById(android.R.id.list)))
			shown.add(((android.widget.TextView) row.findViewById(R.id.lblaccdetails)).getText() + "="
					+ ((android.widget.TextView) row.findViewById(R.id.accdetails)).getText());
		assertEquals(5, shown.size());
		assertTrue(shown.contains("Scheme Type=HOUSING LOAN"));
		assertTrue(shown.contains("Branch IFSC Code=CBIN0283012"));
		// The details fetched are also stored in ACCOUNT_DTL for that account.
		ContentValues stored = select("SELECT * FROM ACCOUNT_DTL WHERE AC_NO='1234567893'").get(0);
		assertTrue(stored.getAsString("AC_LABEL").contains("Account Holder Name"));

		details.findViewById(R.id.shareIcon).performClick();
		Intent share = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text lists name, number, type, IFSC code and branch, one per line.
		assertEquals("Account Name: RAVI KUMAR SHARMA\nAccount Number: 1234567893\nAccount Type: HOUSING LOAN\n"
				+ "IFSC Code: CBIN0283012\nBranch : BHOPAL ARERA COLONY\n", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aDeregisteredDeviceLosesItsDataAndGoesBackToTheStart() {
		EbookAccount screen = Session.refreshAccounts();
		// The test expects the server to treat this device id as de-registered on the next update.
		ApplicationReference.IMEI_NO = "352099001761481";
		screen.findViewById(R.id.updateButton).performClick();
		AppRun.idle();
		assertEquals("Your Device has been de-registered, Please register your user again.", AppRun.dialogMessage());
		// Confirming the dialog is what wipes the tables and opens the splash screen.
		Session.answer();
		assertEquals(0, select("SELECT * FROM CUSTOMER").size());
		assertEquals(0, select("SELECT * FROM ACCOUNT").size());
		assertEquals(EbookSplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
