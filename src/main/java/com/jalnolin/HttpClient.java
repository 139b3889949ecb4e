/*
 * Posts one form-encoded request per send call to a servlet under AppSession.baseUrl, then stores
 * the reply body, the header check result and any error text. send copies every key/value of a
 * ServiceRequest, plus METHOD_NAME from methodName, into a UTF-8 form body. It builds the shared
 * static Apache client on first use, executes under a lock on that client, and reads the body into
 * responseText. It reads the URL, timeouts and key store settings from AppSession and writes
 * serverResponseValid and updateRequired back there. Callers set methodName before send and read
 * responseText or errorMessage afterwards.
 */
package com.jalnolin;

import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class HttpClient {

    /**
     * One client shared by all instances; it is created lazily in send and dropped after an
     * SSLPeerUnverifiedException, so the next send rebuilds it.
     */
    public static org.apache.http.client.HttpClient httpClient;
    public String errorMessage;
    public String methodName;
    public String namespace;
    public String requestTag;
    public String responseText;
    public HttpEntity responseEntity;
    public HttpPost postRequest;
    public UrlEncodedFormEntity formEntity;
    public HttpParams httpParams;
    public int retryCount = 0;
    /**
     * Pipe-separated key=value trace of the last request, in the order keys() yields them; for
     * keys a and b with values 1 and 2 it reads "|a=1|b=2".
     */
    public String requestLog = null;
    public String requestUrl = null;
    public HttpResponse response;
    public Header[] responseHeaders;
    public static final NumberFormat amountFormat = new DecimalFormat("####,##,##0.00");

    public Document xmlDocument;
    public static HttpClient instance = null;

    public HttpClient() {
        // Starts every text field at Strings.DEFAULT_VALUE rather than null.
        resetFields();
    }

    public void send(ServiceRequest soapRequest) {
        try {
            Iterator<String> keys;
            String key, value;

            HttpResponse httpResponse;
            HttpEntity httpEntity;


                requestLog = "";
            // Puts methodName into the request itself, so it goes out as a form field alongside
            // the caller's values and also appears in requestLog.
            soapRequest.put("METHOD_NAME", getMethodName());
                keys = soapRequest.keys().iterator();

            List<NameValuePair> requestValues = new ArrayList<>();

                while (keys.hasNext()) {
                    key = keys.next();
                    value = soapRequest.get(key);
                    requestLog += "|" + key + "=" + value;
                    requestValues.add(new BasicNameValuePair(key, value));
                }
                formEntity = new UrlEncodedFormEntity(requestValues, HTTP.UTF_8);
            // The ts query parameter carries the current time in milliseconds, giving each request
            // a distinct URL.
            requestUrl = AppSession.baseUrl + "servlet/ReachProcessor?ts=" + System.currentTimeMillis();
            postRequest = new HttpPost(requestUrl);
                postRequest.setEntity(formEntity);

            // Client settings are fixed at first use, so later changes to AppSession timeouts or
            // useSecureConnection take effect only after httpClient is set back to null.
            if (httpClient == null) {
                if (AppSession.useSecureConnection) {
                    httpParams = new BasicHttpParams();
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(httpParams, HTTP.ISO_8859_1);
                    HttpProtocolParams.setUseExpectContinue(httpParams, true);
                    HttpConnectionParams.setSoTimeout(httpParams, AppSession.socketTimeout);
                    HttpConnectionParams.setConnectionTimeout(httpParams, AppSession.connectionTimeout);

                    SchemeRegistry registry = new SchemeRegistry();
                    // Loads the key store from AppSession's stream and password, then files the
                    // server certificate under the alias "myServer". A null keyStorePassword
                    // throws here and is handled by the outer catch.
                    AppSession.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    AppSession.keyStore.load(AppSession.keyStoreStream, AppSession.keyStorePassword.toCharArray());
                    String caKey = "myServer";
                    if (AppSession.serverCertificate == null) {
                        AppSession.serverCertificate = null;
                    }
                    AppSession.keyStore.setCertificateEntry(caKey, AppSession.serverCertificate);
                    // Plain HTTP goes on port 80 and HTTPS on port 443, through the socket factory
                    // from SslSocketFactories.create().
                    registry.register(new Scheme("http",
                            PlainSocketFactory.getSocketFactory(), 80));
                    registry.register(new Scheme("https", SslSocketFactories.create(), 443));
                    // The thread-safe connection manager lets the one static client serve several
                    // threads.
                    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);
                    httpClient = new DefaultHttpClient(manager, httpParams);

                } else {
                    HttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, AppSession.connectionTimeout);
                    HttpConnectionParams.setSoTimeout(params, AppSession.socketTimeout);
                    httpClient = new DefaultHttpClient(params);
                }
            }

                response = null;
                responseEntity = null;

                // Locking on the shared client serializes execute calls and the header check
                // across all instances.
                synchronized (httpClient) {
                    response = httpClient.execute(postRequest);
                    responseHeaders = null;
                    // An exception in the header check is ignored and leaves the flag as it was;
                    // send never sets serverResponseValid back to true.
                    try {
                        // Anything but a single FRM_APP header with value "1" clears the server flag
                        responseHeaders = response.getHeaders("FRM_APP");
                        if (responseHeaders.length == 1) {

                            String x = responseHeaders[0].getValue();
                            if (x != null){
                                if (!x.equalsIgnoreCase("1")){
                                    AppSession.serverResponseValid = false;
                                }
                            }
                        } else AppSession.serverResponseValid = false;
                    } catch (Exception e) {}
                    httpResponse = response;
                    responseEntity = httpEntity = httpResponse.getEntity();
                }

            // A failure while reading the body is swallowed, leaving responseText at its previous
            // value.
            if (httpEntity != null) {
                    try {
                        setResponseText( EntityUtils.toString(httpEntity));
                    } catch (Exception ignored) {}
            }

        }
        catch (SSLPeerUnverifiedException ex) {
            // Dropping the static client forces the next send to build a new one, including a
            // fresh key store load.
            if(httpClient != null) httpClient = null;
            retryCount = 0;
            AppSession.serverResponseValid = false;
            setErrorMessage("Request timed out, Please try again");
        } catch (Exception ee) {
            AppSession.serverResponseValid = false;
            AppSession.updateRequired = false;
            String mss = ee.getLocalizedMessage();
            // A message naming certificate path validation, "Invalid Request" or an unacceptable
            // certificate sets updateRequired and asks the user to update the app. Any other
            // failure, or a null message, is reported as a timeout.
            if (mss != null) if (mss.contains("CertPathValidatorException") || mss.contains("Invalid Request") ||
                    mss.contains("Unacceptable certificate")){
                AppSession.updateRequired = true;
                setErrorMessage("Please download latest app from playStore");
            } else setErrorMessage("Request timed out, Please try again");
            else setErrorMessage("Request timed out, Please try again");
        }
    }

    public String getMethodName() {
        return methodName;
    }

    public String getResponseText() {
        return responseText;
    }

    public void resetFields() {
        // The chained assignment gives all five string fields the same value.
        methodName = namespace = requestTag = responseText = errorMessage = Strings.DEFAULT_VALUE;
        xmlDocument = null;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

}
