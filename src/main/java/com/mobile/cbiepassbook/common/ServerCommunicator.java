/*
 * Sends a ValueTransferBean's entries as a form-encoded POST to the server's ReachProcessor
 * servlet and keeps the XML reply as a string, which is parsed into a DOM on first read. Callers
 * usually take the shared instance from getServerCommunicatorInstance, which clears the
 * per-request state, then set the executor token, call execute, check isError and read fields with
 * getValue. One static HttpClient is built on first use, for HTTPS with a key store or for plain
 * HTTP, and every instance reuses it until logout or an SSL peer failure drops it. Failures are
 * stored as an errorMessage instead of being thrown, and they also change flags on
 * ApplicationReference.
 */
package com.mobile.cbiepassbook.common;

import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.RegularConstants;

import java.io.StringReader;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServerCommunicator {
	private String executorToken;
	private String packageToken;
	private String syncToken;
	private String returnData;
	private String appURL;
	private Document document = null;
	private String errorMessage;
	private String updFLG;
	public static HttpClient client;
	
	/**
	 * Java's DecimalFormat applies only the last grouping interval, so this groups by three:
	 * 1234567.5 becomes 1,234,567.50 with comma and dot separators.
	 */
	public static final NumberFormat formatter = new DecimalFormat("####,##,##0.00");
	public static final String LOGOUT_TOKEN = "LOGOUT_EXEC";

    public int _maximum_time = 0 ;
    
    public ServerCommunicator()
	{
		reset();
	}
	/**
	 * Clears only per-request state and leaves appURL and updFLG as they are. Nulling document
	 * makes getValue parse the next reply again.
	 */
	public void reset()
	{
		executorToken 	= RegularConstants.NULL;
		packageToken 	= RegularConstants.NULL;
		syncToken 		= RegularConstants.NULL;
		returnData 		= RegularConstants.NULL;
		errorMessage    = RegularConstants.NULL;
		document 		= null;
	}
	public String getAppURL() {
		return appURL;
	}
	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}
	public String getUpdFLG() {
		return updFLG;
	}
	public void setUpdFLG(String updFLG) {
		this.updFLG = updFLG;
	}
	public static ServerCommunicator servercommunicator = null;
	/**
	 * Creates one shared instance on first call and resets it on every call, so a caller still
	 * holding an earlier reference loses that reply and its error.
	 */
	public static ServerCommunicator getServerCommunicatorInstance() {
		if ( servercommunicator == null ) {
			servercommunicator = new ServerCommunicator();
		}
		servercommunicator.reset();
		return servercommunicator;
	}
	public String getExecutorToken() {
		return executorToken;
	}
	public void setExecutorToken(String executorToken) {
		this.executorToken = executorToken;
	}
	public String getPackageToken() {
		return packageToken;
	}
	public void setPackageToken(String packageToken) {
		this.packageToken = packageToken;
	}
	public String getSyncToken() {
		return syncToken;
	}
	public void setSyncToken(String syncToken) {
		this.syncToken = syncToken;
	}
	public String getReturnData() {
		return returnData;
	}
	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public Document getDocument() {
		return document;
	}
	public void setDocument( Document document ) {
		this.document = document;
	}
	/**
	 * A value that can't be parsed is returned unchanged, and that includes null, because
	 * parseDouble throws on it. For example, "2500" gives "2,500.00".
	 */
	public static String getAmountFormatValue(String value)
	{
		try
		{
			double dvalue = Double.parseDouble( value );
			return formatter.format( dvalue );
		}
		catch(Exception exception)
		{

		}
		return value;
	}
	
	/**
	 * Form key under which execute sends the executor token. It is written into the caller's bean,
	 * so it is still there after the call.
	 */
	private static final String METHOD_NAME = "METHOD_NAME";
	
	/**
	 * The shared client is dropped after the request whether or not the request succeeded, so the
	 * next execute builds a fresh one.
	 */
	public void logoutProcess( ValueTransferBean vb )
	{
		setExecutorToken( ServerCommunicator.LOGOUT_TOKEN );
		execute( vb );
		client = null;
	}
	
	/**
	 * The pattern is "0." plus one optional digit per place, so 3.14159 with 2 places gives "3.14"
	 * and 2.0 gives "2".
	 */
	public static String formatDoubleValue( double doubleValue, int noOfDecPlaces )
	{
		String pattern  = "0.";
		for( int index = 1; index <= noOfDecPlaces; index ++ )
		{
			pattern += "#";
		}
		DecimalFormat dcmFormat = new DecimalFormat( pattern );
		dcmFormat.setParseIntegerOnly( true );
		return dcmFormat.format( doubleValue );
	}
	
	/**
	 * Scratch fields kept on the instance and overwritten by each execute. _sendInfo collects a
	 * trace of what was sent, for example "|A=1|B=2" in the bean's HashMap order.
	 */
	HttpPost post;
	HttpParams params;
	UrlEncodedFormEntity postData;
	String _sendInfo = null;
	HttpResponse response;
	String postURL = null;
	HttpEntity result;
	Header[] frmapp;

    public void execute( ValueTransferBean valueTransferBean )
	{
		try
		{
			_sendInfo = "";
			
			// Added before the keys are iterated, so the token goes out with the other fields.
			valueTransferBean.set( METHOD_NAME , getExecutorToken() );
			
			Iterator<String> iteration = valueTransferBean.getKeys().iterator();
			String key = null, value = null;
			List<BasicNameValuePair> postKeyValues = new ArrayList<BasicNameValuePair>();
			while( iteration.hasNext() )
			{
				key = iteration.next();
				value = valueTransferBean.get( key );
				_sendInfo = _sendInfo + "|" + key + "=" + value;
				postKeyValues.add( new BasicNameValuePair( key, value ) );
			}
		
			postData = new UrlEncodedFormEntity( postKeyValues , "UTF-8" );
			
			postURL = ApplicationReference.serverURL + "servlet/ReachProcessor?ts=" + System.currentTimeMillis();
			post = new HttpPost( postURL );
			post.setEntity( postData );
			
			// Built only once. Later calls from any instance reuse its timeouts and key store, so
			// changes to those ApplicationReference values take effect only after client is set
			// back to null.
			if( client == null )
			{
				if(ApplicationReference.https){
					params = new BasicHttpParams();	
					HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
					HttpProtocolParams.setUseExpectContinue(params, true);
					HttpConnectionParams.setSoTimeout(params, ApplicationReference.socketTimeOut);
					HttpConnectionParams.setConnectionTimeout(params, ApplicationReference.connectionTimeOut);

					SchemeRegistry schemeRegistry = new SchemeRegistry();
					// trust store built from the application's key store plus the current server certificate
					ApplicationReference.keystore = KeyStore.getInstance(KeyStore.getDefaultType());
					// Any exception while loading or filling the key store falls to the general
					// catch below.
					ApplicationReference.keystore.load(ApplicationReference.applnKeyStore,
							ApplicationReference.applnKeyValue.toCharArray());
					if (ApplicationReference.curCer == null) {
						ApplicationReference.curCer = null;
					}
					// Stores the current server certificate under the fixed alias myServer,
					// alongside the entries loaded from the application store.
					ApplicationReference.keystore.setCertificateEntry("myServer", ApplicationReference.curCer);
					schemeRegistry.register(new Scheme("https",
							new CustomSSLSocketFactory(ApplicationReference.keystore), 443));

					ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager( params, schemeRegistry );
										
					client = new DefaultHttpClient( manager, params );
				}
				else{
					BasicHttpParams httpParamsObj  = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParamsObj, ApplicationReference.connectionTimeOut);
					HttpConnectionParams.setSoTimeout(httpParamsObj, ApplicationReference.socketTimeOut);
					client = new DefaultHttpClient(httpParamsObj);
					
				}
			}
			
			response = null;
			result = null;
			// Locking the shared client makes requests run one at a time, and the header check and
			// entity fetch happen under the same lock.
			synchronized (client) {
				response = client.execute( post );
				try {
				
					frmapp = null;
					frmapp = response.getHeaders("FRM_APP");
					
					// The server counts as available only when exactly one FRM_APP header is
					// present with the value 1, in any case. A missing or repeated header, or a
					// different value, sets isServerAvail to false, and this method never sets it
					// back to true.
					if(frmapp.length == 1){
						String frmapp_value = frmapp[0].getValue();
						if(frmapp_value !=null && ! frmapp_value.equalsIgnoreCase("1")){
							ApplicationReference.isServerAvail = false;
						}
					}else{
						ApplicationReference.isServerAvail = false;
					}
				} catch (Exception e) {

				}
				result = response.getEntity();
			}
			// With no entity, returnData keeps its previous value and no error message is set.
			if( result == null )
				return;
			try {
								
				// If reading the body fails, the exception is swallowed and returnData is left
				// unchanged.
				setReturnData(EntityUtils.toString( result ));
				
				
			}catch ( Exception exception ) {
				
			}
		}
		catch( SSLPeerUnverifiedException exception )
		{
			// Dropping the client makes the next call build a new one with a freshly loaded key
			// store. The caller sees only a timeout message.
			if( client != null )
			client = null;
			_maximum_time = 0;
			ApplicationReference.isServerAvail = false;
			setErrorMessage("Request timed out, Please try again");
			return;
		}
		catch ( Exception exception ) {
			
			// certificateError is cleared first so that it describes only this failure.
			ApplicationReference.isServerAvail = false;
			ApplicationReference.certificateError = false;
			
			String exceptionMessage = exception.getLocalizedMessage();
			
			// The message is chosen by marker text in the exception message. Any of the three
			// markers sets certificateError and asks for an app update, while anything else,
			// including a null message, is reported as a timeout.
			if(exceptionMessage != null && 
					(exceptionMessage.contains("CertPathValidatorException")
							|| exceptionMessage.contains("Invalid Request")
							|| exceptionMessage.contains("Unacceptable certificate")))
			{
				ApplicationReference.certificateError = true;
				
				setErrorMessage("Please download latest app from playStore");
			}
			else
			{
				setErrorMessage("Request timed out, Please try again");
			}
			return;
		}
	}
	/**
	 * An error already set by execute takes precedence. Otherwise the reply's error element is
	 * read and stored, so later calls give the same answer without reading the reply again.
	 */
	public boolean isError()
	{
		if( CommonValidator.isEmpty( getErrorMessage() ) )
		{
			String error = getValue( ServerCommunicatorConstants.ERROR );
			setErrorMessage( error );
		}
		return  !CommonValidator.isEmpty( getErrorMessage() );
	}
	/**
	 * Caches the parsed reply in document until reset or setDocument, and setReturnData alone does
	 * not clear it. It looks only at the root's first child, casts it to Element and returns the
	 * text of the first elementName tag beneath it. For <r><row><error>Bad</error></row></r> and
	 * "error", the result is "Bad". Any failure, including the cast when whitespace text comes
	 * first, returns RegularConstants.NULL.
	 */
	public String getValue( String elementName )
	{
		try
		{
			String myreturnData = this.getReturnData();
			
			if(myreturnData ==null){
				return RegularConstants.NULL;
			}
			
			if( document == null  && ( myreturnData ) != null )
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// Rejects replies that contain a DOCTYPE. If the parser doesn't support this
					// feature, the exception is ignored and parsing continues without it.
					dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
				} catch ( ParserConfigurationException e ) {
				}
				DocumentBuilder db = null;
				try {
					db = dbf.newDocumentBuilder();
				} catch ( ParserConfigurationException e ) {
				}
				InputSource is = new InputSource();
				is.setCharacterStream( new StringReader( getReturnData() ) );
				document = db.parse(is); 
				document.getDocumentElement().normalize();
			}
			NodeList nodeList = document.getDocumentElement().getChildNodes();
			if( nodeList == null || nodeList.getLength() == 0 )
				return RegularConstants.NULL;
			Element rowElement = ( Element ) nodeList.item( 0 );
			NodeList rowNodeList = rowElement.getElementsByTagName( elementName );
			if( rowNodeList == null || rowNodeList.getLength() == 0 )
				return RegularConstants.NULL;
			// An empty tag such as <error/> gives RegularConstants.NULL. Otherwise the result is
			// the node value of the tag's first child.
			return (rowNodeList.item( 0 )).getChildNodes().item( 0 )==null?RegularConstants.NULL: (rowNodeList.item( 0 )).getChildNodes().item( 0 ).getNodeValue();
		}
		catch( Exception exception) { return RegularConstants.NULL; }
	}
	/**
	 * Get Date and Time for the current session
	 */
	public String getDateTime()
	{
		// The result is twelve digits, from the year through the seconds, in the default time
		// zone.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		return sdf.format(calendar.getTime());
	}
}
