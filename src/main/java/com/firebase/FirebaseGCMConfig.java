/*
 * Holds three String constants: a project id value and two key names.
 */
package com.firebase;

public interface FirebaseGCMConfig {
    String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    String MESSAGE_KEY = "message";
    String GCM_UNIQUE_ID = "GCM_UNIQUE_ID";
}
