/*
 * Formats amount strings for display with comma digit grouping and a fixed number of decimal
 * places, and can strip the commas again. formatAmountCurr takes the decimal count from
 * getcurrdeclength. It sends INR, null or "null" to the Indian grouping in formatAmountInr and
 * other codes to the thousands grouping in formatAmount. That routing goes through the static
 * _chkFlg. Amounts are handled as text and never parsed or rounded.
 */
package com.mobile.cbiepassbook.common;

import java.util.StringTokenizer;

public class CurrencyFormatter {

	/**
	 * One-shot switch: formatAmountCurr clears it so the next formatAmount call skips the INR
	 * branch, and that call sets it back to true.
	 */
	private static boolean _chkFlg = true;

	/**
	 * Read by formatAmount: while it is INR and _chkFlg is set, formatAmount delegates to
	 * formatAmountInr.
	 */
	public static String insCurrCode = "INR";

	public CurrencyFormatter() {

	}

	/**
	 * Only the part before the first '.' is grouped, and the text after it is cut or padded but
	 * never rounded. Null or empty input is returned unchanged.
	 */
	public static String formatAmountInr(String amountToFormat, int decLength) {
		String toformat = "0";
		String decvalues = null;
		String retVal = "";

		if (amountToFormat != null && !amountToFormat.equals("")) {
			if (amountToFormat.indexOf(".") != -1) {
				toformat = amountToFormat.substring(0,
						amountToFormat.indexOf("."));
				decvalues = amountToFormat.substring(
						amountToFormat.indexOf(".") + 1,
						amountToFormat.length());
			} else {
				toformat = amountToFormat;
			}
			// A lone sign or an empty integer part gets a zero, so "-.5" gives "-0.50" and ".5"
			// gives "0.50" with two decimals.
			if (toformat.startsWith("-")) {
				if (toformat.length() == 1) {
					toformat = "-0";
				}
			} else {
				if (toformat.length() == 0) {
					toformat = "0";
				}
			}

			StringBuffer temp = new StringBuffer(toformat.replaceAll(",",
					""));
			// The loop walks right to left, and inserting at Counts+1 leaves the characters still
			// to visit in place. Trace for 123456789: a comma after the fourth digit from the
			// right, then two two-digit groups, giving 12,34,56,789.
			int Counts = 0, IndCounts = 0, NoDigits = 0, decCnts = 0;
			boolean NormalFlag = true;
			// A group of three digits, then two groups of two, repeated
			for (Counts = temp.length() - 1; Counts >= 0; Counts--) {
				IndCounts++;
				if (NormalFlag) {
					if (IndCounts == 4) {
						// A '-' at the grouping position is the sign, so no comma goes before it:
						// -123 stays -123.
						if (temp.charAt(Counts) != '-') {
							temp.insert(Counts + 1, ",");
							IndCounts = 1;
							NormalFlag = false;
						}
					}
				} else if (IndCounts == 3) {
					if (temp.charAt(Counts) != '-') {
						temp.insert(Counts + 1, ",");
						decCnts++;
						IndCounts = 1;
						if (decCnts == 2) {
							NormalFlag = true;
							decCnts = 0;
						}
					}
				}
			}
			if (decvalues == null)
				decvalues = "";
			// With decLength 2, "5" becomes "50" and "1234" becomes "12". With decLength 0 and no
			// decimals, no '.' is appended.
			NoDigits = decvalues.length();
			if (NoDigits < decLength) {
				for (int ctr = 0; ctr < (decLength - NoDigits); ctr++)
					decvalues += "0";
			}
			if (NoDigits > decLength)
				decvalues = decvalues.substring(0, decLength);
			if (decvalues != null && !decvalues.equals(""))
				temp.append(".").append(decvalues);

			retVal = temp.toString();
		} else {
			retVal = amountToFormat;
		}
		return retVal;
	}

