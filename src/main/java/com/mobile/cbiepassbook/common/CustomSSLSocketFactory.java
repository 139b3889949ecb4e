/*
 * Supplies TLSv1.2 sockets for Apache HttpClient and checks each server by its leaf certificate
 * instead of by hostname. The check requires the certificate's RSA modulus to equal
 * ApplicationReference.keyStorePublic. It also requires the subject CN to appear within
 * ApplicationReference.httpsDomainName, so both must be set before any connection is verified.
 * Each check also stores the peer chain, leaf certificate and key in static ApplicationReference
 * fields.
 */
package com.mobile.cbiepassbook.common;

import com.mobile.cbiepassbook.ApplicationReference;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * createSocket draws from this factory of the constructor's TLSv1.2 context rather than from
	 * the superclass.
	 */
	private javax.net.ssl.SSLSocketFactory FACTORY;

	public CustomSSLSocketFactory(KeyStore truststore) throws Exception {
		super(truststore);

		try {

			SSLContext context = SSLContext.getInstance("TLSv1.2");
			// The session and socket verify methods both route to checkHostName, which never reads
			// its hostName argument.
			this.setHostnameVerifier(new X509HostnameVerifier() {

				public boolean checkHostName(String hostName,
						SSLSession session) {

					boolean isValid = true;

					String subjectCN = "";

					try {

						ApplicationReference._X509Certificate = session
								.getPeerCertificateChain();
						ApplicationReference.curCer = (X509Certificate) session
								.getPeerCertificates()[0];

						Certificate[] certChain = session.getPeerCertificates();
						X509Certificate x509Cert = (X509Certificate) certChain[0];
						String subjectName = String.valueOf(x509Cert
								.getSubjectDN().getName());
						// The CN comes from the first comma-separated piece containing "CN=", so
						// "CN=host.example, O=Org" yields "host.example".
						String[] subjectInfo = subjectName.split(",");
						for (String subject : subjectInfo) {
							if (subject.contains("CN=")) {
								subjectCN = subject.trim().replaceAll("CN=",
										"");
								break;
							}
						}

						// A non-RSA key or an empty chain throws here, and the catch turns that
						// into rejection.
						ApplicationReference.certKeyPublic = (RSAPublicKey) x509Cert
								.getPublicKey();

						// The server key must match the pinned key
						if (!ApplicationReference.certKeyPublic.getModulus()
								.equals(ApplicationReference.keyStorePublic
										.getModulus())) {

							return false;
						}

						// This is a substring test, so a CN passes if it appears anywhere in
						// httpsDomainName.
						if (ApplicationReference.httpsDomainName
								.contains(subjectCN)) {
							isValid = true;
						} else {
							isValid = false;
						}
					} catch (Exception e) {

						isValid = false;
					}

					return isValid;
				}

				@Override
				public boolean verify(String hostname, SSLSession session) {

					if (checkHostName(hostname, session)) {
						return true;
					} else
						return false;
				}

				@Override
				public void verify(String hostname, SSLSocket ssl)
						throws IOException {

					if (checkHostName(hostname, ssl.getSession())) {
						return;
					} else
						throw new RuntimeException("Invalid Request");
				}

				@Override
				public void verify(String host, String[] logPrefix,
						String[] message) throws SSLException {
				}

				// Only the CN is checked on this path, with no key comparison.
				@Override
				public void verify(String host, X509Certificate cert)
						throws SSLException {

					String subjectCN = "";
					String subjectName = String.valueOf(cert.getSubjectDN()
							.getName());
					String[] subjectInfo = subjectName.split(",");
					for (String subject : subjectInfo) {
						if (subject.contains("CN=")) {
							subjectCN = subject.trim().replaceAll("CN=", "");
							break;
						}
					}
					if (ApplicationReference.httpsDomainName
							.contains(subjectCN)) {
						return;
					} else
						throw new RuntimeException("Invalid Request");
				}

			});

			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);
			X509TrustManager origTrustmanager = (X509TrustManager) tmf
					.getTrustManagers()[0];
			context.init(null,
					new TrustManager[] { new SavingTrustManager(origTrustmanager) },
					null);
			FACTORY = context.getSocketFactory();
		} catch (Exception ex) {

		}

	}

	@Override
	public Socket createSocket() throws IOException {

		return FACTORY.createSocket();
	}

}
