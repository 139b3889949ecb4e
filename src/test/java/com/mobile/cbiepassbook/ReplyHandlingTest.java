/*
 * Runs the splash screen against a local JDK HttpServer whose single handler answers each request
 * on the processor path with whatever the reply field holds, so splashWith sets the next reply
 * before starting the screen. The tests map each reply shape to the error message the screen ends
 * with, and check that the splash still moves on to the registration screen. The server takes a
 * free port in setUp, ApplicationReference.serverURL is pointed at it, and tearDown stops it.
 */
package com.mobile.cbiepassbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.mobile.cbiepassbook.account.ParticularAccount;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * CommonActivity's reply rules, seen through the splash's plain GETIMAGEPRE call to a server
 * that gives each reply in turn (and CommonFragment's, through an account tab).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyHandlingTest {
	private HttpServer server;
	private String reply;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		// Port 0 lets the system choose a free port, read back below through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ReachWeb/servlet/ReachProcessor", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("FRM_APP", "1");
			// The exact body length is given so the response is sent with a fixed length rather
			// than chunked.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Set after start so the chosen port is known.
		ApplicationReference.serverURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ReachWeb/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private EbookSplashActivity splashWith(String reply) {
		this.reply = reply;
		return AppRun.start(EbookSplashActivity.class, new Intent());
	}

	@Test
	public void statusDecidesTheMessageAndEveryDecodedReplyIsHandedOn() {
		EbookSplashActivity splash = splashWith("{\"DATA\":{\"STATUS\":\"S\",\"MBPROMOIMG\":\"UPTODATE\"}}");
		assertFalse(splash.isError());
		assertTrue(AppRun.next(splash) instanceof EbookMobileActivity);

		// STATUS D gives the de-registration message, yet the splash still opens registration.
		splash = splashWith("{\"DATA\":{\"STATUS\":\"D\"}}");
		assertEquals("Your Device has been de-registered, Please register your user again.", splash.getErrorMessage());
		assertTrue(AppRun.next(splash) instanceof EbookMobileActivity);

		// With STATUS F the reply's own ERROR text is shown; without STATUS, a responseCode of F
		// gives the host message, and an empty DATA the general one.
		assertEquals("Down for maintenance", splashWith("{\"DATA\":{\"STATUS\":\"F\",\"ERROR\":\"Down for maintenance\"}}").getErrorMessage());
		assertEquals("Host Failed to Respond. Please try again after some time or contact CBI Bank Support Team.",
				splashWith("{\"DATA\":{\"responseCode\":\"F\"}}").getErrorMessage());
		assertEquals("Unable to process the request,Please try again.", splashWith("{\"DATA\":{}}").getErrorMessage());
	}

	@Test
	public void aReplyWithoutDataIsHandedOnAsAnError() throws Exception {
		EbookSplashActivity splash = splashWith("{\"STATUS\":\"S\"}");
		assertEquals("Unable to process the request,Please try again.", splash.getErrorMessage());
		assertTrue(AppRun.next(splash) instanceof EbookMobileActivity);

		// an account tab gets the error too, and opens the account from what the phone keeps
		Session.login();
		EbookAccount accounts = Session.refreshAccounts();
		// Set again after Session.login and refreshAccounts so that the account tab's request
		// reaches this server and gets the reply without DATA.
		ApplicationReference.serverURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/ReachWeb/";
		ListView list = ((EbookAccount.TabPagerAdapter) accounts.viewPager.getAdapter()).getItem(0).getView().findViewById(android.R.id.list);
		Session.rows(list).get(0).findViewById(R.id.card_view).performClick();
		AppRun.idle();
		assertTrue(AppRun.next(accounts) instanceof ParticularAccount);
	}

	@Test
	public void noNetworkIsReportedWithoutCallingTheServer() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash reports the missing connection, sets
		// _internetUnavailError and does not call the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		EbookSplashActivity splash = splashWith("{\"DATA\":{\"STATUS\":\"S\"}}");
		assertEquals("Please check your Internet.", splash.getErrorMessage());
		assertTrue(ApplicationReference._internetUnavailError);
	}
}
