/*
 * Mutable holder pairing an advertisement image URL with its Bitmap; both fields stay null until
 * their setters run.
 */
package com.mobile.cbiepassbook;

import android.graphics.Bitmap;

public final class BankAdvItem {
    private String advImageURL;
    private Bitmap bitmap;


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }



    public String getAdvImageURL() {
        return advImageURL;
    }

    public void setAdvImageURL(String advImageURL) {
        this.advImageURL = advImageURL;
    }

}
