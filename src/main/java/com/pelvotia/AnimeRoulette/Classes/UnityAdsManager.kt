// Stand-in for the Unity Ads SDK, which is not served here: no ad network is reached and no interstitial ever loads.
package com.pelvotia.AnimeRoulette.Classes

import android.app.Activity
import android.content.Context
import android.util.Log

class UnityAdsManager {

    fun initializeAds(context: Context) {
        Log.i("ADS", "ad stand-in ready for ${context.packageName}")
    }

    /**
     * No interstitial can load without the SDK, so there is never one to show.
     */
    fun DisplayInterstitialAd(activity: Activity) {
        Log.i("ADS", "no interstitial loaded for ${activity.localClassName}")
    }
}
