package com.fg.womenhistory;

import com.fg.womenhistory.ktl_util.ExtensionsKt;

/**
 * Reads and writes the app's "MyPrefs" preferences through the application context, for classes
 * that hold no Context, with the Kotlin getPref and setPref extensions (a missing key reads as "0").
 */
public class PrefHelper {

    public String getPreference(String key) {
        return ExtensionsKt.getPref(AnalyticsApplication.getInstance(), key);
    }

    public void setPreference(String key, String value) {
        ExtensionsKt.setPref(AnalyticsApplication.getInstance(), key, value);
    }
}
