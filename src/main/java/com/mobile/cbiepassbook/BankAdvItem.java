package com.mobile.cbiepassbook;

import android.graphics.Bitmap;

/**
 * Pairs an advert image URL with its loaded bitmap; the bitmap stays null until set.
 */
public final class BankAdvItem {
    private String advImageURL;
    private Bitmap mIcon11;


    public Bitmap getmIcon11() {
        return mIcon11;
    }

    public void setmIcon11(Bitmap mIcon11) {
        this.mIcon11 = mIcon11;
    }



    public String getAdvImageURL() {
        return advImageURL;
    }

    public void setAdvImageURL(String advImageURL) {
        this.advImageURL = advImageURL;
    }

}
