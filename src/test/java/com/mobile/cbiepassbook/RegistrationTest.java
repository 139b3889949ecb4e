/*
 * Walks the app under Robolectric through registration: the customer id and mobile screen with its
 * language and FAQ controls, the OTP screen and the set-MPIN screen, ending in the user row, the
 * default ledger heads and the start of login. AppRun.prepare resets the app before each test, and
 * AppRun.server() reports the last OTP sent to a number so tests can type it. Steps supplies the
 * fixed customer, mobile and PIN and the view helpers. Most checks go through ok(), which reads
 * the latest alert and presses its positive button, so the next step starts with no alert open.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.CUSTOMER;
import static com.mobile.cbiepassbook.Steps.MOBILE;
import static com.mobile.cbiepassbook.Steps.PIN;
import static com.mobile.cbiepassbook.Steps.click;
import static com.mobile.cbiepassbook.Steps.clear;
import static com.mobile.cbiepassbook.Steps.pick;
import static com.mobile.cbiepassbook.Steps.rows;
import static com.mobile.cbiepassbook.Steps.touch;
import static com.mobile.cbiepassbook.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalnolin.TokenCrypto;
import com.mobile.cbiepassbook.common.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Registration: customer id and mobile number, the OTP and the MPIN. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		// A static flag that can carry a value from an earlier test, so it is cleared before each
		// one.
		CommonActivity._retryPin = false;
	}

	private static void ok(String message) {
		assertEquals(message, AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void registeringKeepsTheProfileAndOpensTheOtpScreen() {
		Activity registration = Steps.registrationScreen();
		Activity otp = Steps.register(registration);
		assertTrue(otp instanceof EbookOtpActivity);
		assertTrue(registration.isFinishing());
		// The OTP screen receives the number with the "91" country code in front, plus the
		// customer id.
		assertEquals("91" + MOBILE, otp.getIntent().getStringExtra("MOB_NUM"));
		assertEquals(CUSTOMER, otp.getIntent().getStringExtra("CIF"));
		// The profile is written to the preferences file named after the package, in mode 0
		// (private).
		SharedPreferences profile = RuntimeEnvironment.getApplication().getSharedPreferences("com.mobile.cbiepassbook", 0);
		assertEquals("RAVI KUMAR SHARMA", profile.getString("USER_NAME", null));
		assertEquals("12 MG ROAD, ARERA COLONY, BHOPAL", profile.getString("USER_ADDR", null));
	}

	@Test
	public void wrongDetailsAreRefusedByTheScreenOrTheBank() {
		Activity registration = Steps.registrationScreen();
		// A blank mobile number is refused before anything else is checked; "98765" is then
		// refused for its format.
		click(registration, R.id.register_button);
		ok("Mobile Number cannot be blank.");
		type(registration, R.id.mobile_number, "98765");
		click(registration, R.id.register_button);
		ok("Invalid Mobile Number.");

		// The number is sent with the country code picked: +971 with an Indian number is not the customer's.
		type(registration, R.id.mobile_number, "43210");
		type(registration, R.id.customer_id, CUSTOMER);
		touch(registration, R.id.country_code);
		// The second country in the list is 971, so the number sent differs from the customer's
		// and the bank refuses it.
		pick(1);
		assertEquals("971", ((EditText) registration.findViewById(R.id.country_code)).getText().toString());
		click(registration, R.id.register_button);
		ok("Mobile number is not registered with this Customer ID.");
		// This refusal keeps the screen open, while the unknown-id refusal below closes it without
		// starting another screen.
		assertFalse(registration.isFinishing());

		// An unknown customer id comes back with REFNUM "NA": the screen closes.
		((EditText) registration.findViewById(R.id.customer_id)).setText("999999999");
		click(registration, R.id.register_button);
		ok("Invalid Customer ID. Please contact your branch.");
		assertTrue(registration.isFinishing());
		assertEquals(null, shadowOf(registration).getNextStartedActivity());
	}

	@Test
	public void pickingALanguageSavesItAndReloadsTheScreen() {
		Activity registration = AppRun.start(EbookMobileActivity.class, new Intent());
		assertEquals("English", ((EditText) registration.findViewById(R.id.language)).getText().toString());
		touch(registration, R.id.language);
		// The second language stores the code "hi" and restarts the screen, which then shows the
		// Hindi label.
		pick(1);
		assertEquals("hi", RuntimeEnvironment.getApplication().getSharedPreferences("LANG_KEY", 0).getString("LANG_KEY", null));
		assertTrue(registration.isFinishing());
		Activity reloaded = AppRun.next(registration);
		assertTrue(reloaded instanceof EbookMobileActivity);
		assertEquals("हिंदी", ((EditText) reloaded.findViewById(R.id.language)).getText().toString());
	}

	@Test
	public void theFaqButtonListsTheQuestions() {
		Activity registration = AppRun.start(EbookMobileActivity.class, new Intent());
		click(registration, R.id.faq_button);
		Activity faq = AppRun.next(registration);
		ExpandableListAdapter list = ((ExpandableListView) faq.findViewById(R.id.exp_list)).getExpandableListAdapter();
		// Group 0 is checked by title and a child of group 3 by text, so the order of the FAQ
		// resources matters.
		assertEquals(9, list.getGroupCount());
		assertEquals(faq.getString(R.string.frequent_addition), list.getGroup(0));
		assertEquals(faq.getString(R.string.ans5), list.getChild(3, 1));
	}

	@Test
	public void theOtpIsResentAndVerifiedOnceItIsComplete() throws Exception {
		Activity otp = Steps.register(Steps.registrationScreen());
		// Read before the resend so the two codes can be compared; a resend must issue a new code.
		String first = AppRun.server().lastOtp("91" + MOBILE);
		click(otp, R.id.resend_otp);
		ok("OTP sent to your registered mobile number.");
		String resent = AppRun.server().lastOtp("91" + MOBILE);
		assertNotEquals(first, resent);

		// Three digits do not submit by themselves, so the button is pressed, and the message has
		// a trailing full stop.
		type(otp, R.id.otp_input, "123");
		click(otp, R.id.submit_button);
		ok("Invalid OTP.");
		clear(otp, R.id.otp_input);
		// The SMS listener fills the field; six digits submit by themselves.
		((OTPListener) otp).otpReceived(first);
		AppRun.idle();
		ok("Invalid OTP");
		clear(otp, R.id.otp_input);
		// Typing six digits submits with no click, so AppRun.next finds the set-MPIN screen
		// already started.
		type(otp, R.id.otp_input, resent);
		Activity mpin = AppRun.next(otp);
		assertTrue(mpin instanceof EbookSetPasswordActivity);
		assertEquals("91" + MOBILE, mpin.getIntent().getStringExtra("MOB_NUM"));
		assertEquals(CUSTOMER, mpin.getIntent().getStringExtra("CIF"));
	}

	@Test
	public void theMpinIsSetWithTheUserRowAndTheDefaultLedgerHeads() throws Exception {
		Activity otp = Steps.register(Steps.registrationScreen());
		type(otp, R.id.otp_input, AppRun.server().lastOtp("91" + MOBILE));
		Activity mpin = AppRun.next(otp);

		// x2 and w2 are the new and confirm fields, checked once both are filled; 1234 is refused
		// with string e.
		type(mpin, R.id.x2, "1234");
		type(mpin, R.id.w2, "1234");
		ok(mpin.getString(R.string.e));
		clear(mpin, R.id.x2);
		clear(mpin, R.id.w2);
		type(mpin, R.id.x2, PIN);
		type(mpin, R.id.w2, "1358");
		ok("Invalid Confirm MPIN.");
		clear(mpin, R.id.w2);
		type(mpin, R.id.w2, PIN);
		ok(mpin.getString(R.string.s0));

		ArrayList<ContentValues> users = rows("SELECT * FROM LCODEPB_USERS");
		assertEquals(1, users.size());
		ContentValues user = users.get(0);
		assertEquals(CUSTOMER, user.getAsString("USER_ID"));
		assertEquals("91" + MOBILE, user.getAsString("USER_MOBILE_NO"));
		// The key material is "91", the mobile number and the stored IMEI, in that order.
		assertEquals(TokenCrypto.encryptPin(PIN, CUSTOMER, "91" + MOBILE + user.getAsString("USER_IMEI_NO")), user.getAsString("USER_MOBILE_PIN"));
		assertEquals("0", user.getAsString("USER_NEWOTP_FLG"));
		// ORDER BY sorts the six default heads, so the toString comparison does not depend on
		// insertion order.
		ArrayList<ContentValues> heads = rows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + CUSTOMER + "' ORDER BY UDA_UDA_ACNUM");
		assertEquals("[UDA_UDA_ACNUM=Education, UDA_UDA_ACNUM=Food, UDA_UDA_ACNUM=Fuel, UDA_UDA_ACNUM=Grocery, UDA_UDA_ACNUM=Health, UDA_UDA_ACNUM=Travel]",
				heads.toString());

		Intent login = shadowOf(mpin).getNextStartedActivity();
		assertEquals(EbookLoginActivity.class.getName(), login.getComponent().getClassName());
		// Both flags, and no others, so login opens as a new task with registration cleared behind
		// it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
	}

	@Test
	public void aCustomerJoiningAnotherOnThePhoneGetsARowWithTheMpin() throws Exception {
		Activity otp = Steps.register(Steps.registrationScreen());
		type(otp, R.id.otp_input, AppRun.server().lastOtp("91" + MOBILE));
		Activity mpin = AppRun.next(otp);
		// A second customer on the same phone is inserted before the PIN is confirmed; the query
		// below filters by USER_ID, so the PIN must land on the registering customer's row.
		Steps.sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_NEWOTP_FLG,USER_FINGER_PRINT) VALUES('100765432','919812345678','IMEI2','0','0')");
		type(mpin, R.id.x2, PIN);
		type(mpin, R.id.w2, PIN);
		ok(mpin.getString(R.string.s0));
		ArrayList<ContentValues> users = rows("SELECT * FROM LCODEPB_USERS WHERE USER_ID='" + CUSTOMER + "'");
		assertEquals(TokenCrypto.encryptPin(PIN, CUSTOMER, "91" + MOBILE + users.get(0).getAsString("USER_IMEI_NO")), users.get(0).getAsString("USER_MOBILE_PIN"));
	}
}
