// Stand-in for the Google Mobile Ads SDK's Ad Manager banner (play-services-ads-api is not served
// here): only the members this app uses. No ad is available: loadAd leaves the banner empty.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdSize

class AdManagerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String? = null
    var adSizes: List<AdSize> = emptyList()
        private set

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    fun loadAd(request: AdManagerAdRequest) {}
}

class AdManagerAdRequest private constructor(val customTargeting: Map<String, String>) {
    class Builder {
        private val targeting = mutableMapOf<String, String>()
        fun addCustomTargeting(key: String, value: String) = apply { targeting[key] = value }
        fun build() = AdManagerAdRequest(targeting.toMap())
    }
}
