/*
 * Sets up the process-wide services when the app starts. MultiDex is installed in
 * attachBaseContext, before onCreate runs. onCreate then starts AppLovin and Tapjoy, applies the
 * theme, sets Glide's memory category, and brings up Firebase, Crashlytics, Analytics and
 * Firestore. The class also serves as Tapjoy's connect listener, whose two callbacks only log. A
 * static field holds the instance so other code can reach the Application object.
 */
package com.fg.womenhistory;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class AnalyticsApplication extends Application implements TJConnectListener {

    private static AnalyticsApplication instance;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyListener myListener;
    public AnalyticsApplication() {
        // The field is set when the system constructs the application, so getInstance returns null
        // only before then.
        instance = this;
    }

    /**
     * Returns the one application object of this process.
     */
    public static AnalyticsApplication getInstance() {
        return instance;
    }

   	@Override
	public void onConnectFailure() {
		// The connect outcome is only logged, so startup carries on the same way whether Tapjoy
		// connects or not.
		Log.i("onConnectFailuresd", "onConnectFailure: ");
	}

	@Override
	public void onConnectSuccess() {
		Log.i("onConnectSuccess23", "onConnectFailure: ");
	}



	// Secondary dex files are installed before onCreate, so the SDKs set up there can load.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
    public void onCreate() {
        super.onCreate();
        AppLovinSdk.initializeSdk( getApplicationContext() );
        AppLovinSdk.getInstance( getApplicationContext() ).getSettings().setVerboseLogging( true );

        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        connectFlags.put( "TJC_OPTION_ENABLE_LOGGING", "true" );
        // Passing this makes Tapjoy report the connect result to onConnectSuccess or
        // onConnectFailure.
        Tapjoy.connect(getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, this);

        setTheme(R.style.AppTheme2);

        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(this) ;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Firestore settings must be set before the instance is used for anything else, or the
        // call throws IllegalStateException. Persistence keeps a local cache on the device.
        firestore.setFirestoreSettings( new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build());

    }

    public void setListener(MyListener listener){
    }
}
