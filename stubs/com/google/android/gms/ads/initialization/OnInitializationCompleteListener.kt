// Stand-in for Google Mobile Ads SDK (not served here): the MobileAds.initialize completion listener.
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
