package com.fg.womenhistory;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's "MyPrefs" preferences through the application context, for classes
 * that hold no Context. A missing key reads as "0", like the Kotlin getPref extension.
 */
public class PrefHelper {

    private SharedPreferences prefs() {
        return AnalyticsApplication.getInstance().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    public String getPreference(String key) {
        return prefs().getString(key, "0");
    }

    public void setPreference(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
