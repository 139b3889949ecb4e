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
		
		JsonEncrypter je =new JsonEncrypter(KEYPLAIN);
		org.json.JSONObject cipher=je.getCipherJSONObject(new org.json.JSONObject(dataJsonObject.toString()));
		JSONParser parser=new JSONParser();
		JSONObject cipherParsed=null;
		cipherParsed= (JSONObject) parser.parse(cipher.toString());
		return cipherParsed;
	}
	
	
	// Decrypt data of data JSON 
	
	private JSONObject decryptData(JSONObject decryptedObject)  throws Exception{
		
		JsonEncrypter je =new JsonEncrypter(KEYPLAIN);
		org.json.JSONObject plain=je.getplainJSONObject(new org.json.JSONObject(decryptedObject.toString()));
		JSONParser parser=new JSONParser();
		JSONObject plainParsed=null;
		plainParsed= (JSONObject) parser.parse(plain.toString());
		return plainParsed;
	}

}
