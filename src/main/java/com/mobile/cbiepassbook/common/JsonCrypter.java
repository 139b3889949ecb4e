/*
 * Contract for an object that holds a JSON text in plain and ciphered form, plus its Cipher.
 */
package com.mobile.cbiepassbook.common;

import javax.crypto.Cipher;

public interface JsonCrypter {
    public String getPlainJson();

    public void setPlainJson(String p_json);

    public String getCipherJson();

    public void setCipherJson(String p_json);

    public Cipher getCipher();

}
