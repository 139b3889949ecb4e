/*
 * Base activity for the app's screens: onCreate loads the saved language and fonts, then picks a
 * layout from the subclass's local class name and wires the shared back, home and logout icons. A
 * server call starts with submitForm, which shows a progress wheel and hands the method name to
 * ConnectedTask. proceednext builds the common request keys, lets the subclass add its own through
 * process_submit, sends the result through ServerCommunicator, decodes the reply and hands a JSON
 * result to responsehandler from its finally block. proceedShowError builds the error object for
 * failed calls and ends the same way. Static fields of ApplicationReference carry fonts, session
 * timing, certificate flags and the request identity between screens, and small preference-backed
 * helpers store device values.
 */
package com.mobile.cbiepassbook.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mobile.cbiepassbook.ApplicationReference;
import com.mobile.cbiepassbook.CustomEditText;
import com.mobile.cbiepassbook.EbookHomeActivity;
import com.mobile.cbiepassbook.EbookSplashActivity;
import com.mobile.cbiepassbook.R;
import com.mobile.cbiepassbook.UserLogoutActivity;
import com.mobile.cbiepassbook.db.DBHandler;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Subclasses must supply process_submit, which shapes the outgoing JSON, and responsehandler,
 * which receives every result. The layout is chosen by name in onCreate, so a new subclass name
 * needs its own branch there to get a content view.
 */
@SuppressLint("SimpleDateFormat")
public abstract class CommonActivity extends AppCompatActivity {

	/**
	 * proceednext replaces this with a fresh object at the start of each call, so keys from one
	 * request never carry into the next; process_submit receives this same instance after the
	 * common keys are set.
	 */
	JSONObject _requestObject = new JSONObject();
	public boolean _isconnected = false;
	/**
	 * Filled by loadLanguageFont with a display name, either "English" or the Hindi name, to match
	 * languageKey.
	 */
	public String _selectedLanguage = "";
	public boolean _validate = true;
	/**
	 * Set by submitForm and cleared in the finally blocks of proceednext and proceedShowError.
	 * While it is true, submitForm ignores new calls, so a button tapped twice during a request
	 * sends only one request.
	 */
	private boolean _isServerCalled = false;
	/**
	 * This, not the methodname argument, is what proceedShowError and proceednext pass to
	 * responsehandler; submitForm and proceednext both set it.
	 */
	private String _calledmethodName="";
	/**
	 * loadCertificate sets this to false for certificate type 1 and to true for type 2.
	 */
	public static boolean _retryPin = false;
	/**
	 * Filled by loadKeyStore; loadCertificate reads the public key of ApplicationReference.alias
	 * from it straight after loading.
	 */
	private KeyStore appKeyStore;
	private X509TrustManager appTrustManager; // trust manager
	private X509TrustManager defaultTrustManager; // default trust manager

	private String errorMessage;
	private String appURL;
	private String updFLG;
	Thread isConThread;
	/**
	 * Read from the LANG_KEY preference in onCreate; loadLanguageFont treats null or empty as
	 * English, "hi" as Hindi, and any other value as English.
	 */
	public static String languageKey = null;
	public static String DOWNLOAD_FILE_NAME="";
	public static String APK_DOWNLOAD_URL="";
	private boolean closeFlg;
	/**
	 * Set in the constructor, so dialogs and preference helpers have a context before onCreate
	 * runs.
	 */
	public Context commonContext;
	/**
	 * Assigned only in onCreate; getIMEINumber and the logout dialog read it, so they need
	 * onCreate to have run first.
	 */
	Activity commActivity;
	ImageView back;
	ImageView home;
	ImageView logout;
	TextView copyrights;
	RelativeLayout contactLayout;
	RelativeLayout demoLayout;
	RelativeLayout faqLayout;
	RelativeLayout locatorLayout;
	TextView lblcontact;
	TextView lbldemo;
	TextView lblfaq;
	TextView lbllocator;
	/**
	 * Created on the first startProgress and reused afterwards; stopProgress dismisses it without
	 * clearing the reference.
	 */
	public Dialog progressDialog;
	/**
	 * Assigned in onCreate before loadLanguageFont runs, because the English default branch of
	 * loadLanguageFont writes "en" through this editor.
	 */
	public SharedPreferences langsharedPrefs;

	/**
	 * Ten digits plus 26 lowercase and 26 uppercase letters, 62 characters in all, each equally
	 * likely in getRandomString.
	 */
	private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdGHJKLZXCVBNMfghjklzxcvbnmQWERTYUIOPASDF";
	/**
	 * The same string names both the preferences file and the key inside it that hold the
	 * encrypted device id.
	 */
	public static String PREF_ENCDIN = "PREF_ENCDIN";
	private static String ENCDIN;
	/**
	 * Its bytes are the AES key that getDevImei and setDevImei pass to decrypt and encrypt.
	 */
	private static String prefkey = "PLACEHOLDER_KEY_";

	/**
	 * Like PREF_ENCDIN, this string is both the file name and the key; the slot value is stored as
	 * plain text.
	 */
	public static String PREF_SLOTSL = "PREF_SLOTSL";
	private static String SLOTSL;
	/**
	 * File and key name for the flag kept by getCheckFl and setCheckFl.
	 */
	public static String PREF_CHECKENCY = "PREF_CHECKENCY";
	private static String CHECKENCY;

	/** Stores the unique ID string for this app installation */
	private static String uniqueID = null;

	/**
	 * File and key name under which getUniqueID keeps its generated id.
	 */
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	/**
	 * Runs for every subclass instance, so each new screen sets ApplicationReference.certPinReq
	 * back to true before any of its own code runs.
	 */
	public CommonActivity() {
		commonContext = CommonActivity.this;
		ApplicationReference.certPinReq = true;
	}


	public boolean isCloseFlg() {
		return closeFlg;
	}

	public void setCloseFlg(boolean closeFlg) {
		this.closeFlg = closeFlg;
	}

	/**
	 * proceednext sets this to "" after a reply with status S, and isError treats null or blank as
	 * no error.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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


	/**
	 * Returns true as soon as any active network exists, without checking that it is connected;
	 * haveNetworkConnection is stricter and needs a connected WIFI or MOBILE network.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// test for connection
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the stored device id when one exists; otherwise it builds ANDROID_ID followed by a
	 * 14-digit timestamp and six random characters, stores it encrypted and returns it. A
	 * 16-character ANDROID_ID gives a 36-character id. When ANDROID_ID is null, or anything
	 * throws, the method returns "" and stores nothing.
	 */
	public String getIMEINumber() {
		String imeiNumber = "";
		try {
			// Each getDevImei call reads preferences and decrypts again, so this line can do that
			// work up to three times.
			if (getDevImei(commonContext) != null && !getDevImei(commonContext).equalsIgnoreCase("")) {
				imeiNumber = getDevImei(commonContext);
			}else {

				String identifier = "";
				// commActivity is set only in onCreate; called before that, this line throws, the
				// catch swallows it and the method returns "".
				String android_id = Settings.Secure.getString(commActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
				String tmSerial = "";

				if (android_id != null) {
					final Calendar calendar = Calendar.getInstance();
					// A fixed US locale keeps the timestamp in ASCII digits even after
					// loadLanguageFont has switched the default locale to Hindi.
					final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
					final String currentDateTime = dateFormat.format(calendar.getTime());

					// Six characters from a 62-character alphabet, so two ids made in the same
					// second still differ unless the random parts collide.
					String randomId = getRandomString(6);

					tmSerial = currentDateTime+randomId;
					identifier = android_id + tmSerial;

					imeiNumber = identifier;
					setDevImei(commonContext,identifier);
				}
			}


		} catch (Exception e) {
		}

		return imeiNumber;
	}

	/**
	 * Draws each character independently with SecureRandom, so the result has exactly
	 * sizeOfRandomString characters; a size of zero gives "".
	 */
	private static String getRandomString(int sizeOfRandomString)
	{
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(sizeOfRandomString);
		for(int i=0;i<sizeOfRandomString;++i)
			sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
		return sb.toString();
	}

	/**
	 * Returns null when nothing is stored. decrypt also returns null on any failure, so a value
	 * that cannot be decrypted reads as missing, and getIMEINumber then builds and stores a new
	 * id.
	 */
	public static synchronized String getDevImei(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ENCDIN, Context.MODE_PRIVATE);
		ENCDIN = sharedPrefs.getString(PREF_ENCDIN, null);

		if (ENCDIN != null) {
			// The static ENCDIN first holds the stored ciphertext and is then overwritten with its
			// plaintext.
			ENCDIN = decrypt(prefkey.getBytes(), ENCDIN);
		}

		return ENCDIN;
	}

