package com.jalnolin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;

/**
 * The PIN encoder: the MPIN never leaves
 * the device or lands in the database as typed. The same PIN, customer id and device salt always
 * give the same text, which is what the bank stores at SETPIN and compares at LOGIN.
 */
public class TokenCrypto {

	public static String encryptPin(String pin, String customerId, String salt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// The order customerId|pin|salt and the "|" separator fix the text. Changing either
			// changes every stored value.
			byte[] hash = digest.digest((customerId + "|" + pin + "|" + salt).getBytes(StandardCharsets.UTF_8));
			return new String(Base64.encodeBase64(hash));
		} catch (Exception e) {
			// Any failure gives an empty string, never the 44 characters a 32-byte hash encodes
			// to.
			return "";
		}
	}
}
