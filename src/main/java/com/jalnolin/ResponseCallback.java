/*
 * Single-method callback that is handed a ServerResponse.
 */
package com.jalnolin;

public interface ResponseCallback {
    void onResponse(ServerResponse response);

}
