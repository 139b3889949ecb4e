/*
 * Runs the app's security checks in a simulated Android device and checks the "reason" each one
 * returns. Most tests build a detector from an empty JSON object and the current activity, then
 * change one part of the device through Robolectric shadows: a system feature, the radio version,
 * installed packages, the proxy, Wi-Fi state or running services. An empty reason means the check
 * passed. The helpers install and binaryXml register packages and write a small compiled manifest
 * for the signature check. The last test runs a JSON module list through DynamicCheck to see how a
 * failure is shown, and when the listener is allowed to go on.
 */
package com.jalnolin.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalnolin.shield.checks.device.emulator.EmulatorDetector;
import com.jalnolin.shield.hookcheck.HookingDetector;
import com.jalnolin.shield.proxycheck.ProxyDetector;
import com.jalnolin.shield.rootcheck.RootProcessDetector;
import com.jalnolin.shield.signaturecheck.SignatureDetector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric gives each test a simulated Android framework, so detectors read shadowed services
 * instead of a real device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldTest {
	/**
	 * Context handed to every detector and to DynamicCheck; setUp replaces it before each test,
	 * and the warning test builds a fresh one partway through.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// setup() moves the activity through create, start and resume, so it is able to show the
		// dialogs DynamicCheck opens.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * optString gives "" for a missing key, so a result with no reason reads the same as one with
	 * an empty reason, and both count as a pass here.
	 */
	private static String reason(JSONObject module) {
		return module.optString("reason");
	}

	/**
	 * Registers a package whose public and private source paths both point at apk; a null path, as
	 * in the hooking test, adds a package with no file behind it.
	 */
	private void install(String packageName, String apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.publicSourceDir = apk;
		info.applicationInfo.sourceDir = apk;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void anEmulatorIsToldByItsMissingRadio() throws Exception {
		// a Wi-Fi-only tablet has no radio to report
		assertEquals("", reason(new EmulatorDetector(new JSONObject(), activity).detect()));
		// With telephony declared but no radio version set, the detector is expected to report an
		// emulator.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals("Application will not run on Emulator", reason(new EmulatorDetector(new JSONObject(), activity).detect()));
		// Once a radio version is present, the same device passes.
		ShadowBuild.setRadioVersion("M8996-1.2.3");
		assertEquals("", reason(new EmulatorDetector(new JSONObject(), activity).detect()));
		// an x86 phone holds x86.prop in its root folder, the working folder here, but sets no emulator property
		File x86 = new File("x86.prop");
		// The file is left empty; the test expects that its presence alone does not fail the
		// check.
		Files.write(x86.toPath(), new byte[0]);
		try {
			assertEquals("", reason(new EmulatorDetector(new JSONObject(), activity).detect()));
		} finally {
			// Deleted in finally so a failed assertion does not leave x86.prop in the working
			// folder for later tests.
			x86.delete();
		}
	}

	@Test
	public void hookingAppsAndTracesAreFound() {
		// With nothing extra installed, neither the application check nor the traces check reports
		// anything.
		assertEquals("", reason(new HookingDetector(new JSONObject(), activity).hasHookingapplication()));
		assertEquals("", reason(new HookingDetector(new JSONObject(), activity).hasHookingTraces()));
		install("eu.chainfire.supersu", null);
		// The reason names the package found, after " : ".
		assertEquals("Hooking application detected. : eu.chainfire.supersu",
				reason(new HookingDetector(new JSONObject(), activity).hasHookingapplication()));
	}

	@Test
	public void aProxyIsFound() {
		// No proxy is configured yet, so the reason is empty.
		assertEquals("", reason(new ProxyDetector(new JSONObject(), activity).isProxyOn()));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Puts a direct host and port proxy on the shadow connectivity manager, which the detector
		// then sees.
		shadowOf(cm).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("10.0.0.8", 8080));
		assertEquals("Please disable the proxy settings", reason(new ProxyDetector(new JSONObject(), activity).isProxyOn()));
	}

	/**
	 * Makes the Wi-Fi manager report a connection to ssid, and a single scan result for that same
	 * SSID carrying the given capabilities. The test expects the capabilities string to decide
	 * whether the network counts as secured: "[WPA2-PSK-CCMP][ESS]" does not report, and "[ESS]"
	 * alone does.
	 */
	private static void join(WifiManager wifi, String ssid, String capabilities) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -50, 2437)));
	}

	@Test
	public void anOpenWifiJoinedAfterASecureOneIsReported() {
		Context app = activity.getApplicationContext();
		// Granted because Android guards the SSID and scan results behind the fine-location
		// permission.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network makes the broadcast below look like a Wi-Fi change.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// One-element array because a lambda may only capture effectively final locals, while the
		// element itself can still change.
		final boolean[] reported = {false};
		// The listener is static, so it is set before the receiver exists and stays in place after
		// this test.
		SettingsWifiReceiver.wifiListener = insecure -> reported[0] = insecure;
		SettingsWifiReceiver receiver = new SettingsWifiReceiver(app);

		join(wifi, "HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// onReceive is called directly with a connectivity intent rather than sending a broadcast,
		// so the check runs right away.
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(reported[0]);
		join(wifi, "CafeFree", "[ESS]");
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(reported[0]);
	}

	/** Hands back the running services as the device does, in an ArrayList. */
	@Implements(ActivityManager.class)
	public static class DeviceActivityManager extends ShadowActivityManager {
		/**
		 * Static, so the one list outlives a single test; the test that uses it clears it first.
		 */
		static final ArrayList<ActivityManager.RunningServiceInfo> RUNNING = new ArrayList<>();

		@Implementation
		@Override
		protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
			// Returns the same list object on every call, so entries added after the detector is
			// built are still seen.
			return RUNNING;
		}
	}

	@Test
	@Config(shadows = DeviceActivityManager.class)
	public void aHookingFrameworkIsFoundInTheProcessesOrTheMappedLibraries() throws Exception {
		// Sets the pid that Process reports to this JVM's real pid, so whatever the detector reads
		// for its own process matches this JVM, whose mapped files the test controls.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		// An empty service list and no telltale mapping give the passing baseline.
		DeviceActivityManager.RUNNING.clear();
		assertEquals("", reason(new RootProcessDetector(new JSONObject(), activity).getprocessIDList()));

		File library = new File(Files.createTempDirectory("lib").toFile(), "libfrida-agent.so");
		// 4096 bytes so the whole mapped range below is backed by the file.
		Files.write(library.toPath(), new byte[4096]);
		try (FileChannel channel = FileChannel.open(library.toPath())) {
			// Maps the library read-only, so it is among this process's mapped files while the
			// check runs.
			MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0, 4096);
			assertEquals("Application will not run on Rooted Devices",
					reason(new RootProcessDetector(new JSONObject(), activity).getprocessIDList()));
			// Uses the buffer after the check so it stays reachable, and mapped, until the
			// assertion has run.
			mapped.get(0);
		}

		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = "re.frida.server";
		DeviceActivityManager.RUNNING.add(service);
		// Pid 0 no longer points at this JVM, so this detection must come from the running-service
		// entry added above.
		ShadowProcess.setPid(0);
		assertEquals("Application will not run on Rooted Devices",
				reason(new RootProcessDetector(new JSONObject(), activity).getprocessIDList()));
	}

	@Test
	public void aRootManagerIsToldByItsManifest() throws Exception {
		// An APK here is only a zip holding a compiled AndroidManifest.xml; the test expects these
		// four strings in its string pool to mark the package as a root manager.
		File apk = File.createTempFile("manager", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(binaryXml("android.permission.BIND_JOB_SERVICE", "android.intent.action.LOCALE_CHANGED",
					"android.intent.action.UID_REMOVED", "android.intent.action.PACKAGE_REPLACED"));
		}
		// The package name is registered with the temporary APK as its source, which is where the
		// check reads the manifest from.
		install("com.topjohnwu.magisk", apk.getPath());
		assertEquals("Application will not run on Rooted Devices",
				reason(new SignatureDetector(new JSONObject(), activity).checkSpecificSignatureInManifest()));

		// a manifest whose compressed form takes the zip more than one read to give back
		List<String> strings = new ArrayList<>();
		// 6000 random UUIDs compress poorly; at 36 chars each, every string takes 2 + 72 + 2 = 76
		// bytes, about 456,000 bytes before the four target strings.
		for (int i = 0; i < 6000; i++)
			strings.add(UUID.randomUUID().toString());
		strings.addAll(Arrays.asList("android.permission.BIND_JOB_SERVICE", "android.intent.action.LOCALE_CHANGED",
				"android.intent.action.UID_REMOVED", "android.intent.action.PACKAGE_REPLACED"));
		File large = File.createTempFile("manager", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(large))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(binaryXml(strings.toArray(new String[0])));
		}
		// Installing the same name again points the package at the larger APK.
		install("com.topjohnwu.magisk", large.getPath());
		assertEquals("Application will not run on Rooted Devices",
				reason(new SignatureDetector(new JSONObject(), activity).checkSpecificSignatureInManifest()));
	}

	/** A binary XML file holding just a UTF-16 string pool with the given strings. */
	private static byte[] binaryXml(String... strings) throws Exception {
		// data collects the encoded strings back to back; offsets holds where each one starts
		// within data.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Four bytes per string for the little-endian offset table.
		ByteBuffer offsets = ByteBuffer.allocate(4 * strings.length).order(ByteOrder.LITTLE_ENDIAN);
		for (String s : strings) {
			// Recorded before writing, so each offset points at the string's length prefix.
			offsets.putInt(data.size());
			byte[] chars = s.getBytes(StandardCharsets.UTF_16LE);
			// Length in UTF-16 units as two little-endian bytes; for a 35-char string this writes
			// 35 then 0.
			data.write(s.length() & 0xff);
			data.write(s.length() >> 8);
			data.write(chars);
			// Two zero bytes end each string, so "ab" becomes 02 00 61 00 62 00 00 00, eight
			// bytes.
			data.write(new byte[2]);
		}
		// Pool chunk size is its 28-byte header plus the offset table plus the string data; for
		// the single string "ab" that is 28 + 4 + 8 = 40.
		int poolSize = 28 + offsets.capacity() + data.size();
		// Eight more bytes for the outer document chunk header, so one "ab" gives a 48-byte file.
		ByteBuffer out = ByteBuffer.allocate(8 + poolSize).order(ByteOrder.LITTLE_ENDIAN);
		// Chunk type 3 with an 8-byte header opens a compiled XML document in the Android binary
		// resource layout, followed by the whole file size.
		out.putShort((short) 3).putShort((short) 8).putInt(8 + poolSize);
		// String pool chunk, type 1 with a 28-byte header: size, string count, no styles, flags 0
		// (UTF-16, not UTF-8), strings starting right after the offsets, and no style data.
		out.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
				.putInt(28 + offsets.capacity()).putInt(0);
		out.put(offsets.array()).put(data.toByteArray());
		return out.array();
	}

	@Test
	public void aFailedModuleClosesTheAppUnlessItOnlyWarns() throws Exception {
		final boolean[] proceeded = {false};
		// Telephony without a radio version makes the emulator module fail, as in the first test.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		SecureListner listener = () -> proceeded[0] = true;
		// a1 holds the detector class, with a leading dot, and a2 the method to call on it; the %s
		// slot lets a test add more fields, such as warn.
		String module = "{\"a1\":\".checks.device.emulator.EmulatorDetector\",\"a2\":\"detect\"%s}";

		// The modules are listed under "V".
		new DynamicCheck().checklProc(activity, listener, "{\"V\":[" + String.format(module, "") + "]}", "");
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application will not run on Emulator", shadowOf(exit).getMessage().toString());
		assertEquals("Exit", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// A module that is not marked to warn offers only Exit, with no way to go on, and the
		// listener is never called.
		assertFalse(exit.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		assertFalse(proceeded[0]);

		// A fresh activity, so the dialog from the run above does not stay attached to the one
		// used next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With warnings enabled globally and the module marked warn "1", the failure's positive
		// button lets the app go on.
		ShieldApplication.setWarnRequired(true);
		new DynamicCheck().checklProc(activity, listener, "{\"V\":[" + String.format(module, ",\"warn\":\"1\"") + "]}", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's result is posted to the main looper, so it must be idled before the listener
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(proceeded[0]);

		proceeded[0] = false;
		// With a radio version, the module passes, and the listener is called at once without any
		// dialog.
		ShadowBuild.setRadioVersion("M8996-1.2.3");
		new DynamicCheck().checklProc(activity, listener, "{\"V\":[" + String.format(module, "") + "]}", "");
		assertTrue(proceeded[0]);
	}
}
