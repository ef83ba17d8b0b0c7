// Stand-in for the Google Mobile Ads (AdMob) SDK entry point. Nothing is initialized and no ad
// is ever served; the last mute and volume values are only remembered.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static boolean appMuted;
    public static float appVolume = 1f;
    public static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
