/*
 * Builds one char from each pair of hex digits. On a bad digit or an odd trailing digit, the
 * exception is swallowed and the chars decoded so far are returned.
 */
package com.mobile.cbiepassbook.common;

public class HtsValue {

    // Decodes a hex string into its characters
    public String getHtsValue(String str) {
        String strValue = "";
        try {
            char[] hexChars = str.toCharArray();
            for (int i = 0; i < hexChars.length; i += 2) {
                String hexPair = "" + hexChars[i] + "" + hexChars[i + 1];
                strValue = strValue
                        + (char) Integer.parseInt(hexPair, 16);
            }

        } catch (Exception e) {
        }
        return strValue;
    }

}
