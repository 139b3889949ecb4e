/*
 * Helpers for AES in CBC mode with PKCS5 padding, using a fixed IV and Base64 ciphertext, keyed by
 * a caller key or by ApplicationReference.dblickey. The class also encrypts with RSA under the
 * embedded public key and generates 16-character random salts. Every method catches its own
 * exceptions and returns null, so callers must check for null. The RSA transformation name is
 * decoded from hex by HtsValue.
 */
package com.mobile.cbiepassbook.common;

import com.mobile.cbiepassbook.ApplicationReference;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class PubKeyexchange {

	/**
	 * Ninety chars. The punctuation group appears twice, so each of those symbols is twice as
	 * likely to be drawn as a letter or digit.
	 */
	private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "0123456789" + "abcdefghijklmnopqrstuvwxyz"
			+ "!@#$%^&*().,:;" + "!@#$%^&*().,:;";

	/**
	 * Base64 of a DER X.509 public key, parsed by getPublicKeyFromString.
	 */
	public static String publickeypem = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAq1zZjFP0/O+r9orykWzF2DylkjfBhLhkuo2foaj7KuTVVa2dfVvHTYieaTOjTKBbwEpdHOdG1MrkcntP+PzkxnlhdP03UU4G+HwpCZB53aSPiIYHOQrRNgEDSYNk206BbFRYj0v2BmvFFzWrX6dHw4jt5pcfpf2vbJpKEoyztwtmPPOweONkkAk6iaDhvE3kTpWc+6+N/86cWYGarIO/crvw6jxj4ErOzFunA8ElkWTra00E79yliyO4j3ImHWkolapK4pRkrkw7HQs9yMeNVQlaW6ofik/4ZF1IX1radR8rW+kotQP+MNzU6PGnoIJ7hFEsKeZ4JY7Jg9P2w3i/kwIDAQAB";

	/**
	 * Its UTF-8 bytes are the IV for every AES call here. CBC needs exactly 16 bytes, and these 16
	 * ASCII chars give that.
	 */
	public static String initVector = "LCodETeCh@MoBApP";

	/**
	 * The key is the default-charset bytes of the string. The IV matches encrypt so the two
	 * round-trip. A wrong key length, a wrong key or bad input returns null.
	 */
	public static String decrypt(String key, String encrypted) {
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					initVector.getBytes("UTF-8"));

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

			byte[] original = cipher.doFinal(Base64.decodeBase64(encrypted
					.getBytes()));

			return new String(original);
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Same as the static decrypt, but in the encrypt direction, with raw key bytes.
	 */
	public static String encrypt(String plainText, byte[] lickey) {
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			SecretKeySpec skeySpec = new SecretKeySpec(lickey, "AES");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					initVector.getBytes("UTF-8"));

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

			byte[] cipherText = cipher.doFinal(plainText.getBytes());
			return new String(Base64.encodeBase64(cipherText));
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Uses ApplicationReference.dblickey, which must already hold a 16, 24 or 32 byte key;
	 * otherwise the result is null.
	 */
	public String decrypt(String encrypted) {

		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			SecretKeySpec skeySpec = new SecretKeySpec(
					ApplicationReference.dblickey, "AES");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					initVector.getBytes("UTF-8"));

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] original = cipher.doFinal(Base64.decodeBase64(encrypted
					.getBytes()));
			return new String(original);
		} catch (Exception ex) {
		}
		return null;
	}

	public String encrypt(String plainText) {
		try {

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			SecretKeySpec skeySpec = new SecretKeySpec(
					ApplicationReference.dblickey, "AES");

			IvParameterSpec ivParameterSpec = new IvParameterSpec(
					initVector.getBytes("UTF-8"));

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

			byte[] cipherText = cipher.doFinal(plainText.getBytes());
			return new String(Base64.encodeBase64(cipherText));
		} catch (Exception ex) {
		}
		return null;

	}

	/**
	 * Parses the embedded key on each call. If parsing fails, the key is null, init throws, and
	 * the result is null.
	 */
	public String encryptClient(String plainText) {

		PublicKey publicKey = getPublicKeyFromString(publickeypem);
		return RSAEncrypt(publicKey, plainText);
	}

	/**
	 * Makes sixteen independent SecureRandom draws, each a uniform index in [0, 90).
	 */
	public String getSaltString() {
		StringBuilder sb = new StringBuilder();
		SecureRandom random = new SecureRandom();
		int count = 16;
		while (count-- != 0) {
			int character = random.nextInt(ALPHA_NUMERIC_STRING.length());
			sb.append(ALPHA_NUMERIC_STRING.substring(character, character + 1));
		}
		return sb.toString();
	}

	/**
	 * RSA encrypts a single block, so input too long for the key makes doFinal throw and the
	 * method returns null.
	 */
	public String RSAEncrypt(PublicKey pubKey, String plainText) {
		String encryptedText = null;
		try {
			Cipher c = Cipher.getInstance(new HtsValue()
					.getHtsValue("5253412f4543422f504b43533150616464696e67"));
			c.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] encByte = Base64.encodeBase64(c.doFinal(plainText.getBytes()));
			encryptedText = new String(encByte);
		} catch (Exception ex) {

		}
		return encryptedText;
	}

	/**
	 * Returns null if the text is not a valid X.509 RSA key.
	 */
	public RSAPublicKey getPublicKeyFromString(String key) {
		RSAPublicKey pbKey = null;
		byte[] data = Base64.decodeBase64(key.getBytes());

		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
			KeyFactory fact = KeyFactory.getInstance("RSA");
			pbKey = (RSAPublicKey) fact.generatePublic(spec);
		} catch (Exception e) {

		}

		return pbKey;
	}

	public static void main(String[] args) {
	}
}
