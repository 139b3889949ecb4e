/*
 * Drives the holiday list, the state holiday calendar and the offers screen through their controls
 * after a registered login. showMonth moves a calendar by tapping its previous or next control the
 * number of times between today's month and the target month. find locates views by their exact
 * text. The holiday checks then read back list rows, day colours, titles and help text.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.LoggedIn.rows;
import static com.mobile.cbiepassbook.LoggedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** The holidays the app ships, by month and by state, and the offers it ships. */
@RunWith(RobolectricTestRunner.class)
public class HolidayOffersTest {

	@Before
	public void setUp() throws Exception {
		// Registration leaves a session in place. The selected state is cleared so the state
		// calendar opens its state picker.
		LoggedIn.register();
		ApplicationReference._selectedState = "";
	}

	/** Taps the screen's previous or next month control until it shows the given month (1-12). */
	private static void showMonth(View previous, View next, int year, int month) {
		Calendar now = Calendar.getInstance();
		// Counts whole months from today's month to the target. For example, from March 2026
		// (MONTH 2) to December 2026: 0*12 + 12 - 1 - 2 = 9 taps on next. A negative count means
		// taps on previous.
		int steps = (year - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(steps); i++)
			(steps > 0 ? next : previous).performClick();
		AppRun.idle();
	}

	/** The view in the tree showing exactly this text. */
	private static TextView find(View view, String text) {
		// contentEquals compares the CharSequence a TextView holds without needing it to be a
		// String.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		// Depth-first over the children in order, so the first matching view in the tree is
		// returned.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void aMonthListsItsOwnHolidaysAndMarksThemOnTheCalendar() {
		Activity holidays = LoggedIn.fromHome(R.id.homeHoliday);
		View calendar = holidays.findViewById(R.id.holidayCalendar);
		ListView list = holidays.findViewById(android.R.id.list);
		showMonth(find(calendar, "<"), find(calendar, ">"), 2026, 12);
		assertEquals(Collections.singletonList("25-12-2026 Christmas"), rows(list));
		// The holiday's day number is drawn in white and an ordinary day in black, which is how
		// the calendar marks holidays.
		assertEquals(Color.WHITE, find(calendar, "25").getCurrentTextColor());
		assertEquals(Color.BLACK, find(calendar, "24").getCurrentTextColor());

		find(calendar, ">").performClick();
		assertEquals(Collections.singletonList("26-01-2027 Republic Day"), rows(list));
		find(calendar, "<").performClick();
		find(calendar, "<").performClick();
		// Two steps back from January reach November. Two holidays on the same date each get their
		// own row.
		assertEquals(Arrays.asList("01-11-2026 Kannada Rajyotsava", "01-11-2026 Kerala Piravi"), rows(list));
	}

	@Test
	public void theStateCalendarShowsTheNationalAndTheStatesHolidays() {
		Activity calendar = LoggedIn.fromHome(R.id.homeHolidayCalendar);
		// Opening the state calendar shows a picker of states, in which Karnataka sits at position
		// 2.
		AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Karnataka", states.getListView().getAdapter().getItem(2).toString());
		states.getListView().performItemClick(null, 2, 2);
		// The item click only selects the state. The positive button confirms it and updates the
		// state button's label.
		states.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("Karnataka", texts(calendar.findViewById(R.id.bt_holstate)).trim());

		// as on the 31st of a month: the title still names the 30-day month shown
		((HolidayCalendar) calendar).calendar.set(2026, Calendar.DECEMBER, 31);
		showMonth(calendar.findViewById(R.id.previous_month), calendar.findViewById(R.id.next_month), 2026, 11);
		assertEquals("November 2026", texts(calendar.findViewById(R.id.tv1)).trim());
		// The first row is a header, and each holiday row shows its date and name in brackets.
		// Only the chosen state's holiday appears here for November.
		assertEquals(Arrays.asList("Holiday Details", "01-11-2026 (Kannada Rajyotsava )"), rows(calendar.findViewById(R.id.list_holiday)));
		GridView days = calendar.findViewById(R.id.gridview_days);
		View first = days.getAdapter().getView(0, null, days);
		View second = days.getAdapter().getView(1, null, days);
		assertEquals("1 2", texts(first).trim() + " " + texts(second).trim());
		// Day 1 (a holiday) and day 2 must differ in text colour.
		assertNotEquals(((TextView) first.findViewById(R.id.day_button)).getCurrentTextColor(),
				((TextView) second.findViewById(R.id.day_button)).getCurrentTextColor());

		calendar.findViewById(R.id.next_month).performClick();
		assertEquals(Arrays.asList("Holiday Details", "25-12-2026 (Christmas )"), rows(calendar.findViewById(R.id.list_holiday)));
		calendar.findViewById(R.id.next_month).performClick();
		assertEquals("January 2027", texts(calendar.findViewById(R.id.tv1)).trim());
		assertEquals(Arrays.asList("Holiday Details", "26-01-2027 (Republic Day )"), rows(calendar.findViewById(R.id.list_holiday)));

		calendar.findViewById(R.id.help_Button).performClick();
		AppRun.idle();
		// The help button shows the screen's help text as the dialog message.
		assertEquals(calendar.getString(R.string.help_text4), AppRun.dialogMessage());
	}

	@Test
	public void anOfferOpensItsPage() {
		Activity offers = LoggedIn.fromHome(R.id.homeOffers);
		ListView list = offers.findViewById(R.id.offerListView);
		assertEquals(Arrays.asList("Financial awareness and banking tips from the Reserve Bank of India https://www.rbi.org.in/",
				"Know how your deposits are insured https://www.dicgc.org.in/",
				"Open a basic savings account under Pradhan Mantri Jan Dhan Yojana https://pmjdy.gov.in/"), rows(list));
		// Each row shows an offer's text and link. Tapping row 1 opens a screen whose web view
		// loads that row's link.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity page = AppRun.next(offers);
		assertEquals("https://www.dicgc.org.in/", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
