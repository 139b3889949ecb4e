/*
 * Process-wide mutable state held in public static fields: the signed-in user and session, UI
 * fonts, screen flags, certificate and key material, network settings and a shared alert list. Any
 * class can read or overwrite these fields, so a value set by one screen is seen by all others.
 * The static block at the end picks the server settings from buildmethod when the class is first
 * used.
 */
package com.mobile.cbiepassbook;

import android.graphics.Typeface;

import com.mobile.cbiepassbook.common.HtsValue;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.security.cert.X509Certificate;

public class ApplicationReference {
    /**
     * Strings start empty rather than null, so calls such as equalsIgnoreCase on them don't throw
     * before they are set.
     */
    public static String userId = "", userName = "", IMEI_NO = "", _SMSMessage = "", JSESSIONID = "";
    public static boolean sessionAval = false;
    public static Typeface font1, font2, font3;
    public static Calendar screenloadTime;
    public static String mpin = "";
    public static Boolean FINGER_AUTH = false;
    public static String UNO = "", MOBILE_NUMBER = "", storeURL = "market://details?id=com.mobile.cbiepassbook", mpin_length = "4", mobilePin = "";
    public static boolean _internetUnavailError = false, _loginStart = false;
    public static String _selectedState = "", _selectedMonth = "", _selectedYear = "", _HolidayKey = "", _StateKey = "";
    public static boolean refreshHomePage = false;
    public static String _AlertMessage = "0";
    public static boolean https = true;
    public static String httpsDomainName = "";
    public static X509Certificate[] _X509Certificate = null;
    public static Boolean certificateError = false;
    public static String certificateErrorMsg = "Server authentication failed,Please install latest app from store.";
    public static Boolean rootByPassCheck = true;
    public static boolean shieldCheckEnabled, sessionStarted, resumedFromBackground;
    public static Boolean certPinReq = true;
    public static String _currLongitude = "0", _currLatitude = "0", simSerial = "", _customerName = "";

    public static int sessionTime = 3;
    public static KeyStore keystore = null;
    public static String FROM_OS = "ANDROID", OS_VERSION = "1", BUILD_VERSION = "3";
    public static byte[] dblickey = "aaaaabbbbbbccccc".getBytes();
    public static Certificate curCer = null;
    public static String serverURL = "";
    public static boolean isServerAvail = false;
    public static int connectionTimeOut = 60000, socketTimeOut = 60000;
    /**
     * Chooses the branch of the static block below, 1 or 2; any other value leaves the field
     * defaults above, such as an empty serverURL, in place.
     */
    public static int buildmethod = 1;
    public static String applnKeyValue = "";
    public static InputStream applnKeyStore = null;
    public static RSAPublicKey keyStorePublic = null, certKeyPublic = null;
    public static String alias = "", dbPasKe = "aaaaabbbbbbccccc", FINGER_TOKEN = "", REG_ID = "";

    /**
     * Same shape as the rows AlertAdaptor binds: one map of column names to values per alert.
     */
    public static ArrayList<HashMap<String, String>> alertListArray = new ArrayList<>();
    // older screens
    public static String language = "English", helpFlag = "1", settingsFlag = "0", accountNumber = "", lastSyncDate = "", fontName = "";
    public static String sessionKey = "", sessionToken = "", loginKey = "", accessToken = "", authCode = "", userRole = "", userType = "";
    public static boolean isReady = false, syncPending = false;
    public static String baseDir = "/sdcard/ePassbook", logDir = "", dataDir = "", logFilePath = "", logPattern = "%d{yyyy-MM-dd HH:mm:ss} [%thread] %-5level %logger - %msg%n";
    public static int pageSize = 10, offset = 0, endIndex = 10, totalCount = 0, columnMode = 5;
    public static String showBalance = "1", sortDescending = "0";
    // 1 = production server over https with certificate pinning, 2 = local test server over http
    static {
        // Static initializers run in source order, so this block runs after every field
        // initializer above and its assignments win. The https=true and certPinReq=true set here
        // repeat the defaults, while serverURL, httpsDomainName, applnKeyValue and alias replace
        // empty strings.
        if(buildmethod==1){
            https=true;
            serverURL=new HtsValue().getHtsValue("68747470733a2f2f7777772e63656e7472616c62616e6b6d706173732e6e65742e696e2f52656163685765624e65772f");
            httpsDomainName=new HtsValue().getHtsValue("7777772e63656e7472616c62616e6b6d706173732e6e65742e696e");
            certPinReq=true;

            applnKeyValue = new HtsValue().getHtsValue("6362694032303230");
            alias = new HtsValue().getHtsValue("77777763656e7472616c62616e6b6d706173736e6574696e");

        }else if(buildmethod==2){
            // The second branch turns off https and certificate pinning and uses a plain http
            // server URL with literal values instead of HtsValue.
            https=false;
            serverURL="http://192.168.10.196:18080/ReachWeb/";
            certPinReq=false;
            applnKeyValue = "KEYSTORE_PASSWORD";
            httpsDomainName="www.ebook-server.example";
            alias = "wwwebookserverexample";
        }
    }

}
