/*
 * Covers the alerts screen, deleting a stored alert through its list adapter, and sending
 * feedback, all against the server the run shares. Each test registers a user through LoggedIn,
 * opens a screen from home or directly, and checks the dialogs shown via AppRun and the database
 * via select. The feedback test also reads the message the server writes into
 * target/bankserver-outbox.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.LoggedIn.rows;
import static com.mobile.cbiepassbook.LoggedIn.select;
import static com.mobile.cbiepassbook.LoggedIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

/** The bank's alerts, the stored alerts' delete, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AlertsFeedbackTest {

	@Test
	public void theCustomersAlertsAreListed() throws Exception {
		LoggedIn.register();
		Activity alerts = LoggedIn.fromHome(R.id.homeAlerts);
		// The three alerts come from the server for the registered customer, in this order.
		assertEquals(Arrays.asList("Your cheque book request has been dispatched.",
				"Salary of Rs 45,000.00 credited to A/c XX7890 on 01-12-2026.",
				"Please update your KYC documents at your home branch before 31-12-2026."), rows(alerts.findViewById(R.id.alertListView)));
		// A full list shows no dialog.
		assertNull(AppRun.dialogMessage());
	}

	@Test
	public void noAlertsClosesTheScreen() throws Exception {
		// Registers a different customer and mobile number, for whom the test expects the server
		// to return no alerts.
		LoggedIn.register("100345678", "919900112233");
		Activity alerts = AppRun.start(AlertActivity.class, new Intent());
		assertEquals("No Alerts Found", AppRun.dialogMessage());
		// Confirming the "No Alerts Found" dialog finishes the screen.
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(alerts.isFinishing());
	}

	@Test
	public void aStoredAlertIsDeleted() throws Exception {
		LoggedIn.register();
		// Two live alerts under one sequence number, told apart by their detail number.
		LoggedIn.execute("INSERT INTO MNOTIFY(MNOT_SEQ_NUM,MNOT_DTL_SL,MNOT_USER_ID,MNOT_DATE,MNOT_MSG,MNOT_DELETE) VALUES"
				+ "('7','1','100234567','20261201','Cheque book dispatched','0'),('7','2','100234567','20261202','KYC due','0')");
		ArrayList<Notifi> stored = new ArrayList<Notifi>();
		// Ordered by detail number, so the first list entry is detail 1.
		for (ContentValues row : select("SELECT * FROM MNOTIFY WHERE MNOT_DELETE = '0' ORDER BY MNOT_DTL_SL")) {
			Notifi alert = new Notifi();
			alert.setSeqNum(row.getAsString("MNOT_SEQ_NUM"));
			alert.setSeqDtlSl(row.getAsString("MNOT_DTL_SL"));
			alert.setMessage(row.getAsString("MNOT_MSG"));
			stored.add(alert);
		}
		// The adapter is built directly over the stored alerts, with no screen around it.
		AlertListAdaptor list = new AlertListAdaptor(RuntimeEnvironment.getApplication(), R.layout.alertnotifilistitem, stored);
		View first = list.getView(0, null, null);
		assertEquals("Cheque book dispatched", texts(first).trim());
		// The delete icon drops the entry from the list and marks only its own row deleted,
		// leaving detail 2 at '0'.
		first.findViewById(R.id.imgdel).performClick();
		assertEquals(1, list.getCount());
		assertEquals("KYC due", texts(list.getView(0, null, null)).trim());
		assertEquals("1", select("SELECT MNOT_DELETE FROM MNOTIFY WHERE MNOT_DTL_SL='1'").get(0).getAsString("MNOT_DELETE"));
		assertEquals("0", select("SELECT MNOT_DELETE FROM MNOTIFY WHERE MNOT_DTL_SL='2'").get(0).getAsString("MNOT_DELETE"));
	}

	@Test
	public void feedbackIsSentThenThankedThenHome() throws Exception {
		LoggedIn.register();
		Activity feedback = LoggedIn.fromHome(R.id.homeFeedback);
		// Sending with an empty message is refused with a prompt.
		feedback.findViewById(R.id.sendBtn).performClick();
		AppRun.idle();
		assertEquals("Please enter your feedback.", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);

		// nanoTime makes the message unique, so the right outbox file is found even if earlier
		// runs left others.
		String message = "Please add a dark theme " + System.nanoTime();
		((Spinner) feedback.findViewById(R.id.subjectList)).setSelection(1);
		LoggedIn.type(feedback.findViewById(R.id.messageMsg), message);
		feedback.findViewById(R.id.sendBtn).performClick();
		AppRun.idle();
		assertEquals("Thanks for your FeedBack", AppRun.dialogMessage());
		// The message field is cleared once feedback is sent.
		assertEquals("", texts(feedback.findViewById(R.id.messageMsg)));
		try (Stream<Path> files = Files.list(Path.of("target/bankserver-outbox"))) {
			// get() throws if no outbox file holds the message, which fails the test.
			String sent = files.map(LoggedIn::read).filter(text -> text.contains(message)).findFirst().get();
			// The subject picked at position 1 arrives as Assistance.
			assertTrue(sent, sent.contains("Subject: Assistance"));
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// Confirming the thanks dialog opens home and finishes the feedback screen.
		assertTrue(AppRun.next(feedback) instanceof EbookHomeActivity);
		assertTrue(feedback.isFinishing());
	}
}
