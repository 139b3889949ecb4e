/*
 * Drives the logged-in app under Robolectric through the change-MPIN screen, the biometric
 * settings screen and the fingerprint disclaimer, and checks the alerts shown and the flags and
 * PIN left in LCODEPB_USERS. Each test starts from the state LoggedIn.register leaves, after setUp
 * installs PhoneKeyStore under the provider name AndroidKeyStore so that the app's RSA key pair
 * generation and key store lookups under that name resolve to it. The helpers changeMpin and
 * enterPin fill views or the latest dialog and rely on AppRun to run pending work and to read or
 * answer the newest alert. Key pairs made during a test stay in the static PAIRS map, which the
 * fingerprint test reads to compare the stored token with the generated public key.
 */
package com.mobile.cbiepassbook;

import static com.mobile.cbiepassbook.LoggedIn.select;
import static com.mobile.cbiepassbook.LoggedIn.texts;
import static com.mobile.cbiepassbook.LoggedIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalnolin.TokenCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** MPIN change and its rules, fingerprint login on and off, the fingerprint disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class PinSettingsTest {

	@Before
	public void setUp() throws Exception {
		// Security.addProvider returns -1 and adds nothing when a provider of the same name is
		// already installed, so this only takes effect because tearDown removes the previous
		// test's instance.
		Security.addProvider(new PhoneKeyStore());
		LoggedIn.register();
	}

	@After
	public void tearDown() {
		// Removal is by the name PhoneKeyStore passes to its super constructor; removing a name
		// that is not installed does nothing.
		Security.removeProvider("AndroidKeyStore");
	}

	/**
	 * Only the first user row is read. The column holds TokenCrypto.encryptPin output, not the
	 * digits, so tests compare it with a freshly encrypted PIN.
	 */
	private static String storedPin() {
		return select("SELECT USER_MOBILE_PIN FROM LCODEPB_USERS").get(0).getAsString("USER_MOBILE_PIN");
	}

	/**
	 * SUBMIT is not pressed here: the tests read the resulting alert straight after typing, so the
	 * screen is expected to validate once all three fields are filled.
	 */
	private static Activity changeMpin(String current, String fresh, String confirm) {
		Activity screen = LoggedIn.fromHome(R.id.homeChangeMpin);
		type(screen.findViewById(R.id.CURRENT_PIN), current);
		type(screen.findViewById(R.id.NEW_PIN), fresh);
		type(screen.findViewById(R.id.CONFIRM_PIN), confirm);
		return screen;
	}

	@Test
	public void theMpinIsChanged() {
		Activity screen = changeMpin(LoggedIn.PIN, "1470", "1470");
		// The success alert is read before it is answered; the screen only finishes after its
		// positive button.
		assertEquals("mPin changed Successfully.", AppRun.dialogMessage());
		// The third argument to encryptPin is the mobile number followed by the IMEI, with the CIF
		// second; the app must build the key material the same way for this to match.
		assertEquals(TokenCrypto.encryptPin("1470", LoggedIn.CIF, LoggedIn.MOBILE + ApplicationReference.IMEI_NO), storedPin());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pinRules() {
		// Kept so the last assertion can show that none of the refused attempts below wrote a new
		// PIN.
		String before = storedPin();
		Activity screen = changeMpin("1111", "", "");
		assertEquals("Invalid Current MPIN.", AppRun.dialogMessage());
		// A wrong current MPIN also empties the current-PIN field.
		assertEquals("", texts(screen.findViewById(R.id.CURRENT_PIN)));

		changeMpin(LoggedIn.PIN, "1470", "1407");
		assertEquals("Invalid Confirm MPIN.", AppRun.dialogMessage());
		changeMpin(LoggedIn.PIN, "1234", "1234");
		assertEquals("This combination of MPIN is not permitted on account of security reasons.", AppRun.dialogMessage());
		changeMpin(LoggedIn.PIN, LoggedIn.PIN, LoggedIn.PIN);
		assertEquals("Current MPIN & New MPIN cannot be same", AppRun.dialogMessage());
		// A three-digit new PIN with an empty confirm field raises nothing on typing, so SUBMIT is
		// pressed and AppRun.idle runs its work before the message is read.
		screen = changeMpin(LoggedIn.PIN, "147", "");
		screen.findViewById(R.id.SUBMIT).performClick();
		AppRun.idle();
		assertEquals("Invalid New MPIN.", AppRun.dialogMessage());
		assertEquals(before, storedPin());
	}

	/**
	 * Fails if no dialog is showing or the latest one has no pinView, so the caller must first
	 * make the MPIN prompt appear.
	 */
	private static void enterPin(String pin) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		type(dialog.findViewById(R.id.pinView), pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	@Test
	public void fingerprintLoginIsSwitchedOnWithTheMpinAndOff() {
		Activity settings = LoggedIn.fromHome(R.id.homeBiometric);
		Switch fingerprint = settings.findViewById(R.id.biometricSwitch);
		fingerprint.setChecked(true);
		// Checking the switch opens the MPIN prompt; idle lets it show before enterPin looks for
		// it.
		AppRun.idle();
		enterPin("1111");
		assertEquals("Invalid MPIN", AppRun.dialogMessage());
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Called right after answering the refusal, so the MPIN prompt is expected to be the
		// latest dialog again.
		enterPin(LoggedIn.PIN);
		assertEquals("Biometric Login Enabled Successfully!", AppRun.dialogMessage());
		ContentValues user = select("SELECT USER_FINGER_PRINT,USER_TOKEN FROM LCODEPB_USERS").get(0);
		assertEquals("1", user.getAsString("USER_FINGER_PRINT"));
		// The pair was made by Generator for the alias CANPBTOUCH when the correct MPIN was
		// accepted.
		PublicKey key = PhoneKeyStore.PAIRS.get("CANPBTOUCH").getPublic();
		// java.util.Base64's basic encoder never adds line breaks, while the stored token may
		// contain them, so those are stripped before comparing.
		assertEquals(Base64.getEncoder().encodeToString(key.getEncoded()), user.getAsString("USER_TOKEN").replace("\n", ""));
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());

		// A fresh start reads the stored flag, so the switch comes up checked.
		settings = AppRun.start(BioMetricSetting.class, new Intent());
		fingerprint = settings.findViewById(R.id.biometricSwitch);
		assertTrue(fingerprint.isChecked());
		// Switching off asks for no MPIN: the alert appears at once, and both the column and
		// ApplicationReference.FINGER_AUTH drop.
		fingerprint.setChecked(false);
		AppRun.idle();
		assertEquals("Biometric Login Disabled Successfully!", AppRun.dialogMessage());
		assertEquals("0", select("SELECT USER_FINGER_PRINT FROM LCODEPB_USERS").get(0).getAsString("USER_FINGER_PRINT"));
		assertFalse(ApplicationReference.FINGER_AUTH);

		settings.findViewById(R.id.helpButton).performClick();
		AppRun.idle();
		assertEquals(settings.getString(R.string.helpMessage), AppRun.dialogMessage());
	}

	@Test
	public void aSixDigitPinIsSentOnce() {
		Activity settings = LoggedIn.fromHome(R.id.homeBiometric);
		((Switch) settings.findViewById(R.id.biometricSwitch)).setChecked(true);
		AppRun.idle();
		enterPin("258025");
		// getShownDialogs holds every dialog shown in this test; the MPIN prompt has no
		// android.R.id.message view, so it yields null and is filtered out.
		long refusals = ShadowDialog.getShownDialogs().stream().map(dialog -> dialog.findViewById(android.R.id.message))
				.filter(message -> message != null && ((TextView) message).getText().toString().equals("Invalid MPIN")).count();
		// A count of 1 means the six-digit entry was refused once; a second send would show a
		// second alert and make the count 2.
		assertEquals(1, refusals);
	}

	@Test
	public void cancellingThePinLeavesFingerprintLoginOff() {
		BioMetricSetting settings = AppRun.start(BioMetricSetting.class, new Intent());
		Switch fingerprint = settings.findViewById(R.id.biometricSwitch);
		fingerprint.setChecked(true);
		AppRun.idle();
		// The negative button here is the MPIN prompt's cancel: the switch goes back off, no alert
		// follows and the flag stays "0".
		AppRun.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(fingerprint.isChecked());
		assertNull(AppRun.dialogMessage());
		assertEquals("0", select("SELECT USER_FINGER_PRINT FROM LCODEPB_USERS").get(0).getAsString("USER_FINGER_PRINT"));
	}

	@Test
	public void theDisclaimerEnablesFingerprintLoginOnThePhone() {
		Activity disclaimer = LoggedIn.fromHome(R.id.homeFingerprint);
		disclaimer.findViewById(R.id.helpButton).performClick();
		AppRun.idle();
		assertEquals(disclaimer.getString(R.string.helpText), AppRun.dialogMessage());
		// The help alert is answered before the enable button is pressed.
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		disclaimer.findViewById(R.id.enableButton).performClick();
		AppRun.idle();
		// Unlike the settings switch, enabling from the disclaimer asks for no MPIN before setting
		// the column and FINGER_AUTH.
		assertEquals("Finger Print Enabled Successfully!", AppRun.dialogMessage());
		assertEquals("1", select("SELECT USER_FINGER_PRINT FROM LCODEPB_USERS").get(0).getAsString("USER_FINGER_PRINT"));
		assertTrue(ApplicationReference.FINGER_AUTH);
		AppRun.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(disclaimer.isFinishing());
	}

	/**
	 * The phone's Android Keystore, which Robolectric's device lacks: RSA key pairs generated on
	 * request and kept by alias, each public key handed out in a certificate.
	 */
	static final class PhoneKeyStore extends Provider {
		/**
		 * Shared by every Generator, every Store and the tests: generateKeyPair writes under the
		 * alias from the last initialize call, and Store reads, lists and deletes here. Entries
		 * stay until engineDeleteEntry removes them.
		 */
		static final Map<String, KeyPair> PAIRS = new HashMap<String, KeyPair>();

		PhoneKeyStore() {
			// The name is what the app's getInstance lookups and tearDown's removeProvider match.
			super("AndroidKeyStore", 1.0, "the phone's key store");
			// newInstance is overridden to hand back a Generator directly instead of the
			// reflective loading Service does from the class name; with no aliases, only the name
			// "RSA" matches.
			putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new Generator();
				}
			});
			// Same approach for the key store type AndroidKeyStore.
			putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
				@Override
				public Object newInstance(Object parameter) {
					return new Store();
				}
			});
		}

		static final class Generator extends KeyPairGeneratorSpi {
			private String alias;

			@Override
			public void initialize(int keySize, SecureRandom random) {
			}

			@Override
			public void initialize(AlgorithmParameterSpec spec, SecureRandom random) {
				// Only the alias is kept from the spec; a spec of another type throws
				// ClassCastException.
				alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
			}

			@Override
			public KeyPair generateKeyPair() {
				try {
					// Naming SunRsaSign keeps the lookup from landing on this provider's own RSA
					// generator; the key size is that provider's default.
					KeyPair pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
					PAIRS.put(alias, pair);
					return pair;
				} catch (Exception e) {
					// generateKeyPair cannot declare checked exceptions, so a missing provider or
					// algorithm is rethrown unchecked.
					throw new IllegalStateException(e);
				}
			}
		}

		static final class Store extends KeyStoreSpi {
			@Override
			public Certificate engineGetCertificate(final String alias) {
				final KeyPair pair = PAIRS.get(alias);
				// An unknown alias gives null. Otherwise the certificate is minimal: its encoding
				// is the public key's own encoding, not a full X.509 structure, and both verify
				// methods return without checking.
				return pair == null ? null : new Certificate("X.509") {
					@Override
					public byte[] getEncoded() {
						return pair.getPublic().getEncoded();
					}

					@Override
					public void verify(PublicKey key) {
					}

					@Override
					public void verify(PublicKey key, String provider) {
					}

					@Override
					public String toString() {
						return alias;
					}

					@Override
					public PublicKey getPublicKey() {
						return pair.getPublic();
					}
				};
			}

			@Override
			public Key engineGetKey(String alias, char[] password) {
				// The password is ignored; an unknown alias gives null.
				return PAIRS.containsKey(alias) ? PAIRS.get(alias).getPrivate() : null;
			}

			@Override
			public Certificate[] engineGetCertificateChain(String alias) {
				return null;
			}

			@Override
			public Date engineGetCreationDate(String alias) {
				return null;
			}

			@Override
			public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			}

			@Override
			public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			}

			@Override
			public void engineSetCertificateEntry(String alias, Certificate cert) {
			}

			@Override
			public void engineDeleteEntry(String alias) {
				// After deletion, the next generateKeyPair for that alias stores a new pair.
				PAIRS.remove(alias);
			}

			@Override
			public Enumeration<String> engineAliases() {
				return Collections.enumeration(PAIRS.keySet());
			}

			@Override
			public boolean engineContainsAlias(String alias) {
				return PAIRS.containsKey(alias);
			}

			@Override
			public int engineSize() {
				return PAIRS.size();
			}

			@Override
			public boolean engineIsKeyEntry(String alias) {
				// Every stored entry counts as a key entry, and none as a certificate entry.
				return PAIRS.containsKey(alias);
			}

			@Override
			public boolean engineIsCertificateEntry(String alias) {
				return false;
			}

			@Override
			public String engineGetCertificateAlias(Certificate cert) {
				return null;
			}

			@Override
			public void engineStore(java.io.OutputStream stream, char[] password) {
			}

			@Override
			public void engineLoad(java.io.InputStream stream, char[] password) {
			}
		}
	}
}
