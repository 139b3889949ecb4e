/*
 * Walks the older start, registration, OTP, MPIN, login and home screens one screen at a time,
 * talking to the server that AppRun provides. The screens share state through static
 * ApplicationReference fields and the process-wide default Locale, so setUp fixes the language,
 * settings flag and locale, and tearDown restores the language and locale. Tests seed the
 * LCODEPB_USERS, LCODEPB_SETTINGS and MNOTIFY tables with Steps.sql and read them back with
 * Steps.rows. The small helpers type, tap and idle, or answer the latest dialog. register chains
 * the registration, OTP and MPIN screens in that order, because each step reads the activity the
 * previous one started.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.rows;
import static com.mobile.cbiepassbook.Steps.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrefen.mobilebank.account.AcStatement;
import com.cyrefen.mobilebank.account.AccountsMain;
import com.cyrefen.mobilebank.account.AlertActivity;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Offers;
import com.cyrefen.mobilebank.account.SettingMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import minh.app.mbook.MBook;

/**
 * The older version's start, registration, login and home screens, started as the older flow
 * starts them, against the stand-in server's older protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderFlowTest {
	/**
	 * These three values must agree wherever they appear. Registration refuses a mobile that does
	 * not go with CUSTOMER, and the seeded user rows carry IMEI, which setUp also makes the phone
	 * report as its device id.
	 */
	public static final String CUSTOMER = "100234567", MOBILE = "919876543210", IMEI = "356938035643809";
	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		// A phone that reports its IMEI.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		// These are static fields, so each test starts with English and settings flag 0 whatever
		// the previous test left behind.
		ApplicationReference.language = "English";
		ApplicationReference.settingsFlag = "0";
		Locale.setDefault(Locale.US);
	}

	/** The language switches of these screens reach the whole process. */
	@After
	public void tearDown() {
		// Undoes what a language pick changes, such as the switch to Tamil in the first test.
		ApplicationReference.language = "English";
		Locale.setDefault(Locale.US);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		// The main looper is run after the tap, so any dialog or started activity the click causes
		// exists before the next assertion.
		screen.findViewById(id).performClick();
		AppRun.idle();
	}

	/** Taps a button of the platform dialog shown last. */
	public static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppRun.idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The MPIN typed one digit at a time into the hidden field behind the four boxes. */
	static void typePin(Activity login, String pin) {
		// Digits are appended one per call instead of setting the whole text at once.
		for (char digit : pin.toCharArray())
			((EditText) login.findViewById(R.id.mpin_hidden_edittext)).append(String.valueOf(digit));
	}

	/** Registration, OTP and MPIN through their screens; returns the MPIN screen after its success. */
	static Activity register(String mpin) throws Exception {
		Activity register = AppRun.start(RegisterScreen.class, new Intent());
		type(register, R.id.txtUserId, CUSTOMER);
		type(register, R.id.txtMobileNum, MOBILE);
		click(register, R.id.btnLogin);
		Activity otp = AppRun.next(register);
		// Reads the OTP the server last issued for MOBILE, so the code never has to be known in
		// advance.
		type(otp, R.id.txtotp, AppRun.server().lastOtp(MOBILE));
		click(otp, R.id.btnSubmit);
		Activity mpinScreen = AppRun.next(otp);
		type(mpinScreen, R.id.newMpin_edittext, mpin);
		type(mpinScreen, R.id.confMpin_edittext, mpin);
		click(mpinScreen, R.id.btnLogin);
		// Returns the MPIN screen with its success dialog still showing. Callers that continue
		// start a fresh login screen.
		return mpinScreen;
	}

	@Test
	public void firstStartPicksTheLanguageThenTermsLeadToRegistration() {
		SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.chooseLang).getVisibility());
		((Spinner) splash.findViewById(R.id.chooseLang)).setSelection(3);
		AppRun.idle();
		assertEquals("Tamil", ApplicationReference.language);
		assertEquals("ta", Locale.getDefault().getLanguage());
		click(splash, R.id.proceed);
		Activity terms = AppRun.next(splash);
		assertTrue(terms instanceof TermsAndCondition);
		click(terms, R.id.agree);
		assertTrue(AppRun.next(terms) instanceof RegisterScreen);

		// Disagreeing is checked on a freshly started terms screen, where it finishes that screen.
		terms = AppRun.start(TermsAndCondition.class, new Intent());
		click(terms, R.id.disagree);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void savedSettingsRestoreTheLanguageAndTheUserRowPicksTheScreen() {
		// A saved settings row for the user makes splash hide the language spinner and restore
		// Hindi, help flag 0 and the hi locale.
		sql("INSERT INTO LCODEPB_SETTINGS(SETTING_USER_ID,SETTING_LANGUAGE,SETTING_HELP) VALUES('" + CUSTOMER + "','Hindi','0')");
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_NEWOTP_FLG) VALUES('" + CUSTOMER + "','" + MOBILE + "','" + IMEI + "','0')");
		SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
		assertEquals(View.GONE, splash.findViewById(R.id.chooseLang).getVisibility());
		assertEquals("Hindi", ApplicationReference.language);
		assertEquals("0", ApplicationReference.helpFlag);
		assertEquals("hi", Locale.getDefault().getLanguage());
		// Splash routes only after a delay, so the main looper is advanced by 500 ms before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(AppRun.next(splash) instanceof LoginScreen);

		// With USER_NEWOTP_FLG set to 1, the same user is sent to the OTP screen instead of login.
		// userId is blanked first, so the check below proves that splash filled it, and IMEI_NO,
		// from the row.
		sql("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG='1'");
		ApplicationReference.userId = "";
		splash = AppRun.start(SplashActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(AppRun.next(splash) instanceof OtpScreen);
		assertEquals(CUSTOMER, ApplicationReference.userId);
		assertEquals(IMEI, ApplicationReference.IMEI_NO);
	}

	@Test
	public void dontKeepActivitiesIsWarnedAboutAndNothingRoutes() {
		// Turns on the always_finish_activities setting. Splash then shows a warning, ignores
		// proceed, opens development settings on the positive answer, and finishes on the negative
		// answer given to a second splash.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "always_finish_activities", 1);
		SplashActivity splash = AppRun.start(SplashActivity.class, new Intent());
		assertTrue(AppRun.dialogMessage().contains("Do not keep activities"));
		click(splash, R.id.proceed);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		splash = AppRun.start(SplashActivity.class, new Intent());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registrationNeedsTheBanksCustomerAndMobileAndSeedsTheLedgerHeads() throws Exception {
		RegisterScreen register = AppRun.start(RegisterScreen.class, new Intent());
		// With both fields empty, submitting shows message11.
		click(register, R.id.btnLogin);
		assertEquals(register.getString(R.string.message11), AppRun.dialogMessage());
		type(register, R.id.txtUserId, CUSTOMER);
		// A mobile that does not belong to CUSTOMER is refused with the server's message, and no
		// next screen is started.
		type(register, R.id.txtMobileNum, "919800000000");
		click(register, R.id.btnLogin);
		assertEquals("Customer ID and mobile number do not match.", AppRun.dialogMessage());
		assertEquals(null, shadowOf(register).getNextStartedActivity());

		type(register, R.id.txtMobileNum, MOBILE);
		click(register, R.id.btnLogin);
		// Once the customer and mobile match, the OTP screen opens, a six-digit OTP is issued, and
		// six ledger heads are written for the user; sorted by name, Education comes first.
		assertTrue(AppRun.next(register) instanceof OtpScreen);
		assertEquals(6, AppRun.server().lastOtp(MOBILE).length());
		ArrayList<ContentValues> heads = rows("SELECT * FROM LCODEPB_UDA ORDER BY UDA_UDA_ACNUM");
		assertEquals(6, heads.size());
		assertEquals("Education", heads.get(0).getAsString("UDA_UDA_ACNUM"));
		assertEquals(CUSTOMER, heads.get(0).getAsString("UDA_USERID"));
		assertEquals(IMEI, ApplicationReference.IMEI_NO);
	}

	@Test
	public void theOtpIsCheckedAndCanBeSentAgain() throws Exception {
		ApplicationReference.userId = CUSTOMER;
		ApplicationReference.MOBILE_NUMBER = MOBILE;
		ApplicationReference.IMEI_NO = IMEI;
		OtpScreen otp = AppRun.start(OtpScreen.class, new Intent());
		click(otp, R.id.btnRegenerate);
		assertEquals(otp.getString(R.string.message10), AppRun.dialogMessage());
		String sent = AppRun.server().lastOtp(MOBILE);
		// Picks an OTP that cannot equal the one sent: 000000, or 111111 when the sent code is
		// itself 000000.
		type(otp, R.id.txtotp, sent.equals("000000") ? "111111" : "000000");
		click(otp, R.id.btnSubmit);
		assertEquals("Invalid OTP", AppRun.dialogMessage());
		// A wrong OTP clears the field, so the right code is typed into an empty box.
		assertEquals("", text(otp, R.id.txtotp));
		type(otp, R.id.txtotp, sent);
		click(otp, R.id.btnSubmit);
		assertTrue(AppRun.next(otp) instanceof MpinScreen);
	}

	@Test
	public void theMpinMustBeFourDigitsTwiceAndIsKeptForTheUser() throws Exception {
		ApplicationReference.userId = CUSTOMER;
		ApplicationReference.MOBILE_NUMBER = MOBILE;
		ApplicationReference.IMEI_NO = IMEI;
		MpinScreen mpin = AppRun.start(MpinScreen.class, new Intent());
		// Three digits fail with the R.string.mpin message before the confirmation is even looked
		// at.
		type(mpin, R.id.newMpin_edittext, "246");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.mpin), AppRun.dialogMessage());
		type(mpin, R.id.newMpin_edittext, "2468");
		type(mpin, R.id.confMpin_edittext, "24");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.enterconfMpin), AppRun.dialogMessage());
		// Two four-digit entries that differ get message2, and no user row is written.
		type(mpin, R.id.confMpin_edittext, "2469");
		click(mpin, R.id.btnLogin);
		assertEquals(mpin.getString(R.string.message2), AppRun.dialogMessage());
		assertEquals(0, rows("SELECT * FROM LCODEPB_USERS").size());

		// another customer already on the phone
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO) VALUES('100765432','919812345678','" + IMEI + "')");
		// Even with another customer's row already on the same IMEI, matching entries write a row
		// for CUSTOMER holding the MPIN, flag 0 and that IMEI.
		type(mpin, R.id.confMpin_edittext, "2468");
		click(mpin, R.id.btnLogin);
		ContentValues user = rows("SELECT * FROM LCODEPB_USERS WHERE USER_ID='" + CUSTOMER + "'").get(0);
		assertEquals("2468", user.getAsString("USER_MOBILE_PIN"));
		assertEquals("0", user.getAsString("USER_NEWOTP_FLG"));
		assertEquals(IMEI, user.getAsString("USER_IMEI_NO"));
		// Back on the MPIN screen asks for confirmation, and the positive answer leads to login.
		mpin.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppRun.next(mpin) instanceof LoginScreen);
	}

	@Test
	public void onlineLoginIsCheckedByTheBank() throws Exception {
		register("2468");
		LoginScreen login = AppRun.start(LoginScreen.class, new Intent());
		// A wrong MPIN is refused, clears the hidden field and starts nothing. A second tap with
		// the field now empty gets the R.string.mpin prompt instead.
		typePin(login, "1357");
		click(login, R.id.btnLogin);
		assertEquals("Invalid MPIN", AppRun.dialogMessage());
		assertEquals("", text(login, R.id.mpin_hidden_edittext));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.mpin), AppRun.dialogMessage());

		typePin(login, "2468");
		click(login, R.id.btnLogin);
		assertTrue(AppRun.next(login) instanceof MainScreen);
		// A successful login writes a last access time to the user row.
		assertNotEquals("", rows("SELECT USER_LAST_ACCESS_TIME FROM LCODEPB_USERS").get(0).getAsString("USER_LAST_ACCESS_TIME"));
	}

	@Test
	public void offlineLoginNeedsOneSyncAndTheStoredMpin() {
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_MOBILE_PIN,USER_NEWOTP_FLG) VALUES('" + CUSTOMER + "','" + MOBILE + "','" + IMEI + "','2468','0')");
		// With no active network, login goes through the offline path.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginScreen login = AppRun.start(LoginScreen.class, new Intent());
		typePin(login, "2468");
		click(login, R.id.btnLogin);
		// Without a sync date, offline login is refused with message4 even when the stored MPIN is
		// typed.
		assertEquals(login.getString(R.string.message4), AppRun.dialogMessage());

		// Once a sync date exists, a wrong MPIN gets message5 and the stored MPIN opens the home
		// screen.
		sql("UPDATE LCODEPB_USERS SET USER_SYNC_DATE='20261201 10:15:00'");
		typePin(login, "1357");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.message5), AppRun.dialogMessage());
		typePin(login, "2468");
		click(login, R.id.btnLogin);
		assertTrue(AppRun.next(login) instanceof MainScreen);
	}

	@Test
	public void forgottenMpinSendsAnOtpAndMarksTheUser() throws Exception {
		register("2468");
		LoginScreen login = AppRun.start(LoginScreen.class, new Intent());
		((android.widget.LinearLayout) login.findViewById(R.id.layout_click)).getChildAt(0).performClick();
		assertEquals(login.getString(R.string.message21), AppRun.dialogMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming sets USER_NEWOTP_FLG to 1 before the OTP screen opens. As the splash test
		// shows, that flag sends the next start to OTP.
		assertEquals("1", rows("SELECT USER_NEWOTP_FLG FROM LCODEPB_USERS").get(0).getAsString("USER_NEWOTP_FLG"));
		Activity otp = AppRun.next(login);
		assertTrue(otp instanceof OtpScreen);
		type(otp, R.id.txtotp, AppRun.server().lastOtp(MOBILE));
		click(otp, R.id.btnSubmit);
		assertTrue(AppRun.next(otp) instanceof MpinScreen);
	}

	@Test
	public void homeShowsTheMenuAlertsAndLastSyncAndLogsOut() {
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_SYNC_DATE) VALUES('" + CUSTOMER + "','" + MOBILE + "','" + IMEI + "','20261201 10:15:00')");
		// Three alerts, with last fields 0, 0 and 1. The count shows 2, so only rows whose last
		// field is 0 are counted.
		sql("INSERT INTO MNOTIFY VALUES('1','1','" + CUSTOMER + "','20261201','Cheque book dispatched','0')");
		sql("INSERT INTO MNOTIFY VALUES('2','1','" + CUSTOMER + "','20261202','KYC due','0')");
		sql("INSERT INTO MNOTIFY VALUES('3','1','" + CUSTOMER + "','20261203','Old','1')");
		MainScreen main = AppRun.start(MainScreen.class, new Intent());
		assertEquals("2", text(main, R.id.count));
		// The stored sync value, date then time, is shown split into a dd-MM-yyyy date and an
		// HH:mm time.
		assertEquals("01-12-2026", text(main, R.id.date));
		assertEquals("10:15", text(main, R.id.time));

		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// Grid positions 0 to 5 must start these screens in this order. Each item click is matched
		// against the next started intent's class name.
		Class<?>[] targets = {AccountsMain.class, AcStatement.class, MBook.class, BranchDetails.class, AtmLocator.class, Maps.class};
		for (int i = 0; i < targets.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.txt_alerts);
		assertEquals(AlertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.txt_offers);
		assertEquals(Offers.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.txt_refFriend);
		assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
		click(main, R.id.txt_feedback);
		assertEquals(Feedback.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logout is tried on a fresh home screen. Confirming it opens login and empties
		// lastSyncDate.
		main = AppRun.start(MainScreen.class, new Intent());
		click(main, R.id.logoutButton);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppRun.next(main) instanceof LoginScreen);
		assertEquals("", ApplicationReference.lastSyncDate);
	}

	@Test
	public void changeMpinInItsTabUpdatesTheBankAndTheUser() throws Exception {
		register("2468");
		// Robolectric's tab host keeps each tab's content intent; the tab is started from it.
		TabScreenActivity tabs = AppRun.start(TabScreenActivity.class, new Intent());
		// Maps each tab tag to the screen its content intent names; tab3 is not checked, and tab4
		// is the tab shown first.
		String[][] expected = {{"tab1", SettingMain.class.getName()}, {"tab2", ChangeMpin.class.getName()},
				{"tab4", Offers.class.getName()}, {"tab5", Feedback.class.getName()}};
		for (String[] tab : expected)
			assertEquals(tab[1], shadowOf(shadowOf(tabs.tabHost).getSpecByTag(tab[0])).getContentAsIntent().getComponent().getClassName());
		assertEquals("tab4", tabs.tabHost.getCurrentTabTag());
		ChangeMpin change = AppRun.start(ChangeMpin.class, shadowOf(shadowOf(tabs.tabHost).getSpecByTag("tab2")).getContentAsIntent());
		type(change, R.id.newMpin_edittext, "1357");
		type(change, R.id.confMpin_edittext, "1358");
		// Mismatched entries get message2, the same message the first MPIN screen gives.
		click(change, R.id.btnLogin);
		assertEquals(change.getString(R.string.message2), AppRun.dialogMessage());
		type(change, R.id.newMpin_edittext, "1357");
		type(change, R.id.confMpin_edittext, "1357");
		click(change, R.id.btnLogin);
		assertEquals(change.getString(R.string.mpin_changed), AppRun.dialogMessage());
		// The new MPIN replaces the stored one, and the login below accepts it.
		assertEquals("1357", rows("SELECT USER_MOBILE_PIN FROM LCODEPB_USERS").get(0).getAsString("USER_MOBILE_PIN"));

		LoginScreen login = AppRun.start(LoginScreen.class, new Intent());
		typePin(login, "1357");
		click(login, R.id.btnLogin);
		assertTrue(AppRun.next(login) instanceof MainScreen);
	}
}
