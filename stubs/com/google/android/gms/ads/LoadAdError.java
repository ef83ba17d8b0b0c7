// Stand-in for the AdMob load error (an AdError reported when no ad could be loaded).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
