package com.mobile.cbiepassbook.common;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Hands each check on to the trust manager it wraps and keeps the last chain the server
 * presented, whether or not the check passed.
 */
public class SavingTrustManager implements X509TrustManager {

	private final X509TrustManager tm;
	public X509Certificate[] chain;

	public SavingTrustManager(X509TrustManager tm) {
		this.tm = tm;
	}

	public X509Certificate[] getAcceptedIssuers() {
		return tm.getAcceptedIssuers();
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		tm.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Saved before the check, so a chain that fails validation is still kept. Each handshake
		// overwrites it, and a failure still propagates to the caller.
		this.chain = chain;
		tm.checkServerTrusted(chain, authType);
	}
}
