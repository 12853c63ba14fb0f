// Stand-in for Google Mobile Ads SDK (not served here): MobileAds, requests, banner AdView, listeners and errors.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    var initialized = false
    var configuration: RequestConfiguration? = null

    /**
     * The SDK reports completion later, while here the listener runs inside the call.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        initialized = true
        listener.onInitializationComplete(InitializationStatus())
    }

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        configuration = requestConfiguration
    }
}

class RequestConfiguration(val testDeviceIds: List<String>) {
    class Builder {
        private var ids: List<String> = emptyList()
        fun setTestDeviceIds(testDeviceIds: List<String>) = apply { ids = testDeviceIds }
        fun build() = RequestConfiguration(ids)
    }
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null
    var loadCount = 0

    /**
     * Counts the call and calls onAdLoaded before returning, and never fails; the SDK loads over
     * the network and reports to the listener later.
     */
    fun loadAd(adRequest: AdRequest) {
        loadCount++
        adListener?.onAdLoaded()
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
