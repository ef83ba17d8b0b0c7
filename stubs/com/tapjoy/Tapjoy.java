// Stand-in for the Tapjoy SDK entry point. It never connects: connect reports a failure to the
// listener at once.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, String> flags,
            TJConnectListener listener) {
        if (listener != null) {
            listener.onConnectFailure();
        }
    }
}
