package com.gardenor.optimusprime.utils

import android.content.Context
import android.view.View
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

object OptimusAdsManager {
    /**
     * Loads the banner for one place of the app ("header", ...), passed to the ad server as the
     * "target" key. A banner that is not to be shown is hidden and not requested.
     */
    fun loadImpactBanner(adView: AdManagerAdView, target: String, context: Context, visible: Boolean) {
        adView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) adView.loadAd(AdManagerAdRequest.Builder().addCustomTargeting("target", target).build())
    }
}
