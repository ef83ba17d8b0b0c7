// Stand-in for the AdMob load error (an AdError reported when no ad could be loaded).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Code used for "no ad to show". */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
