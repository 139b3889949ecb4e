/*
 * Exercises the login screen after registration. It covers MPIN checks with their messages and
 * attempt count, the update prompt for older builds, the on-phone check without network,
 * fingerprint login, switching between stored users, requesting a new OTP, the promo carousel and
 * the language choice. ok reads and dismisses the latest dialog, so it must follow the step that
 * shows one. BUILD_VERSION is a static value that tests change, so tearDown puts it back.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.CUSTOMER;
import static com.mobile.cbiepassbook.Steps.MOBILE;
import static com.mobile.cbiepassbook.Steps.PIN;
import static com.mobile.cbiepassbook.Steps.click;
import static com.mobile.cbiepassbook.Steps.pick;
import static com.mobile.cbiepassbook.Steps.sql;
import static com.mobile.cbiepassbook.Steps.touch;
import static com.mobile.cbiepassbook.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.cbiepassbook.common.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** Logging in with the MPIN or a fingerprint, and the login screen's other choices. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		// Cleared before each test so a retry flag left by an earlier test does not carry over.
		CommonActivity._retryPin = false;
	}

	@After
	public void tearDown() {
		// Restores the build value that anOlderBuildIsAskedToUpdate changes, since a static field
		// outlives each test.
		ApplicationReference.BUILD_VERSION = "3";
	}

	private static void ok(String message) {
		assertEquals(message, AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void theFirstLoginKeepsTheCustomerAndOpensHomeWithItsMessage() throws Exception {
		EbookLoginActivity login = Steps.registered();
		assertEquals("Hello, RAVI KUMAR SHARMA", ((TextView) login.findViewById(R.id.greeting_text)).getText().toString());
		// No button press follows: typing the PIN alone logs in.
		type(login, R.id.pin_input, PIN);
		Activity home = AppRun.next(login);
		assertTrue(home instanceof EbookHomeActivity);
		assertTrue(login.isFinishing());
		assertEquals("Welcome RAVI KUMAR SHARMA. Your passbook is up to date.", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		// No UPDATE on My Accounts: the passbook picker already lists the customer's account types.
		click(home, R.id.homePassbook);
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The picker lists 4 account types without a separate update step on My Accounts.
		assertEquals(4, types.getAdapter().getCount());
	}

	@Test
	public void aWrongMpinIsRefusedAndCountsTheAttemptsDown() throws Exception {
		EbookLoginActivity login = Steps.registered();
		click(login, R.id.login_button);
		// An empty field and a too-short PIN are both refused before any check of the PIN itself.
		ok(login.getString(R.string.empty_pin));
		type(login, R.id.pin_input, "13");
		click(login, R.id.login_button);
		ok(login.getString(R.string.short_pin));
		type(login, R.id.pin_input, "68");
		// No button press follows; the Invalid MPIN dialog comes from the typing alone. The field
		// is then cleared and 4 attempts remain.
		ok("Invalid MPIN");
		assertEquals("", ((TextView) login.findViewById(R.id.pin_input)).getText().toString());
		assertEquals(4, login.loginAttemptsLeft);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anOlderBuildIsAskedToUpdate() throws Exception {
		EbookLoginActivity login = Steps.registered();
		String message = "A new version of the app is available. Please update from the Play Store.";
		// With build "1" the prompt is answered with OK, which opens the store link and closes the
		// login screen.
		ApplicationReference.BUILD_VERSION = "1";
		type(login, R.id.pin_input, PIN);
		ok(message);
		assertEquals(ApplicationReference.storeURL, shadowOf(login).getNextStartedActivity().getDataString());
		assertTrue(login.isFinishing());

		ApplicationReference.BUILD_VERSION = "2";
		login = AppRun.start(EbookLoginActivity.class, new Intent());
		type(login, R.id.pin_input, PIN);
		assertEquals(message, AppRun.dialogMessage());
		// With build "2" the prompt can be declined, and login goes on to home.
		AppRun.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppRun.next(login) instanceof EbookHomeActivity);
	}

	@Test
	public void withoutNetworkTheMpinIsCheckedOnThePhone() throws Exception {
		EbookLoginActivity login = Steps.registered();
		Steps.noNetwork();
		type(login, R.id.pin_input, PIN);
		// Without network and without the customer's details on the phone, the PIN is not checked
		// at all.
		ok("Please check your Internet.");
		assertNull(shadowOf(login).getNextStartedActivity());

		// Once the customer's details are on the phone (a first login keeps them), the local check decides.
		sql("INSERT INTO CUSTOMER(CUSTID,CUSTNAME) VALUES('" + CUSTOMER + "','RAVI KUMAR SHARMA')");
		type(login, R.id.pin_input, "2468");
		// The on-phone check counts down attempts and names how many are left.
		ok("Invalid MPIN. You have 4 attempt(s) left.");
		type(login, R.id.pin_input, PIN);
		assertTrue(AppRun.next(login) instanceof EbookHomeActivity);

		// With no attempts left, the right MPIN is refused as well.
		sql("UPDATE LCODEPB_USERS SET LOGIN_ATTEMPT=1");
		login = AppRun.start(EbookLoginActivity.class, new Intent());
		type(login, R.id.pin_input, "2468");
		// With LOGIN_ATTEMPT at 1, both a wrong and the right MPIN are refused with the
		// no-attempts message.
		ok(login.getString(R.string.no_attempts_left));
		type(login, R.id.pin_input, PIN);
		ok(login.getString(R.string.no_attempts_left));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aFingerprintLogsInWithTheStoredMpin() throws Exception {
		Steps.registered();
		sql("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT='1'");
		EbookLoginActivity login = AppRun.start(EbookLoginActivity.class, new Intent());
		// With USER_FINGER_PRINT set to '1', the login screen opens a biometric prompt as soon as
		// it starts.
		assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		AppRun.idle();
		assertTrue(AppRun.next(login) instanceof EbookHomeActivity);
	}

	@Test
	public void theMpinTypedAfterAFailedFingerprintLoginIsTheOneSent() throws Exception {
		Steps.registered();
		sql("UPDATE LCODEPB_USERS SET USER_FINGER_PRINT='1',USER_TOKEN='T1'");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Steps.noNetwork();
		EbookLoginActivity login = AppRun.start(EbookLoginActivity.class, new Intent());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		AppRun.idle();
		// The fingerprint succeeds but the login fails for lack of network. With the network back,
		// the MPIN typed next logs in.
		ok("Please check your Internet.");
		shadowOf(cm).setActiveNetworkInfo(online);
		type(login, R.id.pin_input, PIN);
		assertTrue(AppRun.next(login) instanceof EbookHomeActivity);
	}

	@Test
	public void anotherRegisteredUserCanBePicked() throws Exception {
		Steps.registered();
		// A second user row is added with no customer name. Picking it sets the session's user id,
		// and the greeting shows only that id.
		sql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_NEWOTP_FLG,USER_FINGER_PRINT) VALUES('100765432','919812345678','IMEI2','0','0')");
		EbookLoginActivity login = AppRun.start(EbookLoginActivity.class, new Intent());
		click(login, R.id.select_user_button);
		pick(1);
		assertEquals("100765432", ApplicationReference.userId);
		assertEquals("100765432", ((TextView) login.findViewById(R.id.greeting_text)).getText().toString());
	}

	@Test
	public void reVerifyingTheDeviceSendsANewOtp() throws Exception {
		EbookLoginActivity login = Steps.registered();
		// The server keys OTPs by the mobile number with the 91 prefix, so a changed last OTP
		// shows a new one was sent.
		String before = AppRun.server().lastOtp("91" + MOBILE);
		click(login, R.id.regen_otp);
		assertEquals(login.getString(R.string.regen_otp_message), AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Activity otp = AppRun.next(login);
		assertTrue(otp instanceof EbookOtpActivity);
		// The OTP screen receives the customer id and the prefixed mobile number as extras.
		assertEquals(CUSTOMER, otp.getIntent().getStringExtra("CIF"));
		assertEquals("91" + MOBILE, otp.getIntent().getStringExtra("MOB_NUM"));
		assertNotEquals(before, AppRun.server().lastOtp("91" + MOBILE));
	}

	@Test
	public void thePromosTurnAndTheLanguageCanBeChanged() throws Exception {
		EbookLoginActivity login = Steps.registered();
		ViewGroup carousel = login.findViewById(R.id.carousel);
		ImageView page = (ImageView) carousel.getChildAt(0);
		int first = ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
		carousel.performClick();
		// Tapping the carousel changes the image its first page shows, compared by its top-left
		// pixel.
		assertNotEquals(first, ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));

		touch(login, R.id.language_field);
		pick(1);
		// Picking item 1 stores "hi" under LANG_KEY. The login screen then closes and starts again
		// in the new language.
		assertEquals("hi", RuntimeEnvironment.getApplication().getSharedPreferences("LANG_KEY", 0).getString("LANG_KEY", null));
		assertTrue(login.isFinishing());
		assertTrue(AppRun.next(login) instanceof EbookLoginActivity);
	}
}
