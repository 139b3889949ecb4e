/*
 * Creates and reads an RSA signing key pair kept in the Android Keystore under the alias
 * "CANPBTOUCH". createAsymmetricPair must run first; getPublicKey then returns the public key as
 * Base64 text and getPrivateKey returns a handle for signing. Every method catches all exceptions,
 * and the two getters report failure by returning null.
 */
package com.mobile.cbiepassbook.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

public final class AsymmetricHandler
{

    private Context context;
    /**
     * instantiate encryption/decryption for an entity
     *
     * @param context   the context for the entity
     */

    public AsymmetricHandler(Context context){
        this.context = context;
    }

    /**
     * Create asymmetric public and private key
     */
    public void createAsymmetricPair()
    {
            try
            {
                @SuppressLint("NewApi")
                final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");             // AndroidKeyStore provider

                // A signing-only key with SHA-256 and PKCS#1 padding; because user authentication
                // is required, the Keystore will not use the private key until the user has
                // authenticated.
                kpg.initialize(new KeyGenParameterSpec.Builder("CANPBTOUCH", KeyProperties.PURPOSE_SIGN)  // alias of the keys in the Keystore
                        .setCertificateSubject(new X500Principal("CN=CANPBTOUCH"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setCertificateSerialNumber(BigInteger.valueOf(1337))
                        .setUserAuthenticationRequired(true)
                        .build());

                // This call stores the pair in the Keystore; the returned KeyPair is not kept, and
                // failures are ignored, so callers cannot tell whether a key exists.
                kpg.generateKeyPair();
            }
            catch(Exception ex)
            {

            }
    }

    public String getPublicKey()
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded with null before its entries can be read.
            ks.load(null);

            // If no key was created, getCertificate returns null and the resulting exception makes
            // this method return null.
            PublicKey publicKey = ks.getCertificate("CANPBTOUCH").getPublicKey();
            // Base64.DEFAULT puts line breaks into the output, so the returned string contains
            // newlines.
            byte[] keyBytes = Base64.encode(publicKey.getEncoded(), Base64.DEFAULT);

            return new String(keyBytes);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public PrivateKey getPrivateKey()
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // Keystore keys have no password, so null is passed; the result is a key handle whose
            // material cannot be exported.
            return (PrivateKey)ks.getKey("CANPBTOUCH", null);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
