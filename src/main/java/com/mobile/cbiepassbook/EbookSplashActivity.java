/*
 * Runs the launch sequence: it resets shared app state, loads fonts, plays a splash video and then
 * runs a security check before any network call. The check either goes through DynamicCheck, whose
 * onSecureProceed callback continues, or calls checkDeviceAndFetch directly. A rooted device gets
 * a closing alert. Otherwise a certificate is loaded and a GETIMAGEPRE request is sent with the
 * stored image key. responsehandler stores new promo images or retries once with a second
 * certificate. routeToNextScreen then uses the saved user row to pick the registration, login or
 * OTP screen.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnolin.AppSignatureHelper;
import com.jalnolin.RootChecker;
import com.jalnolin.shield.DynamicCheck;
import com.jalnolin.shield.SecureListner;
import com.jalnolin.shield.ShieldApplication;
import com.mobile.cbiepassbook.common.CommonActivity;
import com.mobile.cbiepassbook.common.ServerCommunicator;
import com.mobile.cbiepassbook.db.DBHandler;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EbookSplashActivity extends CommonActivity implements SecureListner {
	/**
	 * Set in onCreate from the first app signature and sent as SMS_HASH. It stays empty if
	 * anything in that lookup block throws.
	 */
	public String smsHash = "";
	public Activity activity;
	/**
	 * Static, so it keeps the first user row after routeToNextScreen returns.
	 */
	public static ContentValues userValues = new ContentValues();
	public ArrayList rows;
	public DBHandler db;

	public VideoView videoView;
	
	public Context context;


	/**
	 * Used only in onCreate, to test whether the database file already exists on disk.
	 */
	public String dbName = "L12c03D14e002_Lcode";

	/**
	 * Posts to the UI thread through runOnUiThread, so any caller can use it. The dialog can't be
	 * cancelled, so UPDATE NOW is the only way out: it opens storeURL and finishes this activity.
	 * Errors are swallowed.
	 */
	public void showUpdateDialog(final String msg){
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder popup = new AlertDialog.Builder(activity);
					popup.setTitle(getResources().getString(R.string.app_name));
					popup.setMessage(msg);
					popup.setCancelable(false);
					popup.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent openStore = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplicationReference.storeURL));
							startActivity(openStore);
							finish();
						}
					});

					final AlertDialog dialog = popup.create();
					dialog.show();
					setDialogStyle(dialog,  true, false);

				}
			});
		} catch (Exception e) {
		}
	}


	/**
	 * Reads only the first row of LCODEPB_USERS. With no row, FINGER_AUTH is false and the user
	 * goes to EbookMobileActivity. A USER_NEWOTP_FLG of null or "0" leads to login. "1" leads to
	 * the OTP screen, with USER_ID as CIF and the mobile number as MOB_NUM.
	 */
	public void routeToNextScreen(){
		int rowCount = 0;
		db.openToRead();
		rows = db.executeSelect ( "SELECT USER_NEWOTP_FLG,USER_ID,USER_MOBILE_NO,USER_IMEI_NO,USER_FINGER_PRINT FROM LCODEPB_USERS");
		// The rows are already held in the list, so the database can be closed before they are
		// read.
		db.close();

		// Clearing first means the static map can't keep an earlier user's values when the table
		// is empty.
		userValues.clear();
		rowCount = rows.size();
		int nextScreen = 0;
		if (rowCount > 0) {
			userValues = (ContentValues) rows.get(0);
			// USER_ID, USER_MOBILE_NO and USER_IMEI_NO must be non-null here, since toString() is
			// called on each. They are copied into the shared static ApplicationReference fields.
			ApplicationReference.userId = userValues.get("USER_ID").toString();
			ApplicationReference.MOBILE_NUMBER = userValues.get("USER_MOBILE_NO").toString();			
			ApplicationReference.IMEI_NO = userValues.get("USER_IMEI_NO").toString();
			// Only "1", in any case, turns fingerprint auth on. Any other value, such as "0" or
			// "2", turns it off.
			if(((ContentValues) rows.get(0)).getAsString("USER_FINGER_PRINT").equalsIgnoreCase("1")) {
				ApplicationReference.FINGER_AUTH = true;
			}else {
				ApplicationReference.FINGER_AUTH = false;
			}
			if (userValues.getAsString("USER_NEWOTP_FLG") == null || userValues.getAsString("USER_NEWOTP_FLG").equalsIgnoreCase("0")){
				nextScreen = 0;
			}else if (userValues.getAsString("USER_NEWOTP_FLG").equalsIgnoreCase("1")) {
				nextScreen = 1;
			}else {
				// any other flag value leaves the user on this screen
				nextScreen = -1;
			}
		}else{
			ApplicationReference.FINGER_AUTH = false;
			startActivity(new Intent(getApplicationContext(), EbookMobileActivity.class));
			finish();
			return;
		}
		
		// With nextScreen == -1 neither branch runs and this activity is not finished.
		if( nextScreen == 0 ){
				Intent loginScreen = new Intent(activity, EbookLoginActivity.class);
				startActivity(loginScreen);
				finish();
		}else if(nextScreen == 1){
				Intent otpScreen = new Intent(activity, EbookOtpActivity.class);
				otpScreen.putExtra("CIF", ApplicationReference.userId );
				otpScreen.putExtra("MOB_NUM", ApplicationReference.MOBILE_NUMBER);
				startActivity(otpScreen);
				finish();
		}

	}

	/**
	 * Reached either from runSecurityCheck or from the onSecureProceed callback. On a rooted
	 * device only the closing alert is shown and nothing is fetched. Otherwise certificate 1 is
	 * loaded before the IMEI is read and the request is sent.
	 */
	public final void checkDeviceAndFetch(){
		if(new RootChecker(this).isDeviceRooted()){
			showAlertBoxClose(getResources().getString(R.string.app_name)
					+ " will not run on Rooted Devices");
		}else{
			loadCertificate(1);
			ApplicationReference.IMEI_NO = getIMEINumber();
			loadAdvKey("GETIMAGEPRE");

		}
	}

	/**
	 * When shieldCheckEnabled is set, this activity is passed to DynamicCheck as both the context
	 * and the SecureListner, and the flow resumes in onSecureProceed. An exception from checklProc
	 * is swallowed, with no fallback to checkDeviceAndFetch here.
	 */
	public final void runSecurityCheck(){
		if(ApplicationReference.shieldCheckEnabled){
			ShieldApplication.setWarnRequired(true);
			DynamicCheck check = new DynamicCheck();
			try {
				check.checklProc(this, this,
						decryptPayload("TENvZEVUZUNoQE1vQkFwUF4OsKN0mKeuFGSZALQEspTdBumpvlKcYPFiqE2lAujQdXaujrPmdMGunvd02i9MDyXvo8Vx8DLQWzDIPvrqlhoBBORhUI5K1Zm+gnkBFaLaJstB1nJm/oe7iItyLdWwKSaptmekOy30riQ99u0n4N5ZP8rUdP0a89wJEmBka5rc4BUf759s9Z9Gytmx9zpMRs/cdlaUEV9jrqySjMdY9noPH8zPwIGvE81gimUKa3jNqNTBbd4kjJQqWVvlAyPcCw9RIMlettqrUiE4gJ+en0XdemNH9o3Oeu0EKdPDpo5L+25beZQewZzswVE8TwKupdf67n1oMT3wZDR2eNwyOXCi/IZNL8Meyk/bivrj6vgr31r9y8oic5gksc1Fb3qkQzsi8EA1C2pub8JCaCGVoZJ+ZaCFFQ4yOmSGPrLnkGE46it+U1Sa4iz0cA9QMQUgXzM2yiCObwt9LBq2MlAQJe5A45hk7fTiJrCvEL8hj/R9DM923s/jRWI1xWM2u1K7F/xbT2OIlTH8XxzHgJIuTxvPCM00Agj3ZM3ZFOfz5PSLsaWaW8izL3UwC8k37zL/+nDv3NstSU9n9jxzY00iB5DBd22+ceZ5+ujLxk9Kq562PtiaTAlwfTTAPaiuSbjMzNrGA5a7fSK3nqMZFKNXu6PjszrKnK8JsCDCiryZOFyinZ84qUUTuLZPEWWZ87lWy1B+5rlwQ0Sw24s+ehOpIbfSEt9NKiPQn+hn7jTyK8MEkpHCbk/sZb+zq/6oh3JsfbYjzABJFdqgoc5u4wCZUlGFJFrevmamStIqTFuZEV25ZPSV4sdk87tuxutkO4zhUbiAVdcph29jeZXY/lentTm+w1y/UzWeOeE6YgUdsLq8ETboHpxQJqUUaZZ9523wlIieuRfb+cfaCl7DGfbbrTBqmu/8cNnn/FMUT0PuyXFKiuuA3VoZSu62NJLkFfwNMyn6KakFAWjqSu9mEXRuvtcX+asQ2Fzl2ohvNTJHSvnZTJw9s7W0X6womtF2GpGIS15noa+bGbpEYcpSce8+ccAPjI+3B8ReX/1mCmlshj7USGTCycVGDIBuDVzMB1E/k1o2zU+2DabpJpHKjfVwd3tyULz4+IrDbI71FKOS8sv1mub2NJTTFCrWTIpSC7j/GeF9z76zLiqCqbqAjrF22w4XqAXlNXcUekm/sw5Y3LnIEwmU2cNulVSpFDWs1DzizClkCQOwESKOw5Cr9oqhu5EzzBeNoRG9P+5nufOKINH+sKd1TvycGatRKbBbgBWMcO2TpO5Kc5gsx8azlSoCXh9A0YX1mNzsiTcjD2qTRZDwp+p2eh8hV/FOQT7pDqawbFcgrwMEbXqYYr3tEb+IMaaY0yqxOCFzpqQNlC58QgvY3lyAYRS4pB0M5kBnAWYz7CNoeyxlMG4BevNRMA4x6RRJanMVe/SycdIWLizaW1gi8+aiYc9MoZioIQkNUmlYYNWbuAaUf1b/s3mbFLLYz5+d4XegPKpgb92ic4kdzvR1Nx29g6+u121UCVtbt7VzHQfEftTnyN2ja6f4TOBYP185Hlb/ivthH6zkns+9AuDg7AL5u2WuWej5Er9/mkcdfcKhGgW7X5CidhbgaqfUOdr0DofuxYNGeKvCfi9BZSZTlneqWrVcJgU6YGVGQqo="), getResources().getString(R.string.app_name));
			} catch (Exception t) {
			}

		}else{
			checkDeviceAndFetch();
		}
	}

	/**
	 * Handles only the GETIMAGEPRE token. The stored ADV_KEY becomes imgSlList before submitForm
	 * is called with that same token. An empty PRE_ADV table leaves imgSlList at its previous
	 * value, which starts as "".
	 */
	public void loadAdvKey(String executorToken) {
		int i = 0;
		if (executorToken.equalsIgnoreCase("GETIMAGEPRE")) {
			db.openToRead();
			rows = db.executeSelect("SELECT DISTINCT ADV_KEY FROM PRE_ADV");
			db.close();
			if(rows.size()>0){
				// i is always 0 here, so the first distinct key is used.
				imgSlList = ((ContentValues) rows.get(i)).getAsString("ADV_KEY");
				i++;
			}
			submitForm(executorToken);
		}
	}

	/**
	 * Returns false only when an exception is thrown. A missing MBPROMOIMG, an "UPTODATE" value or
	 * a replaced image set all give true. Old rows are deleted only when the array has at least
	 * one image, so an empty array keeps the current images. The database is closed in finally on
	 * every path.
	 */
	public boolean saveAdvImages(final JSONObject response) {
		try {
			db.openToRead();
			if(response.containsKey("MBPROMOIMG") && !String.valueOf(response.get("MBPROMOIMG")).equalsIgnoreCase("UPTODATE")) {

				JSONArray images = (JSONArray) response.get("MBPROMOIMG");
				if (images != null && images.size() > 0) {
					int serial;
					int index;
					int count;
					// Stored as ADV_KEY on each row, which loadAdvKey later reads back and sends
					// as IMG_SL_LIST.
					String activeImgList = String.valueOf(response.get("ACTIVE_IMG_LIST"));

					db.executeSelect("DELETE FROM PRE_ADV");
					index = 0;
					count = images.size();
					// index walks the list from 0 while serial numbers ADV_SL from 1. For example, three
					// images are stored as ADV_SL 1, 2 and 3.
					for (serial = 1; index < count; index++) {
						final JSONObject image = (JSONObject) images.get(index);
						// Each IMG_URL value is Base64-decoded and the bytes are stored in
						// ADV_IMG. ADV_URL is stored empty.
						byte[] imageBytes = Base64.decodeBase64(String.valueOf(image.get("IMG_URL")).getBytes());
						ContentValues row = new ContentValues();
						// TNAME carries the table name along with the column values passed to
						// db.insert.
						row.put("TNAME", "PRE_ADV");
						row.put("ADV_KEY", activeImgList);
						row.put("ADV_SL", (long) serial);
						row.put("ADV_IMG", imageBytes);
						row.put("ADV_URL", "");
						db.insert(row);
						serial++;
					}
				}
				return true;
			}
		}catch (Exception e){
			return false;
		} finally {
			db.close();
		}
		return true;
	}

    /**
     * The ADV_KEY of the stored images, sent to the server as IMG_SL_LIST.
     */
    public String imgSlList = "";
    /**
     * Adds the token, image key and SMS hash for GETIMAGEPRE only. Any other token gets the
     * request back unchanged.
     */
    @Override
