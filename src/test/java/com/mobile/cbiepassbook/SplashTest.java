/*
 * Runs the splash screen against its local database and checks which screen it hands on to. A
 * DBHandler lets tests seed LCODEPB_USERS and PRE_ADV before the splash reads them, and inspect
 * the rows afterwards. The value of USER_NEWOTP_FLG picks the next screen: null leads to login,
 * '1' to the OTP screen with CIF and mobile, and '2' to no screen. Further tests cover replacing
 * the promo images, the certificate retry and the refusal on rooted devices.
 */
package com.mobile.cbiepassbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.db.DBHandler;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Shared by select and user, which each open it, run one statement and close it again.
	 */
	private DBHandler db;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		db = new DBHandler(RuntimeEnvironment.getApplication());
		// The retry flag is static and carries over between tests, so clearing it makes the first
		// certificate failure here a retry.
		CommonActivity._retryPin = false;
	}

	private ArrayList<ContentValues> select(String sql) {
		db.openToRead();
		ArrayList<ContentValues> rows = db.executeSelect(sql);
		db.close();
		return rows;
	}

	/**
	 * A null flag writes SQL NULL rather than a string, and any other value is quoted; for
	 * example, '1' stores USER_NEWOTP_FLG='1'.
	 */
	private void user(String newOtpFlag) {
		db.openToWrite();
		db.executeSql("INSERT INTO LCODEPB_USERS(USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_NEWOTP_FLG,USER_FINGER_PRINT) VALUES('100234567','919876543210','IMEI1',"
				+ (newOtpFlag == null ? "NULL" : "'" + newOtpFlag + "'") + ",'0')");
		db.close();
	}

	private Activity afterSplash() {
		// Starts the splash and returns the screen it starts next, or null when it starts none.
		return AppRun.next(AppRun.start(EbookSplashActivity.class, new Intent()));
	}

	@Test
	public void freshInstallOpensRegistrationWithCountryCodes() {
		Activity next = afterSplash();
		assertTrue(next instanceof EbookMobileActivity);
		assertEquals("91", ((EditText) next.findViewById(R.id.country_code)).getText().toString());
		assertEquals(10, ((EbookMobileActivity) next).countryAdapter.getCount());
		assertEquals("English", ((EditText) next.findViewById(R.id.language)).getText().toString());
	}

	@Test
	public void promoImagesAreReplacedWhenNewAndKeptWhenUpToDate() {
		db.openToWrite();
		// An old PRE_ADV row under a different key, which the splash must replace.
		db.executeSql("INSERT INTO PRE_ADV(ADV_KEY,ADV_SL,ADV_URL) VALUES('OLD',1,'')");
		db.close();
		afterSplash();
		ArrayList<ContentValues> rows = select("SELECT * FROM PRE_ADV ORDER BY ADV_SL");
		assertEquals(2, rows.size());
		// The first row's key holds the whole comma-joined key list, and the second row carries
		// image bytes.
		assertEquals("PROMO-202612-1,PROMO-202612-2", rows.get(0).getAsString("ADV_KEY"));
		assertTrue(rows.get(1).getAsByteArray("ADV_IMG").length > 0);

		// A second run with the same keys leaves exactly two rows.
		afterSplash();
		assertEquals(2, select("SELECT * FROM PRE_ADV").size());
	}

	@Test
	public void aRegisteredUserGoesToLoginOrToTheOtpScreen() {
		user(null);
		assertTrue(afterSplash() instanceof EbookLoginActivity);
		assertEquals("100234567", ApplicationReference.userId);

		db.openToWrite();
		db.executeSql("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG='1'");
		db.close();
		Activity otp = afterSplash();
		assertTrue(otp instanceof EbookOtpActivity);
		assertEquals("100234567", otp.getIntent().getStringExtra("CIF"));
		assertEquals("919876543210", otp.getIntent().getStringExtra("MOB_NUM"));

		db.openToWrite();
		db.executeSql("UPDATE LCODEPB_USERS SET USER_NEWOTP_FLG='2'");
		db.close();
		// With flag '2' the splash starts no screen at all.
		assertNull(afterSplash());
	}

	@Test
	public void aCertificateFailureRetriesOnceThenAsksForTheUpdate() {
		EbookSplashActivity splash = AppRun.start(EbookSplashActivity.class, new Intent());
		// Takes the first hand-on out of the way, so the screen the retry starts is the next one
		// seen.
		AppRun.next(splash);
		ApplicationReference.certificateError = true;
		splash.setErrorMessage("Please download latest app from playStore");
		splash.responsehandler("GETIMAGEPRE", new JSONObject());
		assertTrue(CommonActivity._retryPin);
		// The first failure retries, and the splash hands on to registration again.
		assertTrue(AppRun.next(splash) instanceof EbookMobileActivity);

		ApplicationReference.certificateError = true;
		splash.setErrorMessage("Please download latest app from playStore");
		splash.responsehandler("GETIMAGEPRE", new JSONObject());
		AppRun.idle();
		assertEquals("Please download latest app from playStore", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent store = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(ApplicationReference.storeURL, store.getDataString());
	}

	@Test
	public void aRootedDeviceIsRefused() {
		// test-keys in the build tags is what marks the device as rooted for the splash.
		ShadowBuild.setTags("release-keys,test-keys");
		EbookSplashActivity splash = AppRun.start(EbookSplashActivity.class, new Intent());
		assertEquals("Cent m-passbook will not run on Rooted Devices", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		// After the refusal no screen follows.
		assertNull(AppRun.next(splash));
	}
}
