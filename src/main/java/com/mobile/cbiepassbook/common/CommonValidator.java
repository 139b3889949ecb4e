/*
 * Static check that treats null, empty and whitespace-only strings as empty.
 */
package com.mobile.cbiepassbook.common;

public class CommonValidator  {


    public static final boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