public JSONObject process_submit(String executorToken, JSONObject request) {

	try {
		if (executorToken.equals("GETIMAGEPRE")){
			request.put("EXECUTOR_TOKEN", executorToken);
			request.put("IMG_SL_LIST", imgSlList);
			request.put("SMS_HASH", smsHash);
		}
	}catch (Exception e){}
	return request;
}

@Override
public void responsehandler(String executorToken, JSONObject response) { 

    try {
	// When a certificate error occurs and _retryPin is not set, the shared client is cleared,
	// certificate 2 is loaded and the request is resent. When _retryPin is set, the update dialog
	// is shown instead. Other errors still call routeToNextScreen, so a failed image fetch doesn't
	// block the user.
	if(executorToken.equals("GETIMAGEPRE")) {
		if (isError()) {
			if(ApplicationReference.certificateError){
				if(_retryPin){
					showUpdateDialog(getErrorMessage());
				}else {
					ServerCommunicator.client = null;
					loadCertificate(2);
					loadAdvKey("GETIMAGEPRE");
				}
			}else{
				routeToNextScreen();
			}
		}else {
			// The save result is ignored, so routing goes ahead even if saving failed.
			saveAdvImages(response);
			routeToNextScreen();
		}
	}
	}catch (Exception e){
    	
    }
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	try {
		activity = this;
		context=this;
		try {
			// The check flag is set to "1" only when the database file already exists and no flag
			// is stored. A fresh install leaves it unset.
			File dbFile = new File(getDatabasePath(dbName).getPath());
			if (dbFile.exists()) {
				if(CommonActivity.getCheckFl(context)==null) {
					CommonActivity.setCheckFl(context, "1");
				}
			}
		}catch (Exception e){

		}
		// Clears session, load-time and JSESSIONID state left from any earlier run.
		ApplicationReference.sessionAval = false;
		db = new DBHandler(context);
		ApplicationReference.screenloadTime = null;
		ApplicationReference.font1 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		ApplicationReference.font2 = Typeface.createFromAsset(getAssets(),"Roboto-Medium.ttf");
		ApplicationReference.font3 = Typeface.createFromAsset(getAssets(),"Roboto-Bold.ttf");

		ApplicationReference.JSESSIONID = "";
		try {
			ApplicationReference.BUILD_VERSION = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			ApplicationReference.OS_VERSION = "Android : " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";

			// An exception here skips the remaining steps of this block: session check and
			// messaging auto-init.
			smsHash = String.valueOf(new AppSignatureHelper(context).getAppSignatures().get(0));
			checkAppSession();
			FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		}catch (Exception e){

		}
		videoView = findViewById(R.id.videoView);
		Uri uri=Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.splashvideo);
		videoView.setVideoURI(uri);
		videoView.setZOrderOnTop(true);
		new RootChecker(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});
		// Returning true marks the error as handled. The video is hidden and launch carries on.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.stop();
				videoView.setVisibility(View.GONE);
				return true;
			}
		});
		// runSecurityCheck sits in finally, so it runs whether or not the video starts. The outer
		// catch also calls it if an earlier step throws.
		try {
			videoView.start();
		}catch (Exception e){
			videoView.setVisibility(View.GONE);
		}finally {
			runSecurityCheck();
		}

	}catch (Exception e){
        runSecurityCheck();
	}
}

	@Override
	public void onPause() {
		super.onPause();
		// The splash is finished whenever it leaves the foreground, so it is never returned to.
		finish();
	}

	/**
	 * Callback from DynamicCheck that continues the launch after the shield check.
	 */
	@Override
	public void onSecureProceed() {
		checkDeviceAndFetch();
	}
}
