/*
 * Checks how amounts and dates are turned into display text. format, rupeeFormat and
 * formatAmountCurr group digits Indian style (3 then 2s) for rupees, and in threes for OMR. Dates
 * go from yyyyMMdd to dd-MM-yyyy, and dd-MM-yyyy becomes a month name and year.
 */
package com.mobile.cbiepassbook;

import static org.junit.Assert.assertEquals;

import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.CurrencyFormatter;
import com.mobile.cbiepassbook.common.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The amounts and dates the screens show. */
@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

	@Test
	public void amountsUseIndianGroupingWithTwoDecimals() {
		CommonActivity screen = Robolectric.buildActivity(EbookMobileActivity.class).get();
		// The leading zero is dropped and two decimals are kept. The other check in this test
		// shows the same text under a comma-decimal locale.
		assertEquals("12,345.67", screen.format("012345.678"));
		// 100000 becomes 1,00,000.00: the last three digits, then groups of two.
		assertEquals("1,00,000.00", screen.format("100000"));
		assertEquals("12,34,567", CommonActivity.rupeeFormat("1234567"));
		// Rupees keep Indian grouping with two decimals. OMR below uses groups of three and three
		// decimals.
		assertEquals("12,34,567.50", CurrencyFormatter.formatAmountCurr("1234567.5", "INR"));
		assertEquals("1,234,567.500", CurrencyFormatter.formatAmountCurr("1234567.5", "OMR"));
	}

	/** A screen built before its onCreate sets the app's language, as after a rotation. */
	@Test
	@Config(qualifiers = "de")
	public void amountsKeepTheirPointOnAPhoneThatWritesDecimalCommas() {
		CommonActivity screen = Robolectric.buildActivity(EbookMobileActivity.class).get();
		assertEquals("12,345.67", screen.format("012345.678"));
	}

	@Test
	public void datesShowAsDayMonthYear() {
		assertEquals("05-03-2024", DateTimeUtil.getDateDisplayForm("20240305"));
		// Input not in yyyyMMdd form gives an empty string rather than an exception.
		assertEquals("", DateTimeUtil.getDateDisplayForm("05/03/2024"));
		CommonActivity screen = Robolectric.buildActivity(EbookMobileActivity.class).get();
		assertEquals("March 2024", screen.monthInWords("05-03-2024"));
	}
}
