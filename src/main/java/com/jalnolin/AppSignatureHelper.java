/*
 * Computes one short hash per signing certificate that the package manager reports for this app.
 * An empty list comes back when it reports none, and lookup failures reach the caller.
 */
package com.jalnolin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's SMS-retriever hashes: for each signing certificate, the first 11 Base64 characters of
 * SHA-256("&lt;package&gt; &lt;certificate as hex characters&gt;") cut to 9 bytes.
 */
public class AppSignatureHelper {
	private final Context context;

	public AppSignatureHelper(Context context) {
		this.context = context;
	}

	public List<String> getAppSignatures() throws Exception {
		List<String> hashes = new ArrayList<String>();
		String packageName = context.getPackageName();
		Signature[] signatures = context.getPackageManager()
				.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		if (signatures == null)
			return hashes;
		for (Signature signature : signatures) {
			// A new digest for each certificate keeps each hash to its own package-and-certificate
			// input.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update((packageName + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8));
			// 9 bytes are 72 bits, which Base64 turns into exactly 12 characters with no padding;
			// substring keeps the first 11.
			byte[] hash = Arrays.copyOf(digest.digest(), 9);
			hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
		}
		return hashes;
	}
}
