/*
 * Wraps JsonEncrypter so callers can pass and receive json-simple objects. In each direction the
 * json-simple object is written to text and rebuilt as an org.json object for JsonEncrypter, and
 * the result is parsed back into json-simple with JSONParser. The public methods return null when
 * any step throws.
 */
package com.mobile.cbiepassbook.common;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CommonEncryDecry {
	private static final String KEYPLAIN = "CHANGE_ME_KEY_16";
	
	public JSONObject setJSONObjectData(JSONObject dataJsonObject){
		
		JSONObject encryptedJSONObject = null;
		
		try{
			
			encryptedJSONObject = encryptData(dataJsonObject);
			
		}catch(Exception ex){
			
		}
		
		return encryptedJSONObject;
	}
	
	public JSONObject getJSONObjectData(JSONObject dataJsonObject){
		
		JSONObject decryptedJSONObject = null;
				
		try{
			
			decryptedJSONObject = decryptData(dataJsonObject);
			
		}catch(Exception ex){
			
		}
		
		return decryptedJSONObject;
	}
	
	// Encrypt data of data JSON 
	
	private JSONObject encryptData(JSONObject dataJsonObject)  throws Exception{
		
		// A new JsonEncrypter is built on every call from the same class constant, so encryption
		// and decryption use one key.
		JsonEncrypter je =new JsonEncrypter(KEYPLAIN);
		org.json.JSONObject cipher=je.getCipherJSONObject(new org.json.JSONObject(dataJsonObject.toString()));
		JSONParser parser=new JSONParser();
		return (JSONObject) parser.parse(cipher.toString());
	}
	
	
	// Decrypt data of data JSON 
	
	private JSONObject decryptData(JSONObject encryptedObject)  throws Exception{
		
		JsonEncrypter je =new JsonEncrypter(KEYPLAIN);
		org.json.JSONObject plain=je.getplainJSONObject(new org.json.JSONObject(encryptedObject.toString()));
		JSONParser parser=new JSONParser();
		return (JSONObject) parser.parse(plain.toString());
	}

}
