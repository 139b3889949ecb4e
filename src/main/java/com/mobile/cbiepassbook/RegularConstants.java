/*
 * Shared string constants: cookie names, separators, flag values, an empty string and a null
 * constant, all fixed at compile time.
 */
package com.mobile.cbiepassbook;

public class RegularConstants
{

	public static final String SESSIONID_COOKIE = "JSESSIONID";

	public static final String NONCE_COOKIE = "LSNONCEID";

	public static final String TIME_SEPARATOR = ":";

	public static final String PK_SEPARATOR = "|";

	public static final String ZERO = "0";

	public static final String COLUMN_DISABLE = "0";

	public static final String COLUMN_ENABLE = "1";

	public static final String EMPTY_STRING = "";

	public static final String INIT_HTTPS = "INIT_HTTPS";

	/**
	 * Holds a real null, so comparing a string against it with equals always returns false.
	 */
	public static final String NULL = null;
}
