// Stand-in for Google Mobile Ads SDK (not served here): interstitial ads, loaded as a test ad a second later (on the
// main looper's clock, as over a network), shown invisibly; showCount counts the ads shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var shown = false

    fun show(activity: Activity) {
        shown = true
        showCount++
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        var showCount = 0

        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).postDelayed({ loadCallback.onAdLoaded(InterstitialAd()) }, 1000)
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
