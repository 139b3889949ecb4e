/*
 * Callback through which a received one-time code string is delivered.
 */
package com.mobile.cbiepassbook;

public interface OTPListener {
    void otpReceived(String otp);

}