	/**
	 * encrypt returns null on failure, and putString with null removes the key, so a failed
	 * encryption leaves no stored id. commit writes synchronously before the method returns.
	 */
	public static synchronized void setDevImei(Context context, String devImei) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ENCDIN, Context.MODE_PRIVATE);
		ENCDIN = CommonActivity.encrypt(devImei,prefkey.getBytes());

		SharedPreferences.Editor shardPrefEditor = sharedPrefs.edit();
		shardPrefEditor.putString(PREF_ENCDIN, ENCDIN);
		shardPrefEditor.commit();
	}

	/**
	 * Builds the cipher from the transformation that HtsValue returns for the constant, keyed with
	 * aesKey as an AES SecretKeySpec, and returns the Base64 of the ciphertext. The input string
	 * is turned into bytes with the platform default charset. Any exception, such as a key of a
	 * length AES does not accept, gives null.
	 */
	public static String encrypt(final String string, final byte[] aesKey) {
		try {
			HtsValue htsValue = new HtsValue();
			String transformation = htsValue.getHtsValue("4145532f4543422f504b43533550616464696e67");
			final Cipher cipher = Cipher.getInstance(transformation);
			final Key key = new SecretKeySpec(aesKey, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return new String(Base64.encodeBase64(cipher.doFinal(string.getBytes())));
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Reverses encrypt: it decodes the Base64 text and decrypts it with the same transformation.
	 * The parameter order differs from encrypt, key first and data second. Any failure, such as a
	 * wrong key or bad padding, gives null.
	 */
	public static String decrypt(final byte[] key, final String dataToDecrypt) {
		try {
			HtsValue htsValue = new HtsValue();
			String transformation = htsValue.getHtsValue("4145532f4543422f504b43533550616464696e67");
			final Cipher cipher = Cipher.getInstance(transformation);
			final Key aesKey = new SecretKeySpec(key, "AES");

			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			return new String(cipher.doFinal(Base64.decodeBase64(dataToDecrypt.getBytes())));
		} catch (Exception e) {

		}

		return null;
	}

	/**
	 * Returns a unique ID for this app. Value is persisted across restarts,
	 * but will change if the app is uninstalled, or the user explicitly clears
	 * app data.
	 */
	public synchronized static String getUniqueID(Context context) {
		// The static cache means preferences are read at most once per process once a value
		// exists.
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {

				final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				String currentDateTime = dateFormat.format(new Date());
				// The first 16 characters of a random UUID plus the 14-digit yyyyMMddHHmmss
				// timestamp make exactly 30 characters, so the cut to 30 keeps every character;
				// for example, 16 plus 14 is 30.
				uniqueID = (UUID.randomUUID().toString()).substring(0,16);
				uniqueID = uniqueID+currentDateTime;
				uniqueID = uniqueID.substring(0,30);

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}

	/**
	 * Must run after show(), because the title and message views and the buttons exist only once
	 * the dialog is shown; every caller here calls it right after show(). Fonts come from
	 * ApplicationReference, so loadLanguageFont must already have run.
	 */
	public void setDialogStyle(AlertDialog dialog,boolean positiveBtn,boolean negativeBtn){
		TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
		TextView alertMessage = (TextView) dialog.findViewById(android.R.id.message);
		// A dialog with no title or message view simply skips that part instead of failing.
		if(alertTitle!=null) {
			alertTitle.setTypeface(ApplicationReference.font2);
			alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			alertTitle.setContentDescription(String.valueOf(alertTitle.getText()));
		}
		if(alertMessage!=null) {
			alertMessage.setTypeface(ApplicationReference.font2);
			alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			alertMessage.setContentDescription(String.valueOf(alertMessage.getText()));
		}
		// Passing true for a button the dialog does not have makes getButton return null, so each
		// flag must match the buttons actually added.
		if(positiveBtn){
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
			positiveButton.setTypeface(ApplicationReference.font3);
		}
		if(negativeBtn){
			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setTextColor(getResources().getColor(R.color.unselected));
			negativeButton.setTypeface(ApplicationReference.font3);
		}
	}

	/**
	 * Asks for logout confirmation; "No" just closes the dialog. "Yes" opens UserLogoutActivity in
	 * a fresh task or ends the whole app, depending on network state and the saved rating string.
	 */
	public void logOutAlertBox(final String _msg) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									// Checked when "Yes" is tapped, not when the dialog opens.
									// With no WIFI or MOBILE connection the app exits at once.
									if(haveNetworkConnection()) {
										Intent i;

										// The rating string has the form state@@@weekOfYear, as
										// saved through setRatingReg; null means nothing was
										// saved, and the logout screen opens.
										String _ratingReg = CommonActivity.getRatingReg(commActivity);

										if (_ratingReg == null) {

											i = new Intent(commActivity, UserLogoutActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
													Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
											finish();

										} else {

											// For example "REMIND_LATER@@@12" splits into
											// "REMIND_LATER" and "12"; in week 12 the app exits,
											// and in any other week the logout screen opens. Any
											// other state in the first part also exits.
											String[] ratingParts = _ratingReg.split("@@@");

											if (ratingParts[0].equalsIgnoreCase("") || ratingParts[0].equalsIgnoreCase("REMIND_LATER")) {
												if (Integer.parseInt(ratingParts[1]) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)) {
													i = new Intent(commActivity, UserLogoutActivity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
															Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(i);
													finish();

												} else {
													// finishAffinity closes this task's activities, and
													// System.exit(0) then ends the process.
													finishAffinity();
													System.exit(0);
												}

											} else {
												finishAffinity();
												System.exit(0);
											}
										}
									}else{
										finishAffinity();
										System.exit(0);
									}
								}
							});
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,true);
				}
			});
		} catch (Exception e) {
			// This catch only covers posting the runnable; an exception inside run happens later
			// on the UI thread and is not caught here.
			showAlertBox(e.getLocalizedMessage());
		}
	}

	/**
	 * Counts only networks whose type name is WIFI or MOBILE, compared case-insensitively. For
	 * example, a connected Ethernet network alone gives false.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Can be called from any thread because the dialog is built inside runOnUiThread. The OK
	 * button only dismisses, and setCancelable(false) blocks dismissal by back press or an outside
	 * touch.
	 */
	public void showAlertBox(final String _msg) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * On OK, starts the splash screen with CLEAR_TASK and NEW_TASK, which removes every activity
	 * in the task, then finishes this one.
	 */
	public void showAlertBoxRelaunchApp(final String _msg) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

									Intent i;
									i = new Intent(commonContext,
											EbookSplashActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
											Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * On OK, deleteTable empties the local tables before the splash screen starts in a cleared
	 * task, so the next launch finds no stored user or account data.
	 */
	public void showDeregisterApp(final String _msg,final DBHandler mySQLiteAdapter) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

									deleteTable(mySQLiteAdapter);

									Intent i;
									i = new Intent(commonContext,
											EbookSplashActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
											Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Same behavior as showAlertBox; only the button label differs.
	 */
	public void showMessage(final String _msg)
	{

		try
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {

								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * On OK, dismisses the dialog and finishes this screen without setting a result.
	 */
	public void showAlertBoxClose(final String _msg) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									if(dialog!=null)
										dialog.dismiss();
									finish();
								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * On OK, returns RESULT_OK with an empty intent to the screen that started this one for a
	 * result.
	 */
	public void showPinChangeSuccess(final String _msg) {

		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							commonContext);
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage(_msg);
					builder.setCancelable(false);
					builder.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int id) {
									if(dialog!=null)
										dialog.dismiss();
									Intent intent = new Intent();
									setResult(RESULT_OK,intent);
									finish();
								}
							});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					setDialogStyle(alertDialog,true,false);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * certType 1 and 2 each choose a key store file by ApplicationReference.buildmethod; other
	 * values of either do nothing. For each case the order matters: loadKeyStore fills
	 * appKeyStore, then the raw stream is opened for ApplicationReference, then the alias's public
	 * key is read. Any failure is swallowed and leaves the earlier ApplicationReference values in
	 * place.
	 */
	public void loadCertificate(int certType){

		try{

			if(certType==1)
			{
				_retryPin = false;
				if (ApplicationReference.buildmethod==1){

					// If loadKeyStore failed, appKeyStore is an unloaded store, getCertificate
					// throws, and the catch below leaves keyStorePublic unchanged.
					loadKeyStore(R.raw.sslcbi_new, ApplicationReference.applnKeyValue);

					// get raw certificate
					ApplicationReference.applnKeyStore = getResources().openRawResource(
							R.raw.sslcbi_new);
					ApplicationReference.keyStorePublic = (RSAPublicKey)appKeyStore.getCertificate(ApplicationReference.alias).getPublicKey();

				}
				else if (ApplicationReference.buildmethod==2){

					loadKeyStore(R.raw.sslkeys_uatcan, ApplicationReference.applnKeyValue);

					// get raw certificate
					ApplicationReference.applnKeyStore = getResources().openRawResource(
							R.raw.sslkeys_uatcan);
					ApplicationReference.keyStorePublic = (RSAPublicKey)appKeyStore.getCertificate(ApplicationReference.alias).getPublicKey();
				}

			}
			else if(certType==2)
			{
				_retryPin = true;
				if (ApplicationReference.buildmethod==1){

					loadKeyStore(R.raw.sslkeys_wwwcentralbankmpassnetin, ApplicationReference.applnKeyValue);

					// get raw certificate
					ApplicationReference.applnKeyStore = getResources().openRawResource(
							R.raw.sslkeys_wwwcentralbankmpassnetin);
					ApplicationReference.keyStorePublic = (RSAPublicKey)appKeyStore.getCertificate(ApplicationReference.alias).getPublicKey();
				}
				else if (ApplicationReference.buildmethod==2){
					// With buildmethod 2, type 2 loads the same file as type 1, so only _retryPin
					// differs between the two.
					loadKeyStore(R.raw.sslkeys_uatcan, ApplicationReference.applnKeyValue);

					// get raw certificate
					ApplicationReference.applnKeyStore = getResources().openRawResource(
							R.raw.sslkeys_uatcan);
					ApplicationReference.keyStorePublic = (RSAPublicKey)appKeyStore.getCertificate(ApplicationReference.alias).getPublicKey();
				}
			}
		}catch (Exception e){

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Must come before the layout branches, since the click handlers and getIMEINumber
			// read commActivity.
			commActivity = this;

			try {
				// Language and fonts are set before setContentView so that layout inflation uses
				// the chosen locale; a failure here is skipped and the layout still loads.
				langsharedPrefs = getSharedPreferences("LANG_KEY",
						MODE_PRIVATE);
				languageKey = langsharedPrefs.getString("LANG_KEY", null);
				loadLanguageFont();

			} catch (Exception e) {

			}
//In respect of every view create if block
			if (getLocalClassName().equalsIgnoreCase("EbookSplashActivity")) {
				setContentView(R.layout.bank_splash);
			} else if (getLocalClassName().equalsIgnoreCase("EbookSilentSMS")) {
				setContentView(R.layout.ebook_silentsms);
			} else if (getLocalClassName().equalsIgnoreCase("EbookMobileActivity")) {
				setContentView(R.layout.ebook_numberdisp);
			}

			else if (getLocalClassName().equalsIgnoreCase("FAQ")) {
				setContentView(R.layout.faq);
			}

			else if (getLocalClassName().equalsIgnoreCase("EbookOtpActivity")) {
				setContentView(R.layout.ebook_otp);
			}

			else if (getLocalClassName().equalsIgnoreCase("EbookSetPasswordActivity")) {
				setContentView(R.layout.ebook_mpin);
			}

			else if (getLocalClassName().equalsIgnoreCase("EbookLoginActivity")) {
				setContentView(R.layout.ebook_login);
			}
			else if (getLocalClassName().equalsIgnoreCase("EbookHomeActivity")) {
				setContentView(R.layout.ebook_homeactivity);
			}

			else if (getLocalClassName().equalsIgnoreCase("FingerprintDisclaimer")) {
				setContentView(R.layout.fingerprint_disclaimer);
			}

			else if (getLocalClassName().equalsIgnoreCase("BioMetricSetting")) {
				setContentView(R.layout.biometric_setting);
			}

			else if (getLocalClassName().equalsIgnoreCase("EbookAccount")) {
				// Only this branch of the first chain wires the shared icons; the others set a
				// layout and nothing more.
				setContentView(R.layout.ebook_accounts);

				back = (ImageView) findViewById(R.id.back);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							if (commActivity.getLocalClassName().equalsIgnoreCase("EbookChangeMpin") ||
									commActivity.getLocalClassName().equalsIgnoreCase("EbookCreateLedger") ||
									commActivity.getLocalClassName().equalsIgnoreCase("EbookSearchFilter")) {
								Intent intent = new Intent();
								setResult(RESULT_CANCELED, intent);
								finish();
							} else if (commActivity.getLocalClassName().equalsIgnoreCase("EbookLedgerdtls")) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								finish();
							}
						}catch (Exception e){
							finish();
						}
					}
				});

				home = (ImageView) findViewById(R.id.home);
				home.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// CLEAR_TOP brings an existing home screen to the front and removes the
						// activities above it; finish also ends this one.
						Intent intent = new Intent(getApplicationContext(), EbookHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});

				logout = (ImageView) findViewById(R.id.logout);
				logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation dialog decides whether to log out or exit; see
						// logOutAlertBox.
						logOutAlertBox("Do you want to LOGOUT from Cent m-passbook");
					}

				});
			}else{

				// getLocalClassName includes any subpackage below the app package, so these two
				// names carry their "account." prefix.
				if (getLocalClassName().equalsIgnoreCase("account.ParticularAccount")) {
					setContentView(R.layout.ebook_acc_part_main);
				}else if (getLocalClassName().equalsIgnoreCase("account.AccountTran")) {
					setContentView(R.layout.ebook_acc_tran);
				}

				// These checks are separate ifs rather than else-ifs, but the names are distinct,
				// so at most one of them sets a layout.
				if (getLocalClassName().equalsIgnoreCase("EbookChangeMpin")) {
					setContentView(R.layout.ebook_changempin);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookHoliday")) {
					setContentView(R.layout.ebook_holiday);
				}
				if (getLocalClassName().equalsIgnoreCase("HolidayCalendar")) {
					setContentView(R.layout.holidaycalendar_view);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookAcStatement")) {
					setContentView(R.layout.ebook_ac_statement);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookLedger")) {
					setContentView(R.layout.ebook_ledger);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookCreateLedger")) {
					setContentView(R.layout.ebook_createledger);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookLedgerdtls")) {
					setContentView(R.layout.ebook_ledgerdtls);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookLedgerTran")) {
					setContentView(R.layout.ebook_ledgertran);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookAddNotes")) {
					setContentView(R.layout.ebook_addnotes);
				}

				if (getLocalClassName().equalsIgnoreCase("EbookSearchFilter")) {
					setContentView(R.layout.ebook_searchfilter);
				}

				if (getLocalClassName().equalsIgnoreCase("Offers")) {
					setContentView(R.layout.offers);
				}
				if (getLocalClassName().equalsIgnoreCase("OffersMain")) {
					setContentView(R.layout.offer_main);
				}
				if (getLocalClassName().equalsIgnoreCase("Feedback")) {
					setContentView(R.layout.feedback);
				}

				if (getLocalClassName().equalsIgnoreCase("AlertActivity")) {
					setContentView(R.layout.alertnotifylistlayout);
				}

				if (getLocalClassName().equalsIgnoreCase("UpadateMissingTran")) {
					setContentView(R.layout.upadate_missing_tran);
				}


				// Every name that reaches this branch runs these lookups, so its layout must
				// contain home, back and logout. If home is missing, findViewById returns null,
				// setOnClickListener throws, the outer catch swallows it, and back and logout are
				// not wired.
				home = (ImageView) findViewById(R.id.home);
				home.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), EbookHomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
				back = (ImageView) findViewById(R.id.back);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Result codes depend on the screen: EbookChangeMpin,
							// EbookCreateLedger and EbookSearchFilter return RESULT_CANCELED,
							// EbookLedgerdtls returns RESULT_OK, and any other screen just
							// finishes. If anything throws, the screen still finishes.
							if (commActivity.getLocalClassName().equalsIgnoreCase("EbookChangeMpin") ||
									commActivity.getLocalClassName().equalsIgnoreCase("EbookCreateLedger") ||
									commActivity.getLocalClassName().equalsIgnoreCase("EbookSearchFilter")) {
								Intent intent = new Intent();
								setResult(RESULT_CANCELED, intent);
								finish();
							} else if (commActivity.getLocalClassName().equalsIgnoreCase("EbookLedgerdtls")) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								finish();
							}
						} catch (Exception e) {
							finish();
						}
					}
				});

				logout = (ImageView) findViewById(R.id.logout);
				logout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logOutAlertBox("Do you want to LOGOUT from Cent m-passbook");
					}

				});
			}

		}catch (Exception e)
		{

		}
	}
	/**
	 * Falls back to "1.0.0" when the package manager cannot find this package.
	 */
	public String getAppVersion()
	{
		String	version = "1.0.0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	/** Show Progress Bar */
	public void startProgress() {

		try {
			// The dialog is built once and reused; the view, cancel rules and transparent
			// background are applied again on every call. A Dialog must be shown on the UI thread,
			// which is why submitForm posts this call.
			if (progressDialog == null) {
				progressDialog = new Dialog(commonContext);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			progressDialog.setContentView(R.layout.progress_wheel);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.show();
		} catch (Exception e) {
		}
	}



	/** Dismiss Progress Bar */
	public void stopProgress() {
		// If startProgress never ran, progressDialog is null and the exception is swallowed, so
		// calling this without a matching start is harmless.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	public String getDateTime()
	{
		// Twelve digits, two-digit year through seconds, in the default locale; proceednext sends
		// it under the key "tss".
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		final Calendar calendar = Calendar.getInstance();
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * At most one call is in flight: the flag is set before the progress wheel is posted, and only
	 * the finally blocks of proceednext or proceedShowError clear it. If ConnectedTask cannot be
	 * created or started, the exception is swallowed and no result reaches responsehandler.
	 */
	public void submitForm(String methodname) {

		if (!_isServerCalled) {
			_isServerCalled = true;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					startProgress();

				}
			});
			try {
				_calledmethodName=methodname;
				new ConnectedTask(this)
				.execute(new String[] {methodname});

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Picks one of three error results: no internet gives status E, a certificate error gives
	 * status F with ApplicationReference.certificateErrorMsg, and anything else gives status E
	 * with a generic message. Each case sets closeFlg to true.
	 */
	public void proceedShowError(String methodname)
	{
		JSONObject jobj = new JSONObject();
		try
		{
			if(ApplicationReference._internetUnavailError)
			{
				setErrorMessage("Please check your Internet.");
				jobj.put("STATUS", "E");
				jobj.put("ERROR", "Please check your Internet.");
				setCloseFlg(true);
			}
			else
			{
				if(ApplicationReference.certificateError)
				{
					setErrorMessage(ApplicationReference.certificateErrorMsg);
					jobj.put("STATUS", "F");
					jobj.put("ERROR", ApplicationReference.certificateErrorMsg);
				}
				else
				{
					setErrorMessage("Service Temporarily Unavailable,Please try after some time.");
					jobj.put("STATUS", "E");
					jobj.put("ERROR", "Service Temporarily Unavailable,Please try after some time.");
				}

				setCloseFlg(true);
			}
		}
		catch(Exception e)
		{

		}
		finally{

			// The progress wheel is closed on the UI thread and the busy flag is cleared before
			// the subclass sees the error, so responsehandler can start a new submitForm.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stopProgress();

				}
			});
			_isServerCalled = false;
			// An unset session start is set to now. Otherwise sessionTime minutes are added to the
			// stored Calendar in place: with a start of 10:00 and a sessionTime of 5, the start
			// becomes 10:05.
			if(ApplicationReference.screenloadTime==null){
				ApplicationReference.screenloadTime = Calendar.getInstance();
				responsehandler(_calledmethodName,jobj);
			}else{
				ApplicationReference.screenloadTime.add(Calendar.MINUTE,ApplicationReference.sessionTime);
				responsehandler(_calledmethodName,jobj);
			}
		}

	}
	public void proceednext(String methodname)
	{
		// Started fresh so common keys from an earlier request do not remain.
		_requestObject = new JSONObject();
		JSONObject jobj = new JSONObject();
		try
		{
			try{

				// Asks Google Play services to update the security provider before the network
				// call; a failure is ignored and the request still goes out.
				ProviderInstaller.installIfNeeded(commonContext);
			}catch(Exception e){

			}
			_requestObject.put("METHOD_NAME", methodname);
			_requestObject.put("IMEI_NO", ApplicationReference.IMEI_NO);
			_requestObject.put("BUILD_VERSION", ApplicationReference.BUILD_VERSION);
			_requestObject.put("OS", ApplicationReference.FROM_OS);

			// Request timestamp from getDateTime, for example twelve digits such as yyMMddHHmmss.
			_requestObject.put("tss",getDateTime());

			_requestObject.put("DEVICE_MAKE", Build.MANUFACTURER);
			_requestObject.put("DEVICE_MODEL", Build.MODEL);
			_requestObject.put("DEVICE_OS_VERSION", ApplicationReference.OS_VERSION);

			// Base64 SHA-1 of the app's first signing certificate, or null when it cannot be read;
			// see checkAppSignature.
			_requestObject.put("SN",checkAppSignature());
			_calledmethodName=methodname;
			// process_submit gets _requestObject after the common keys are set, so a subclass can read
			// them or overwrite them.
			JSONObject jsonobj = process_submit(methodname,_requestObject);

			PubKeyexchange keyexchange = new PubKeyexchange();
			// Fresh per request; the same uniqKey must be used to decrypt the reply's DATA, so it
			// stays local to this call.
			final String uniqKey = keyexchange.getSaltString();

			ApplicationReference.isServerAvail = true;
			ValueTransferBean vtbean = new ValueTransferBean();
			ServerCommunicator urlobj = new ServerCommunicator();

			// GETIMAGEPRE is the one method sent without encryption: each top-level field becomes
			// its own bean value, and a null value is sent as "". Every other method sends just
			// two values, DATANUM and DATA.
			if(methodname.equalsIgnoreCase("GETIMAGEPRE")){
				org.json.JSONObject json = new org.json.JSONObject(jsonobj);

				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = String.valueOf(jsonobj.get(key)!=null ? jsonobj.get(key).toString() : "");
					vtbean.set(key, value);
				}
			}else{
				// DATANUM carries uniqKey as processed by keyexchange.encryptClient, and DATA
				// carries the request JSON encrypted with uniqKey's bytes.
				String datanum = keyexchange.encryptClient(uniqKey);
				String data = PubKeyexchange.encrypt(String.valueOf(jsonobj), uniqKey.getBytes());

				vtbean.set("DATANUM", datanum);
				vtbean.set("DATA", data);
			}

			// getReturnData is read right after execute returns, so this thread waits here for the
			// exchange; null or "" means no reply and leads to the else branch at the bottom.
			urlobj.execute(vtbean);
			if (urlobj.getReturnData() != null && !urlobj.getReturnData().equalsIgnoreCase("")) {

				JSONParser parser = new JSONParser();
				JSONObject jsonrespobj = (JSONObject) parser
						.parse(urlobj.getReturnData());

				// A reply with no DATA key, or with DATA empty, ends in the else branch at the
				// bottom, which sets the error that responsehandler then gets.
				if (jsonrespobj.containsKey("DATA")
						&& !String.valueOf(jsonrespobj.get("DATA")).equalsIgnoreCase("")) {

					JSONObject jobjres;

					// For GETIMAGEPRE the reply's DATA is plain JSON; for every other method it is
					// decrypted with uniqKey before parsing. A decrypted value that is not JSON
					// throws ParseException and is caught below.
					if(methodname.equalsIgnoreCase("GETIMAGEPRE")){
						jobjres = (JSONObject) parser.parse(String.valueOf(jsonrespobj.get("DATA")));
					}else{
					jobjres = (JSONObject) parser.parse(PubKeyexchange.decrypt(uniqKey,
							String.valueOf(jsonrespobj.get("DATA"))));
					}

					// The decrypted reply is passed on as is unless one of the branches below
					// replaces it with an error object.
					setCloseFlg(false);
					jobj = jobjres;




					// An empty reply object is turned into an error. MOB_NUM_RESP gets its own
					// message; every other method gets the generic one.
					if (jobjres.size()==0) {
						if(_calledmethodName.equalsIgnoreCase("MOB_NUM_RESP")){
							setErrorMessage("Unable to fetch your Mobile Number from Network provider,Please try again.");

							jobj = new JSONObject();
							jobj.put("STATUS", "E");
							jobj.put("ERROR", "Unable to fetch your Mobile Number from Network provider,Please try again.");
							setCloseFlg(true);
						}else{
							setErrorMessage("Unable to process the request,Please try again.");

							jobj = new JSONObject();
							jobj.put("STATUS", "E");
							jobj.put("ERROR", "Unable to process the request,Please try again.");
							setCloseFlg(true);
						}
					} else {

						String statuscode;
						// STATUS wins over responseCode; with neither key the reply counts as
						// failed with "F". A non-text value here throws ClassCastException, and
						// the generic catch turns it into an E error.
						if(jobjres.containsKey("STATUS")){
							statuscode = (String)jobjres.get("STATUS");
						}else if(jobjres.containsKey("responseCode")){
							statuscode = (String)jobjres.get("responseCode");
						}else{
							statuscode = "F";
						}

						// S clears the error message, so isError returns false, and
						// responsehandler gets the server's reply unchanged.
						if (statuscode.equalsIgnoreCase("S"))
						{
							setErrorMessage("");
						}
						else if(statuscode.equalsIgnoreCase("D"))
						{
							// D replaces the reply with a STATUS D object. The server's ERROR text
							// is used when present and non-empty, otherwise this default.
							String status ="Your Device has been de-registered, Please register your user again."; //default

							if (jobjres.containsKey("ERROR") && !String.valueOf(jobjres.get("ERROR")).equalsIgnoreCase("")) {
								status = (String) jobjres.get("ERROR");
							}

							setErrorMessage(status);

							jobj = new JSONObject();
							jobj.put("STATUS", "D");
							jobj.put("ERROR",status);
							setCloseFlg(true);

						}
						else
						{
							// Any other status keeps the server's reply as jobj and leaves
							// closeFlg false; only errorMessage changes. For example
							// {"STATUS":"F","ERROR":"X"} sets errorMessage to "X", and
							// responsehandler gets that same object.
							String errmsg = "Host Failed to Respond. Please try again after some time or contact CBI Bank Support Team."; //default

							if (jobjres.containsKey("ERROR") && !String.valueOf(jobjres.get("ERROR")).equalsIgnoreCase("")) {
								errmsg = (String) jobjres.get("ERROR");
								setErrorMessage(errmsg);
							}else {
								setErrorMessage(errmsg);
							}



						}
					}

				}
				else
				{
					// Reached when the reply has no DATA key or an empty DATA.
					setErrorMessage("Unable to process the request,Please try again.");

					jobj = new JSONObject();
					jobj.put("STATUS", "E");
					jobj.put("ERROR", "Unable to process the request,Please try again.");
					setCloseFlg(true);
				}

			}
			else
			{
				// With no reply at all, the certificate error flag decides the message: a
				// certificate error asks for the latest app, otherwise MOB_NUM_RESP gets status F
				// and every other method gets status E.
				if(!ApplicationReference.certificateError){
					if(_calledmethodName.equalsIgnoreCase("MOB_NUM_RESP")){

						setErrorMessage("Unable to fetch your Mobile Number from Network provider,Please try again.");

						jobj = new JSONObject();
						jobj.put("STATUS", "F");
						jobj.put("ERROR", "Unable to fetch your Mobile Number from Network provider,Please try again.");
						setCloseFlg(true);
					}else {

						setErrorMessage("Unable to process the request,Please try again.");

						jobj = new JSONObject();
						jobj.put("STATUS", "E");
						jobj.put("ERROR", "Unable to process the request,Please try again.");
						setCloseFlg(true);
					}
				}else{
					setErrorMessage("Please download latest app from playStore");

					jobj = new JSONObject();
					jobj.put("STATUS", "F");
					jobj.put("ERROR", "Please download latest app from playStore");
					setCloseFlg(true);
				}

			}
		}
		catch(ParseException pe)
		{

			setErrorMessage("Unable to process the request,Please try again.");

			jobj = new JSONObject();
			jobj.put("STATUS", "E");
			jobj.put("ERROR", "Unable to process the request,Please try again.");
			setCloseFlg(true);
		}
		catch(Exception e)
		{

			setErrorMessage("Unable to process the request,Please try again.");

			jobj = new JSONObject();
			jobj.put("STATUS", "E");
			jobj.put("ERROR", "Unable to process the request,Please try again.");
			setCloseFlg(true);

		}
		finally
		{
			// The progress wheel is closed on the UI thread, but the flag reset and
			// responsehandler run on the thread that called proceednext, so a subclass must post
			// its own UI changes.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					stopProgress();

				}
			});
			// Cleared before responsehandler so that a handler which chains another submitForm is
			// not ignored.
			_isServerCalled = false;

			responsehandler(_calledmethodName,jobj);
		}

	}

	// This method is used to serve all the result to the classes
	public abstract void responsehandler(String method,
			JSONObject serverresponse);

	/**
	 * Receives _requestObject with the common keys already set and returns the object that is
	 * actually sent; it may add to and return the same object.
	 */
	public abstract JSONObject process_submit(String method, JSONObject outgoing);


	/**
	 * True while errorMessage holds any non-blank text, for example after a reply whose status is
	 * not S.
	 */
	public boolean isError() {
		return !isEmpty(getErrorMessage());
	}

	/**
	 * is null or its length is 0 or it is made by space
	 *
	 * <pre>
	 * isEmpty(null) = true;
	 * isEmpty(&quot;&quot;) = true;
	 * isEmpty(&quot;  &quot;) = true;
	 * isEmpty(&quot;abc&quot;) = false;
	 * </pre>
	 *
	 * @param value
	 * @return if string is null or its size is 0 or it is made by space, return
	 *         true, else return false.
	 */
	public static final boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * True when the cleaned input is at least amount. Commas, backticks, "Rs. " and spaces are
	 * removed from inputAmt only, and "" counts as 0; for example "1,500" against "1000" gives
	 * true. amount must already be a plain decimal, and a non-numeric value on either side throws
	 * NumberFormatException.
	 */
	public boolean validAmount(String inputAmt,String amount){
		if(inputAmt.equalsIgnoreCase("") || inputAmt.equalsIgnoreCase("")) inputAmt = "0";
		BigDecimal inma = new BigDecimal(inputAmt.replace(",","").replace("`","").replace("Rs. ","").replace(" ","").trim());
		BigDecimal ma = new BigDecimal(amount);
		return (inma.compareTo(ma)==-1)?false:true;
	}

	/**
	 * Strictly greater: "Rs. 2,000" against "2000" gives false, and "2,000.01" gives true. Both
	 * sides are cleaned, and "" counts as 0.
	 */
	public boolean greaterThenAmountCheck(String inputAmt,String fixAmount){
		if(inputAmt.equalsIgnoreCase("") || inputAmt.equalsIgnoreCase("")) inputAmt = "0";
		if(fixAmount.equalsIgnoreCase("") || fixAmount.equalsIgnoreCase("")) fixAmount = "0";
		BigDecimal ima = new BigDecimal(inputAmt.replace(",","").replace("`","").replace("Rs. ","").replace(" ","").trim());
		BigDecimal fixma = new BigDecimal(fixAmount.replace(",","").replace("`","").replace("Rs. ","").replace(" ","").trim());
		return (ima.compareTo(fixma)==1)?true:false;
	}

	/**
	 * Strictly less, with the same cleaning and "" as 0 on both sides: "999" against "1,000" gives
	 * true, and "1000" gives false.
	 */
	public boolean lessThenAmountCheck(String inputAmt, String fixAmount){
		if(inputAmt.equalsIgnoreCase("") || inputAmt.equalsIgnoreCase("")) inputAmt = "0";
		if(fixAmount.equalsIgnoreCase("") || fixAmount.equalsIgnoreCase("")) fixAmount = "0";
		BigDecimal ima = new BigDecimal(inputAmt.replace(",","").replace("`","").replace("Rs. ","").replace(" ","").trim());
		BigDecimal fixma = new BigDecimal(fixAmount.replace(",","").replace("`","").replace("Rs. ","").replace(" ","").trim());
		return (ima.compareTo(fixma)==-1)?true:false;
	}

	/**
	 * Blank after trimming fails first. With limitCheck, the untrimmed length must reach limit:
	 * with a limit of 10, "12345" fails as invalid. Only the first failing check shows an alert.
	 */
	public boolean validateEditText(int id,String label, Boolean limitCheck, int limit){
		CustomEditText EditTextTemp =  findViewById(id);
		if(String.valueOf(EditTextTemp.getText()).trim().isEmpty()){
			showAlertBox(label+" cannot be blank.");
			return false;}
		else if(limitCheck && String.valueOf(EditTextTemp.getText()).length()<limit){
			showAlertBox("Entered " + label + " is invalid");
			return false;}
		return true;
	}

	/**
	 * The alert drops the word "Select" from the label, so "Select Branch" gives "Invalid  Branch"
	 * with two spaces. Focus moves to the empty field.
	 */
	public boolean validateText(int id,String label){
		TextView TextViewTemp =  findViewById(id);
		if(String.valueOf(TextViewTemp.getText()).trim().isEmpty()){
			showAlertBox("Invalid "+label.replace("Select",""));
			requestFocus(TextViewTemp);
			return false;}
		return true;

	}

	/**
	 * Checks the spinner's shown text, not a selected index; "Select Account" gives "Please Select
	 * Account".
	 */
	public boolean validateSpinner(int id,String label){
		MaterialBetterSpinner Spinner =  findViewById(id);
		if(String.valueOf(Spinner.getText()).trim().isEmpty()){
			showAlertBox("Please Select "+label.replace("Select",""));
			requestFocus(Spinner);
			return false;}
		return true;
	}

	/**
	 * The soft keyboard is forced visible only when the view actually takes focus.
	 */
	public void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}


	public static synchronized String getRatingReg(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("RATE", Context.MODE_PRIVATE);
		return sharedPrefs.getString("RATE", null);
	}

	public static synchronized void setRatingReg(Context context, String reg) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("RATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor shardPrefEditor = sharedPrefs.edit();
		shardPrefEditor.putString("RATE", reg);
		shardPrefEditor.commit();
	}

	public boolean validateEmail(String email){
		if(email.isEmpty() || email.equals(null)) {
			showAlertBox("Email id cannot be blank.");
			return false;
		}
		else if(!email.matches("^(?=.{1,64}@)[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*@[^-][A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
			showAlertBox("Enter Valid Email id");
			return false;
		}
		return true;
	}

	/**
	 * For Locale.ENGLISH the decimal separator is '.', so the number filter keeps digits and dots.
	 */
	private final char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance(Locale.ENGLISH).getDecimalSeparator();
	private char mDecimalSeparator = DECIMAL_SEPARATOR;

	/**
	 * This removes every character except digits and the decimal point of the server's amounts.
	 */
	private String mNumberFilterRegex = "[^\\d\\" + DECIMAL_SEPARATOR + "]";
	/**
	 * Removes leading zeros but keeps a lone zero: "007" becomes "7", and "000" becomes "0".
	 */
	private final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";

	private boolean hasCustomDecimalSeparator = false;

	/**
	 * Splits on the decimal separator, keeps only digits and dots in the integer part, drops
	 * leading zeros, groups it with rupeeFormat, then keeps at most two fraction digits.
	 * "1234567.891" gives "12,34,567.89", "500" gives "500.00", and "12.5" stays "12.5" without
	 * padding. An integer part with no digits, as in ".5", leaves rupeeFormat an empty string,
	 * which throws.
	 */
	public String format(String input) {
		String[] sp = input.split("\\" + mDecimalSeparator, -1);
		String numStringWithoutAnyZero = sp[0].replaceAll(mNumberFilterRegex, "").replaceFirst(LEADING_ZERO_FILTER_REGEX, "");
		if (!hasCustomDecimalSeparator) numStringWithoutAnyZero = rupeeFormat(numStringWithoutAnyZero);
		String output;

		if (sp.length > 1) {
			if(sp[1].length()<3){
				output = numStringWithoutAnyZero + mDecimalSeparator + sp[1];
			}else {
				sp[1] = sp[1].substring(0, 2);
				output = numStringWithoutAnyZero + mDecimalSeparator + sp[1];
			}
		} else {
			output = numStringWithoutAnyZero + ".00";
		}
		return output;
	}

	/**
	 * Indian grouping: the last three digits stay together and groups of two go before them.
	 * Tracing "1234567": the last digit is 7, the loop walks "123456" from the right and adds a
	 * comma after every second digit, giving "12,34,56" plus "7", so "12,34,567". "1000" gives
	 * "1,000". An empty string throws at charAt.
	 */
	public static String rupeeFormat(String s) {
		s = s.replace(",","");

		char lastDigit = s.charAt(s.length() - 1);
		String result = "";
		int len = s.length() - 1;
		int nDigits = 0;

		for (int i = len - 1; i >= 0; i--) {
			result = s.charAt(i) + result;
			nDigits++;
			if (((nDigits % 2) == 0) && (i > 0)) {
				result = "," + result;
			}
		}

		return (result + lastDigit);
	}

	/**
	 * matches() requires the whole input to fit the pattern; for example "\\d{4}" accepts "1234"
	 * but not "12345".
	 */
	public boolean validateRegex(String regex, String input){
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		return (matcher.matches()) ? true : false;
	}

	/**
	 * True when inputAmt is at most basAmount: a base of 1000 accepts "999.50" and "1000" but not
	 * "1000.01". Neither value is cleaned, so commas or a currency prefix throw
	 * NumberFormatException.
	 */
	public boolean minAmount(String inputAmt, String basAmount){

		BigDecimal ba = new BigDecimal(basAmount);
		BigDecimal ia = new BigDecimal(inputAmt);
		return (ba.compareTo(ia)==-1)?false:true;
	}

	/**
	 * The first call only records the current time. Later calls add sessionTime minutes to the
	 * stored Calendar in place and compare it with now: with sessionTime 5 and a last activity at
	 * 10:00, a check at 10:04 passes and resets the start to now, while a check at 10:06 clears
	 * the session fields and returns false.
	 */
	public boolean checkAppSession(){
		Calendar c = Calendar.getInstance();
		if(ApplicationReference.screenloadTime==null){
			ApplicationReference.screenloadTime = Calendar.getInstance();
		}else{
			Calendar cal = ApplicationReference.screenloadTime;
			cal.add(Calendar.MINUTE, ApplicationReference.sessionTime);
			if(c.compareTo(cal)==1){
				ApplicationReference.sessionAval = false;
				ApplicationReference.JSESSIONID = null;
				ApplicationReference.userId = null;
				ApplicationReference.UNO = null;
				ApplicationReference.IMEI_NO = null;
				ApplicationReference.MOBILE_NUMBER  = null;
				ApplicationReference.mpin = null;
				ApplicationReference.screenloadTime = null;
				return false;
			}else{
				ApplicationReference.screenloadTime = Calendar.getInstance();
			}
		}
		return true;
	}


	/**
	 * Sets the three shared fonts that setDialogStyle uses, plus the default locale and the
	 * resource configuration. Only the null or empty case writes "en" back, so later launches take
	 * the else branch and still get English. SimpleDateFormat instances created without an
	 * explicit locale pick up the new default.
	 */
	public void loadLanguageFont(){
		Locale locale;

		if (languageKey == null || languageKey.equalsIgnoreCase("")) {

			_selectedLanguage = "English";
			//load english font
			ApplicationReference.font1 = Typeface.createFromAsset(getAssets(), "Galano Grotesque.otf");
			ApplicationReference.font2 = Typeface.createFromAsset(getAssets(), "Galano Grotesque Medium.otf");
			ApplicationReference.font3 = Typeface.createFromAsset(getAssets(), "Galano Grotesque Semi Bold.otf");

			locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, null);

			SharedPreferences.Editor shardPrefEditor = langsharedPrefs
					.edit();
			shardPrefEditor.putString("LANG_KEY", "en");
			shardPrefEditor.commit();

		} else {

			if (languageKey.equalsIgnoreCase("hi")) {
				_selectedLanguage = "हिंदी";
				//load hindi font
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
				ApplicationReference.font2 = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");
				ApplicationReference.font3 = Typeface.createFromAsset(getAssets(), "Devanagari.ttf");

				locale = new Locale("hi", "IN");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getApplicationContext().getResources().updateConfiguration(config, null);

			} else {
				//load english font
				_selectedLanguage = "English";
				ApplicationReference.font1 = Typeface.createFromAsset(getAssets(), "Galano Grotesque.otf");
				ApplicationReference.font2 = Typeface.createFromAsset(getAssets(), "Galano Grotesque Medium.otf");
				ApplicationReference.font3 = Typeface.createFromAsset(getAssets(), "Galano Grotesque Semi Bold.otf");
				locale = new Locale("en", "US");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getApplicationContext().getResources().updateConfiguration(config, null);
			}

		}

	}

	/**
	 * Accepts letters and digits in any script, whitespace and '.', up to 50 characters. Returning
	 * "" drops the whole inserted chunk, so pasting "ab#c" inserts nothing, while null keeps the
	 * input as typed.
	 */
	public void setRemarksFilter(CustomEditText editText){
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) &&
							!Character.isWhitespace(source.charAt(i)) &&
							!String.valueOf(source.charAt(i)).contains("."))
						return "";
				}
				return null;
			}
		};
		editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(50)});
	}

	/**
	 * Sends an ACTION_DOWN and then an ACTION_UP at the view's top-left corner, both stamped 100
	 * ms after downTime. It returns true whatever the view does with them.
	 */
	public boolean commonLongClickEvent(View view){
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;

		MotionEvent motionEvent = MotionEvent.obtain(
				downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
		// Dispatch touch event to view
		view.dispatchTouchEvent(motionEvent);
		motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
		view.dispatchTouchEvent(motionEvent);
		return true;
	}

	/**
	 * Unlike the device id, the slot value is stored and read without encryption; null means none
	 * has been saved.
	 */
	public static synchronized String getSlotNo(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_SLOTSL, Context.MODE_PRIVATE);
		SLOTSL = sharedPrefs.getString(PREF_SLOTSL, null);

		return SLOTSL;
	}
	public static synchronized void setSlotNo(Context context, String slotNo) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_SLOTSL, Context.MODE_PRIVATE);
		SLOTSL = slotNo;

		SharedPreferences.Editor shardPrefEditor = sharedPrefs.edit();
		shardPrefEditor.putString(PREF_SLOTSL, SLOTSL);
		shardPrefEditor.commit();
	}

	/**
	 * API levels below 17 read the System setting and later levels the Global one; a missing
	 * setting counts as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	/**
	 * Loads a BKS key store from a raw resource with the given password. appKeyStore is assigned
	 * before load, so after a failure it holds an unloaded instance. The stream is closed even
	 * when load fails, and every exception is swallowed.
	 */
	private void loadKeyStore(int sslfileName, String sslpass){

		try{
			KeyStore instance = KeyStore.getInstance("BKS");
			appKeyStore = instance;

			InputStream resourceAsStream = getResources().openRawResource(sslfileName);

			try {
				instance.load(resourceAsStream,sslpass.toCharArray());
			}finally {resourceAsStream.close();}

		}catch (Exception e){

		}

	}

	/**
	 * Reads assets/config.properties on every call and strips double quotes from the value, so
	 * "\"abc\"" becomes abc. A missing key makes getProperty return null, replace then throws, and
	 * the method returns null.
	 */
	public static String getProperty(String key,Context context) {
		try {
			Properties properties = new Properties();
			AssetManager assetManager = context.getAssets();
			InputStream inputStream = assetManager.open("config.properties");
			properties.load(inputStream);
			return properties.getProperty(key).replace("\"","");
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized String getCheckFl(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_CHECKENCY, Context.MODE_PRIVATE);
		CHECKENCY = sharedPrefs.getString(PREF_CHECKENCY, null);

		return CHECKENCY;
	}
	/**
	 * Writes preferences only; the static CHECKENCY is refreshed on the next getCheckFl call.
	 */
	public static synchronized void setCheckFl(Context context, String s) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_CHECKENCY, Context.MODE_PRIVATE);

		SharedPreferences.Editor shardPrefEditor = sharedPrefs.edit();
		shardPrefEditor.putString(PREF_CHECKENCY, s);
		shardPrefEditor.commit();
	}

	/**
	 * Returns whole days, truncated toward zero: 36 hours, or 129,600,000 ms, gives 1. An end
	 * before the start gives a negative count.
	 */
	public int dateDifference(Date startDate, Date endDate){
		long diffTime = endDate.getTime() - startDate.getTime();
		System.out.println("startDate : " + startDate);
		System.out.println("endDate : "+ endDate);
		System.out.println("different : " + diffTime);

		long diffSeconds = diffTime / 1000 % 60;
		long diffMinutes = diffTime / (60 * 1000) % 60;
		long diffHours = diffTime / (60 * 60 * 1000) % 24;
		long diffDays = diffTime / (24 * 60 * 60 * 1000);

		return Integer.parseInt(String.valueOf(diffDays));
	}

	/**
	 * Expects day-month-year with dashes and returns "Month Year". If parsing fails, the Calendar
	 * keeps the current time, so the current month and year come back.
	 */
	public String monthInWords(String date){

		String[] months = {"January", "February", "March", "April",
				"May", "June", "July", "August", "September", "October",
				"November", "December"};
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(date));
		} catch (java.text.ParseException e) {
		}
		return months[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
	}

	/**
	 * Empties eleven local tables through executeSelect. An exception stops the remaining deletes,
	 * and close still runs in the finally block.
	 */
	private void deleteTable(DBHandler mySQLiteAdapter){
		try{
			mySQLiteAdapter.openToRead();
			mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_USERS");
			mySQLiteAdapter.executeSelect("DELETE FROM CUSTOMER");
			mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT");
			mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_DTL");
			mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_TRAN");
			mySQLiteAdapter.executeSelect("DELETE FROM ACCOUNT_TRAN_NOTES");
			mySQLiteAdapter.executeSelect("DELETE FROM HOLIDAY");
			mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_UDA");
			mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_UDATRAN");
			mySQLiteAdapter.executeSelect("DELETE FROM LCODEPB_TRAN_UDANOTE");
			mySQLiteAdapter.executeSelect("DELETE FROM ACNO_SYNC_DATE");


		}catch (Exception e){

		}finally {
			mySQLiteAdapter.close();
		}

	}

	/**
	 * True when the four-character PIN is one of 30 listed patterns: the ten repeated-digit PINs
	 * and twenty runs of consecutive digits in either direction. For example "1234" and "9876"
	 * give true, while "1357" gives false.
	 */
	public boolean passwordValidation(String pin){
		if(pin.equalsIgnoreCase("0000") || pin.equalsIgnoreCase("1111") || pin.equalsIgnoreCase("2222") || pin.equalsIgnoreCase("3333")
				|| pin.equalsIgnoreCase("4444") || pin.equalsIgnoreCase("5555") || pin.equalsIgnoreCase("6666") || pin.equalsIgnoreCase("7777")
				|| pin.equalsIgnoreCase("8888") || pin.equalsIgnoreCase("9999") || pin.equalsIgnoreCase("1234") || pin.equalsIgnoreCase("6543")
				|| pin.equalsIgnoreCase("2345") || pin.equalsIgnoreCase("7654") || pin.equalsIgnoreCase("3456") || pin.equalsIgnoreCase("8765")
				|| pin.equalsIgnoreCase("4567") || pin.equalsIgnoreCase("9876") || pin.equalsIgnoreCase("5678") || pin.equalsIgnoreCase("0987")
				|| pin.equalsIgnoreCase("6789") || pin.equalsIgnoreCase("1098") || pin.equalsIgnoreCase("7890") || pin.equalsIgnoreCase("2109")
				|| pin.equalsIgnoreCase("8901") || pin.equalsIgnoreCase("3210") || pin.equalsIgnoreCase("9012") || pin.equalsIgnoreCase("4321")
				|| pin.equalsIgnoreCase("0123") || pin.equalsIgnoreCase("5432")) return true;
		return false;
	}

	/**
	 * SHA-1 gives a 20-byte digest, which Base64 DEFAULT turns into 28 characters plus a trailing
	 * newline. The method returns null if the package has no signatures or anything throws.
	 */
	public String checkAppSignature() {
		try{
			PackageInfo packageInfo = commonContext.getPackageManager().getPackageInfo(commonContext.getPackageName(), PackageManager.GET_SIGNATURES);

			if(packageInfo.signatures.length > 0)
			{
				Signature signature = packageInfo.signatures[0];

				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(signature.toByteArray());
				return android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT);
			}else{
				return null;
			}
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Hides all but the last three characters with 'X', e.g. "1234567890" gives "XXXXXXX890".
	 */
	public String maskAllButLast3(String value) {
		// Values of three characters or fewer, and null, come back unchanged; for example "123"
		// stays "123".
		if (value == null || value.length() <= 3)
			return value;
		return value.substring(0, value.length() - 3).replaceAll(".", "X") + value.substring(value.length() - 3);
	}

	/**
	 * The shield's module list ships encrypted and this build holds no key for it, so nothing is
	 * decoded: DynamicCheck then refuses to go on.
	 */
	public String decryptPayload(String payload) {
		return null;
	}

	public String genFirebasetoken(){

		// A one-element array lets the anonymous listener write a value that this method's local
		// scope can read, since a plain local would have to be effectively final.
		final String[] token = {""};

		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// A failed task leaves the token at its initial "".
						if (!task.isSuccessful()) {
							return;
						}
						token[0] = task.getResult();

					}
				});

		return token[0];
	}

}
