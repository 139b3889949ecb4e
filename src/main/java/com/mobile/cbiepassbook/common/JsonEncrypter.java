/*
 * Encrypts and decrypts chosen fields of JSON objects and DTObjects with AES under the key given
 * to the constructor. The payload itself names the fields under "efields". On the encrypt side
 * that is a colon-separated list, which is replaced after encryption by the Base64 of the names,
 * each followed by ":". On the decrypt side the list is read Base64-encoded; for a JSONObject it
 * sits in efields.fields. Each public get* method loads the names into the shared encryptedFields
 * map and removes "efields". It then walks the structure, recursing through nested JSON objects
 * and arrays, and replaces each matching value in place.
 */
package com.mobile.cbiepassbook.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allow Json encryption
 *
 */
public class JsonEncrypter {
    /**
     * Holds the object last passed to getCipherJSONObject without copying it, so encryption
     * changes the caller's object directly.
     */
    private JSONObject plainJson;
    private Cipher cipher;
    /**
     * Used as a set of field names; every value is true. Each get* method clears and refills it,
     * so the instance carries per-call state and calls must not overlap.
     */
    private Map<String, Boolean> encryptedFields = new HashMap<String, Boolean>();
    /**
     * Raw bytes of the constructor key in the platform default charset. AES accepts them only if
     * they are 16, 24 or 32 bytes long; otherwise cipher.init throws and every encrypt or decrypt
     * fails.
     */
    private byte[] lickey = null;

    private String _errorcode = "";
    /**
     * Holds the first failure message. The get* catch blocks fill it only while it is empty, so
     * once set it is rethrown unchanged by later failures on this instance.
     */
    private String _errorString = "";

    // Stores the key used for field encryption
    public JsonEncrypter(String key) {
        lickey = key.getBytes();
        plainJson = null;
    }

    // Return the jsonString of plain
    public String getPlainJson() {
        // Throws NullPointerException until setPlainJson or getCipherJSONObject has stored an
        // object.
        return plainJson.toString();
    }

    // Set Json Object for the jsonString
    public void setPlainJson(String p_json) {
        try {
            // Invalid JSON is ignored, and the previous plainJson stays in place.
            plainJson = new JSONObject(p_json);
        } catch (JSONException e) {
        }
    }

    // Joins the encrypted field names, each followed by ":"
    private String getFieldsDescriptors() {
        // Iterates in HashMap order, so {pin, acct} may give "acct:pin:". The trailing ":" is
        // harmless because split(":") drops trailing empty strings.
        StringBuffer fieldsBuffer = new StringBuffer("");
        for (Map.Entry<String, Boolean> mapEntry : encryptedFields.entrySet()) {
            fieldsBuffer.append(mapEntry.getKey());
            fieldsBuffer.append(":");
        }

        return fieldsBuffer.toString();
    }

    // Get json object
    private JSONObject getCipherTemplate() {
        return new JSONObject();
    }

