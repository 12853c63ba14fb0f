// Stand-in for Google Mobile Ads SDK (not served here): rewarded ads, loaded at once as a test ad; show grants the reward
// once, after the call returns, as the ad screen would. An ad already shown fails to show again.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(val amount: Int, val type: String)

class RewardedAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var shown = false

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        if (shown) {
            Handler(Looper.getMainLooper()).post { fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError("ad already shown")) }
            return
        }
        shown = true
        Handler(Looper.getMainLooper()).post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            onUserEarnedRewardListener.onUserEarnedReward(RewardItem(1, "reward"))
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            loadCallback.onAdLoaded(RewardedAd())
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
