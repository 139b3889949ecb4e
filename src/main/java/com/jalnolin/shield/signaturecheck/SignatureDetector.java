/*
 * Identifies particular root-manager packages by what their manifests contain rather than by name
 * alone. For each package in a built-in list, it opens the installed APK as a zip and reads
 * AndroidManifest.xml into a buffer. It parses that buffer with BinaryXmlParser and joins the
 * parser's string pool into one newline-separated text. When every expected entry appears in that
 * text, a "reason" is written into the JSONObject given to the constructor and returned. A package
 * that is not installed, or whose manifest fails to parse, throws inside the loop and is skipped.
 */
package com.jalnolin.shield.signaturecheck;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalnolin.StringPool;
import com.jalnolin.BinaryXmlParser;
import com.jalnolin.shield.ShieldApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class SignatureDetector {

	public final Activity activity;
	public final JSONObject result;

	public SignatureDetector(JSONObject json, Activity activity) {
		JSONObject result = new JSONObject();
		this.result = json;
		this.activity = activity;
	}


	/*
	 * Each entry is "package{entry1::entry2::...}". A package is flagged when the
	 * string pool of its manifest contains every listed entry.
	 */
	public final JSONObject checkSpecificSignatureInManifest() {

		try {
			String signatures = "com.topjohnwu.magisk{android.permission.BIND_JOB_SERVICE::android.intent.action.LOCALE_CHANGED"
					+ "::android.intent.action.UID_REMOVED::android.intent.action.PACKAGE_REPLACED},com.topjohnwu.magisk_nextfilter{android.permission.BIND_JOB_SERVICE::"
					+ "android.intent.action.LOCALE_CHANGED::android.intent.action.UID_REMOVED::android.intent.action.PACKAGE_REPLACED}";
			// Splitting on commas works only because no entry text contains a comma; entries
			// inside the braces are separated by "::" instead.
			String signatureStr[] = signatures.split(",");
			ArrayList<String> signatureList = new ArrayList<String>();
			if (signatureStr != null && signatureStr.length > 0)
				signatureList.addAll(Arrays.asList(signatureStr));

			PackageManager manager = activity.getPackageManager();
			Iterator<String> signatureIterator = signatureList.iterator();
			while (signatureIterator.hasNext()) {
				String signature = signatureIterator.next();

				try {

					Map map2 = new HashMap<String, String>();
					// Everything before the first brace is the package name, and everything after
					// it, with closing braces removed, is the entry list. An item without a brace
					// makes substring throw, and the inner catch skips it.
					int positionOfCaret = signature.indexOf("{");
					String packageName = signature.substring(0, positionOfCaret);
					String entryText = signature.substring(positionOfCaret + 1).replace("}", "");

					ApplicationInfo info = manager.getApplicationInfo(packageName, 0);

					BinaryXmlParser mManifestParser = new BinaryXmlParser();

					// This is a fixed 5,120,000-byte buffer, filled by reads until the manifest ends.
					byte[] xml = new byte[5120000];
					// publicSourceDir is the path of the installed APK, a zip archive that holds
					// the binary manifest.
					ZipFile zf = new ZipFile(info.publicSourceDir);
					ZipEntry manifestEntry = zf.getEntry("AndroidManifest.xml");
					InputStream in = zf.getInputStream(manifestEntry);

					// Reads until read returns -1, or until the buffer is full and a zero-length
					// request returns 0. The parser receives the whole buffer, with zero bytes
					// after the manifest.
					for (int read = 0, count; (count = in.read(xml, read, xml.length - read)) > 0; read += count);
					mManifestParser.parse(xml);

					StringPool mStringPool = mManifestParser.stringPool;
					String theXml = "";

					// Joining order does not affect the result, since each entry is later tested
					// with contains on the whole text.
					for (Object key : mStringPool.strings.keySet()) {
						theXml += mStringPool.strings.get(key) + "\n";
					}

					zf.close();
					in.close();

					// counter starts at 1 and drops to 0 at the first missing entry, so it acts as
					// an all-present flag. For the magisk entry, all four strings, such as
					// android.intent.action.UID_REMOVED, must appear somewhere in the pool.
					int counter = 1;

					String entries[] = entryText.split("::");

					if (entries != null && entries.length > 0) {
						for (int i = 0; i < entries.length; i++) {

							if (theXml.contains(entries[i])) {
							} else {
								counter = 0;
							}

						}

						if (counter == 1) {

							Activity currentActivity = ShieldApplication.currentActivity;
							result.put("reason", "Application will not run on Rooted Devices");
							return result;
						}

					}

				} catch (Exception e) {

				}

			}

		} catch (Exception e) {

		}

		return result;
	}

}
