/*
 * Drives EbookSilentSMS with a SIM list set through Robolectric's SubscriptionManager shadow. With
 * one active SIM, Submit starts two activities: the SMS intent to the bank and the registration
 * screen. Both intents are read back, and the second word of the SMS body must reappear as the key
 * handed to registration. With no SIM, only a dialog appears.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.Steps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The older number check: the phone texts the bank a key, and the bank reads back the sender's number. */
@RunWith(RobolectricTestRunner.class)
public class SilentSmsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
	}

	private static SubscriptionManager sims() {
		return RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class);
	}

	@Test
	public void theNumberIsReadFromTheSmsAndHandedToRegistration() {
		// One active subscription with id 1 is enough for the check to go ahead.
		shadowOf(sims()).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
		Activity check = AppRun.start(EbookSilentSMS.class, new Intent().putExtra("SMS_HASH", "Xy12AbCdEfG"));
		click(check, R.id.Submit);

		// Submit starts two activities, and the test reads both intents back and tells them apart
		// by what each carries.
		Intent registration = shadowOf(check).getNextStartedActivity();
		Intent sms = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:919223300001", sms.getDataString());
		// The body splits into exactly two words, and the second is what registration must receive
		// as REG_KEY.
		String[] body = sms.getStringExtra("sms_body").split(" ");
		assertEquals(2, body.length);

		assertEquals(EbookMobileActivity.class.getName(), registration.getComponent().getClassName());
		assertEquals("919876543210", registration.getStringExtra("MOBILE_NUMBER"));
		assertEquals(body[1], registration.getStringExtra("REG_KEY"));
		// On this path MANUAL is "0", and the screen finishes after handing on.
		assertEquals("0", registration.getStringExtra("MANUAL"));
		assertTrue(check.isFinishing());
	}

	@Test
	public void withoutASimNothingIsSent() {
		// A null subscription list means no SIM, so the screen must stop with a dialog and start
		// nothing.
		shadowOf(sims()).setActiveSubscriptionInfoList(null);
		Activity check = AppRun.start(EbookSilentSMS.class, new Intent().putExtra("SMS_HASH", "Xy12AbCdEfG"));
		click(check, R.id.Submit);
		assertEquals("SIM unavailable", AppRun.dialogMessage());
		assertNull(shadowOf(check).getNextStartedActivity());
	}
}
