/*
 * Receives the result of loading an interstitial ad and keeps it in mainMenu.interstitialAd, or
 * clears that field if loading fails. A loaded ad gets a full-screen callback: the field is set to
 * null as soon as the ad is shown, and dismissing the ad calls loadAds to fetch the next one.
 */
package com.fg.womenhistory

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback internal constructor(private val mainMenu: MainMenu) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Log.d("onAdLoaded", "Ad was loaded.")
        mainMenu.interstitialAd = interstitialAd
        mainMenu.interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("interstiti", "Ad was dismissed.")
                mainMenu.loadAds()
            }

            // A failure to show leaves the stored ad in place and does not request a new one.
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Log.d("interstiti", "Ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("interstiti", "Ad showed fullscreen content.")
                mainMenu.interstitialAd = null
            }
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d("onAdFailedToLoad", adError.message)
        mainMenu.interstitialAd = null
    }
}
