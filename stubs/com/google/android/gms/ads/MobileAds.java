// Stand-in for the Google Mobile Ads (AdMob) SDK entry point. Nothing is initialized and no ad
// is ever served, so the calls do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }
}
