/*
 * Each test starts from AppRun.prepare() and a cleared retry flag, because the screens keep their
 * state in static fields of ApplicationReference and CommonActivity. The session tests move the
 * last screen-load time back and open the passbook, expecting an expiry dialog and a cleared user
 * id once the gap passes sessionTime minutes. The de-registration test goes through Steps'
 * registration and PIN login, then checks which local tables are emptied. The certificate test
 * calls the OTP screen's response handler twice: the first failure resends the OTP, and the second
 * sends the user to the store link.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.CUSTOMER;
import static com.mobile.cbiepassbook.Steps.MOBILE;
import static com.mobile.cbiepassbook.Steps.PIN;
import static com.mobile.cbiepassbook.Steps.rows;
import static com.mobile.cbiepassbook.Steps.sql;
import static com.mobile.cbiepassbook.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.cbiepassbook.account.AccountTran;
import com.mobile.cbiepassbook.common.CommonActivity;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** What every screen shares: the session clock, the bank's de-registration, the certificate retry. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		// _retryPin is static and outlives each test, so clearing it lets the first certificate
		// failure in every test count as the first retry.
		CommonActivity._retryPin = false;
	}

	/**
	 * Moves screenloadTime back by the given minutes before AccountTran starts, so the screen's
	 * session check sees that gap; for example, 2 puts the last load two minutes ago.
	 */
	private static Activity passbookOpenedMinutesAfterTheLast(int minutes) {
		ApplicationReference.userId = CUSTOMER;
		ApplicationReference.screenloadTime = Calendar.getInstance();
		ApplicationReference.screenloadTime.add(Calendar.MINUTE, -minutes);
		return AppRun.start(AccountTran.class, new Intent().putExtra("AC_NO", "1234567890"));
	}

	@Test
	public void anIdleSessionExpiresAndTheAppStartsAgain() {
		// A two-minute gap stays inside the session, so no dialog appears and the user id is kept.
		passbookOpenedMinutesAfterTheLast(2);
		assertNull(AppRun.dialogMessage());
		assertEquals(CUSTOMER, ApplicationReference.userId);

		// A gap of sessionTime + 1 minutes is past the limit, so the session must expire.
		Activity passbook = passbookOpenedMinutesAfterTheLast(ApplicationReference.sessionTime + 1);
		assertEquals("Session Expired! Please LOGIN again", AppRun.dialogMessage());
		assertNull(ApplicationReference.userId);
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent splash = shadowOf(passbook).getNextStartedActivity();
		assertEquals(EbookSplashActivity.class.getName(), splash.getComponent().getClassName());
		// The splash intent carries exactly CLEAR_TASK and NEW_TASK, so the old task is dropped
		// and no other flag is set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags());
	}

	@Test
	public void aDeviceTheBankDeRegisteredIsWipedAndSentToTheSplash() throws Exception {
		// The bank's data lists this device id as de-registered; registration is still open to it.
		CommonActivity.setDevImei(RuntimeEnvironment.getApplication(), "352099001761481");
		// registered() goes through registration, the OTP and the MPIN, and ends on the login
		// screen.
		EbookLoginActivity login = Steps.registered();
		// Adds a CUSTOMER row so the test can see it removed along with the user rows.
		sql("INSERT INTO CUSTOMER(CUSTID,CUSTNAME) VALUES('" + CUSTOMER + "','RAVI KUMAR SHARMA')");
		type(login, R.id.pin_input, PIN);
		assertEquals("Your Device has been de-registered, Please register your user again.", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		for (String table : new String[] {"LCODEPB_USERS", "CUSTOMER", "LCODEPB_UDA"})
			assertEquals(table, 0, rows("SELECT * FROM " + table).size());
		// The wipe leaves the two promo rows in PRE_ADV, while the user tables above end up empty.
		assertEquals(2, rows("SELECT * FROM PRE_ADV").size());
		assertEquals(EbookSplashActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCertificateFailureRetriesOnceThenAsksForTheUpdate() throws Exception {
		EbookOtpActivity otp = (EbookOtpActivity) Steps.register(Steps.registrationScreen());
		// Keeps the OTP sent at registration so the test can show that the retry sends a different
		// one.
		String first = AppRun.server().lastOtp("91" + MOBILE);
		ApplicationReference.certificateError = true;
		otp.setErrorMessage("Please download latest app from playStore");
		// With certificateError set, the handler takes the failure path and never reads the empty
		// JSON.
		otp.responsehandler("REGENOTP", new JSONObject());
		AppRun.idle();
		// The first failure sets the retry flag and sends the OTP again, so the user sees the
		// usual sent message.
		assertTrue(CommonActivity._retryPin);
		assertEquals("OTP sent to your registered mobile number.", AppRun.dialogMessage());
		assertNotEquals(first, AppRun.server().lastOtp("91" + MOBILE));
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		// With _retryPin already true, a second failure shows the error instead; OK then opens
		// storeURL and the screen finishes.
		ApplicationReference.certificateError = true;
		otp.setErrorMessage("Please download latest app from playStore");
		otp.responsehandler("REGENOTP", new JSONObject());
		AppRun.idle();
		assertEquals("Please download latest app from playStore", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ApplicationReference.storeURL, shadowOf(otp).getNextStartedActivity().getDataString());
		assertTrue(otp.isFinishing());
	}
}
