/*
 * Reads the application's locales. On API 33 and above, it asks the platform LocaleManager and
 * returns an empty list if that service is unavailable. On older APIs, it parses locales held by
 * AppLocaleStore. The nested class keeps the casts to LocaleManager in one place.
 */
package com.jalnolin;

import android.app.LocaleManager;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

public abstract class LocaleManagerCompat {

    public static LocaleListWrapper getAppLocales(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            Object localeManager = getLocaleManager(context);
            if (localeManager != null) {
                return LocaleListWrapper.wrap(LocaleManagerApi.getApplicationLocales2(localeManager));
            }
            return LocaleListWrapper.empty();
        }
        return LocaleListWrapper.parse(AppLocaleStore.readLocales(context));
    }

    public static Object getLocaleManager(Context context) {
        // "locale" is the system service name for LocaleManager on API 33+.
        return context.getSystemService("locale");
    }

    public abstract static class LocaleManagerApi {

        public static LocaleList getApplicationLocales2(Object localeManager) {
            return ((LocaleManager) localeManager).getApplicationLocales();
        }

        public static LocaleList getSystemLocales2(Object localeManager) {
            return ((LocaleManager) localeManager).getSystemLocales();
        }
    }
}