    // Encrypts each object of a json array
    public void encryptJsonArray(JSONArray jsonArray) throws Exception {
        // An element that is not an object makes getJSONObject throw; it is skipped and left
        // unchanged.
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject receivedObject = null;
            try {
                receivedObject = jsonArray.getJSONObject(j);
            } catch (JSONException e) {
            }
            if (receivedObject != null)
                encryptJSONObject(receivedObject);
        }
    }

    // Encrypts the listed fields of a json object, recursing into nested objects and arrays
    private void encryptJSONObject(JSONObject obj) throws Exception {
        String fieldName = "";
        Object fieldObjValue = null;
        String fieldNameValue = null;
        // Replacing the value of an existing key with put does not change the key set being
        // iterated.
        for (Iterator i = obj.keys(); i.hasNext(); ) {
            fieldName = (String) i.next();
            fieldObjValue = null;
            try {
                fieldObjValue = obj.get(fieldName);
            } catch (JSONException e) {

            }
            // Objects and arrays are recursed into before the name check. A listed name holding an
            // object or array is therefore never encrypted whole; only matching scalar fields at
            // any depth are.
            if (fieldObjValue instanceof JSONObject) {
                encryptJSONObject((JSONObject) fieldObjValue);
                continue;
            }
            if (fieldObjValue instanceof JSONArray) {
                encryptJsonArray((JSONArray) fieldObjValue);
                continue;
            }

            if (encryptedFields.containsKey(fieldName)) {
                try {
                    // The value is encrypted through toString, so a number or boolean comes back
                    // as a Base64 string, not as its original type.
                    fieldNameValue = encrypt(fieldObjValue.toString());
                } catch (Exception ex) {
                    // encrypt wraps any cipher failure in a RuntimeException. Here it becomes a
                    // checked Exception, and its message is kept in _errorString for the outer
                    // get* catch.
                    this._errorString = "Could not initialize cipher for some reason "
                            + ex.getMessage();
                    throw new Exception(this._errorString);

                }

                try {
                    obj.put(fieldName, fieldNameValue);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void decryptJsonArray(JSONArray jsonArray) throws Exception {
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject receivedObject = null;
            try {
                receivedObject = jsonArray.getJSONObject(j);
            } catch (JSONException e) {
            }
            if (receivedObject != null)
                decryptJSONObject(receivedObject);
        }
    }

    /**
     * Creates a fresh Cipher per call, with the transformation name decoded by HtsValue and the
     * key lickey. It encrypts the default-charset bytes of val and returns Base64 text; any
     * failure becomes a RuntimeException.
     */
    private String encrypt(String val) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(new HtsValue()
                    .getHtsValue("4145532f4543422f504b43533550616464696e67"));
            SecretKeySpec skeySpec = new SecretKeySpec(lickey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] cipherText = cipher.doFinal(val.getBytes());
            return new String(
                    org.apache.commons.codec.binary.Base64
                            .encodeBase64(cipherText));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inverse of encrypt: Base64-decodes val and decrypts it with the same transformation and key.
     * The result uses the default charset.
     */
    private String decrypt(String val) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(new HtsValue()
                    .getHtsValue("4145532f4543422f504b43533550616464696e67"));
            SecretKeySpec skeySpec = new SecretKeySpec(lickey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] plainText = cipher.doFinal(org.apache.commons.codec.binary.Base64.decodeBase64(val.getBytes()));
            return new String(plainText);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void decryptJSONObject(JSONObject obj) throws Exception {
        String fieldName = "";
        Object fieldObjValue = null;
        String fieldNameValue = null;
        for (Iterator i = obj.keys(); i.hasNext(); ) {
            fieldName = (String) i.next();
            fieldObjValue = null;
            try {
                fieldObjValue = obj.get(fieldName);
            } catch (JSONException e) {
            }

            // Keys named Set-Cookie, in any letter case, are skipped during decryption, whether
            // they are listed or nested. The encrypt walk has no such skip.
            if (fieldName == null || fieldName.equalsIgnoreCase("Set-Cookie"))
                continue;

            if (fieldObjValue instanceof JSONObject) {
                decryptJSONObject((JSONObject) fieldObjValue);

                continue;
            }
            if (fieldObjValue instanceof JSONArray) {
                decryptJsonArray((JSONArray) fieldObjValue);
                continue;
            }

            if (encryptedFields.containsKey(fieldName)) {
                try {
                    // The value's text must be Base64 ciphertext made by encrypt under the same
                    // key; otherwise decrypt throws.
                    fieldNameValue = decrypt(fieldObjValue.toString());
                } catch (Exception ex) {
                    this._errorString = "Could not initialize cipher for some reason "
                            + ex.getMessage();
                    throw new Exception(this._errorString);
                }

                try {
                    obj.put(fieldName, fieldNameValue);
                } catch (JSONException e) {
                }
            }
        }

    }

    // Decrypting
    private void decryptDTObject(DTObject obj) {
        // DTObject values are strings and there is no nesting, so each listed key is decrypted
        // directly.
        Set<String> keyList = obj.getKeys();
        Iterator<String> itr = keyList.iterator();
        while (itr.hasNext()) {
            String fieldName = itr.next();
            if (encryptedFields.containsKey(fieldName)) {
                try {
                    obj.set(fieldName, decrypt(obj.get(fieldName)));
                } catch (Exception ex) {
                    throw new RuntimeException(
                            "Could not decrypt cipher for some reason "
                                    + ex.getMessage());
                }
            }
        }

    }

    /**
     * Flat counterpart of encryptJSONObject for DTObject. A failure surfaces as a
     * RuntimeException, which getCipherDTOObject turns into a checked Exception.
     */
    private void encryptDTObject(DTObject obj) {
        Set<String> keyList = obj.getKeys();
        Iterator<String> itr = keyList.iterator();
        while (itr.hasNext()) {
            String fieldName = itr.next();
            if (encryptedFields.containsKey(fieldName)) {
                try {
                    obj.set(fieldName, encrypt(obj.get(fieldName)));
                } catch (Exception ex) {
                    throw new RuntimeException(
                            "Could not encrypt cipher for some reason "
                                    + ex.getMessage());
                }
            }
        }

    }

    // Get Plain Json Object
    public JSONObject getplainJSONObject(JSONObject dtobj) throws Exception {
        // Without "efields" the object is returned untouched. Otherwise efields must be an object
        // whose "fields" string is the Base64 of the names, such as the Base64 of "pin:acct:",
        // which yields {pin, acct}. A different shape throws from getJSONObject, get or the String
        // cast, and the outer catch rethrows it.
        try {
            if (!dtobj.has("efields"))
                return dtobj;

            Object fieldValue = dtobj.getJSONObject("efields");
            if (fieldValue != null) {
                fieldValue = ((JSONObject) fieldValue).get("fields");
                if (fieldValue != null) {
                    byte[] decodedBytes = org.apache.commons.codec.binary.Base64
                            .decodeBase64(((String) fieldValue).getBytes());
                    fieldValue = new String(decodedBytes);
                    String[] efields = ((String) fieldValue).split(":");
                    // Cleared first so that names from an earlier call on this instance are not
                    // applied again.
                    encryptedFields.clear();
                    for (int i = 0; i < efields.length; i++) {
                        encryptedFields.put(efields[i], true);
                    }
                    // Removed before the walk so the descriptor is neither visited nor returned in
                    // the plaintext.
                    dtobj.remove("efields");
                    decryptJSONObject(dtobj);
                }
            }

            return dtobj;
        } catch (Exception ex) {
            // A message already set during the walk is kept over the generic one.
            if (this._errorString.equals(""))
                this._errorString = "Error in decryption - " + ex.getMessage();
            throw new Exception(this._errorString);
        }
    }

    // Get Plain DTO Object
    public DTObject getplainDTOObject(DTObject dtobj) throws Exception {
        try {
            // For a DTObject, efields is the Base64 names string itself. Null or empty means
            // nothing is decrypted, and dtobj is returned as is.
            String fieldValue = dtobj.get("efields");

            if (fieldValue == null || fieldValue.equals("")) {
            } else {
                byte[] decodedBytes = org.apache.commons.codec.binary.Base64
                        .decodeBase64(fieldValue.getBytes());
                fieldValue = new String(decodedBytes);
                String[] efields = fieldValue.split(":");
                encryptedFields.clear();
                for (int i = 0; i < efields.length; i++) {
                    encryptedFields.put(efields[i], true);
                }
                dtobj.remove("efields");
                decryptDTObject(dtobj);
            }
            return dtobj;
        } catch (Exception ex) {
            if (this._errorString.equals(""))
                this._errorString = "Error in decryption - " + ex.getMessage();
            throw new Exception(this._errorString);
        }

    }

    // Encrypts the fields listed in "efields"
    public JSONObject getCipherJSONObject(JSONObject receivedObject)
            throws Exception {
        try {
            // The caller's object is changed in place and returned as the same instance.
            this.plainJson = receivedObject;
            if (!receivedObject.has("efields"))
                return this.plainJson;

            String fieldValue = null;
            // Here efields arrives in plain form, for example "pin:acct". A non-string value
            // throws ClassCastException, which is rethrown. An empty value leaves the key and the
            // fields untouched.
            fieldValue = (String) this.plainJson.get("efields");
            if (fieldValue == null || fieldValue.equals("")) {
            } else {
                String[] efields = fieldValue.split(":");
                encryptedFields.clear();
                for (int i = 0; i < efields.length; i++) {
                    encryptedFields.put(efields[i], true);
                }
                this.plainJson.remove("efields");
                encryptJSONObject(this.plainJson);
                // Added back after the walk as the Base64 of, for example, "pin:acct:", so the
                // receiver knows which names were encrypted.
                this.plainJson.put("efields", new String(
                        org.apache.commons.codec.binary.Base64
                                .encodeBase64(this.getFieldsDescriptors()
                                        .getBytes())));
            }
            return this.plainJson;
        } catch (Exception ex) {
            if (this._errorString.equals(""))
                this._errorString = "Error in encryption - " + ex.getMessage();
            throw new Exception(this._errorString);
        }
    }

    // Get Cipher DTO Object
    public DTObject getCipherDTOObject(DTObject dtobj) throws Exception {
        try {
            // Same flow as getCipherJSONObject but flat: plain names in, Base64 descriptor out.
            String fieldValue = dtobj.get("efields");

            if (fieldValue == null || fieldValue.equals("")) {
            } else {
                String[] efields = fieldValue.split(":");
                encryptedFields.clear();
                for (int i = 0; i < efields.length; i++) {
                    encryptedFields.put(efields[i], true);
                }
                dtobj.remove("efields");
                this.encryptDTObject(dtobj);
                dtobj.set("efields", new String(
                        org.apache.commons.codec.binary.Base64
                                .encodeBase64(this.getFieldsDescriptors()
                                        .getBytes())));
            }
            return dtobj;
        } catch (Exception ex) {
            if (this._errorString.equals(""))
                this._errorString = "Error in encryption - " + ex.getMessage();
            throw new Exception(this._errorString);
        }
    }

}
