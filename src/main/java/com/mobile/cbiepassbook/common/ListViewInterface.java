package com.mobile.cbiepassbook.common;

/**
 * Interface for ListView
 */
public abstract interface ListViewInterface {
    public abstract void makeServerCall(String serviceName, String response);

}