	public static String formatAmount(String amountToFormat, int decLength) {

		if (_chkFlg && insCurrCode.trim().equalsIgnoreCase("INR")) {
			return formatAmountInr(amountToFormat, decLength);
		} else {

			String toformat = "0";
			String decvalues = null;
			String retVal = "";
			// Restoring the flag limits this branch to the one call that follows formatAmountCurr
			// with a non-INR code.
			_chkFlg = true;

			if (amountToFormat != null && !amountToFormat.equals("")) {
				if (amountToFormat.indexOf(".") != -1) {
					toformat = amountToFormat.substring(0,
							amountToFormat.indexOf("."));
					decvalues = amountToFormat.substring(
							amountToFormat.indexOf(".") + 1,
							amountToFormat.length());
				} else {
					toformat = amountToFormat;
				}
				if (toformat.startsWith("-")) {
					if (toformat.length() == 1) {
						toformat = "-0";
					}
				} else {
					if (toformat.length() == 0) {
						toformat = "0";
					}
				}

				StringBuffer temp = new StringBuffer(toformat.replaceAll(
						",", ""));
				int Counts = 0, IndCounts = 0, NoDigits = 0;
				// A comma every three digits from the right, so 1234567.891 with 2 decimals gives
				// 1,234,567.89.
				for (Counts = temp.length() - 1; Counts >= 0; Counts--) {
					IndCounts++;
					if (IndCounts == 4) {
						if (temp.charAt(Counts) != '-') {
							temp.insert(Counts + 1, ",");
							IndCounts = 1;
						}
					}
				}
				if (decvalues == null)
					decvalues = "";
				NoDigits = decvalues.length();
				if (NoDigits < decLength) {
					for (int ctr = 0; ctr < (decLength - NoDigits); ctr++)
						decvalues += "0";
				}
				if (NoDigits > decLength)
					decvalues = decvalues.substring(0, decLength);
				if (decvalues != null && !decvalues.equals(""))
					temp.append(".").append(decvalues);

				retVal = temp.toString();
			} else {
				retVal = amountToFormat;
			}
			return retVal;
		}

	}

	public static String formatAmountCurr(String amountToFormat, String currCode) {
		if (currCode == null || currCode.equalsIgnoreCase("INR")
				|| currCode.trim().equals("null")) {
			return formatAmountInr(amountToFormat,
					getcurrdeclength(currCode == null ? "INR" : currCode));
		} else {
			_chkFlg = false;
			return formatAmount(amountToFormat, getcurrdeclength(currCode));
		}
	}

	/**
	 * Only OMR gets 3 decimals, and every other code, listed or not, gets 2. The code must be
	 * non-null because equalsIgnoreCase is called on it.
	 */
	public static int getcurrdeclength(String currencyCode) {

		if (currencyCode.equalsIgnoreCase("INR")) { // INR
			return 2;
		} else if (currencyCode.equalsIgnoreCase("USD")) { // USD
			return 2;
		} else if (currencyCode.equalsIgnoreCase("GBP")) { // GBP
			return 2;
		} else if (currencyCode.equalsIgnoreCase("EUR")) { // EUR
			return 2;
		} else if (currencyCode.equalsIgnoreCase("OMR")) { // OMR
			return 3;
		} else if (currencyCode.equalsIgnoreCase("TZS")) { // TZS
			// TZS uses the default decimal length of 2
		}

		return 2;
	}

	/**
	 * Joins the comma-separated tokens, so "1,23,456.00" becomes "123456.00".
	 */
	public static String removeFormat(String amt) {
		StringTokenizer stoken = new StringTokenizer(amt, ",");
		StringBuffer sb = new StringBuffer();

		while (stoken.hasMoreTokens()) {
			sb.append(stoken.nextToken());
		}
		return sb.toString().trim();
	}

	public static String formatAmountCurr(String amountToFormat) {

		return formatAmountCurr(amountToFormat, "INR");
	}
}
