package com.mobile.cbiepassbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
	}

	@Test
	public void freshInstallOpensRegistrationWithCountryCodes() {
		Activity splash = AppRun.start(EbookSplashActivity.class, new Intent());
		Activity next = AppRun.next(splash);
		assertTrue(next instanceof EbookMobileActivity);
		assertEquals("91", ((EditText) next.findViewById(R.id.country_code)).getText().toString());
		assertEquals(10, ((EbookMobileActivity) next).countryAdapter.getCount());
		assertEquals("English", ((EditText) next.findViewById(R.id.language)).getText().toString());
	}
}
