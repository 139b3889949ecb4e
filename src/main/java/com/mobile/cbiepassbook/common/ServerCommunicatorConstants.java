package com.mobile.cbiepassbook.common;

/**
 * this class holds constants used by client to communicate with the server
 */
public class ServerCommunicatorConstants {
	/**
	 * constant for Error 
	 */
	public static final String ERROR  = "error";	
	/**
	 * Element names the client reads from server responses.
	 */
	public static final String RECORD = "record";
	public static final String ROWS   = "rows";	
}
