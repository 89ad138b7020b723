package com.gardenor.optimusprime.ui.common.views

import android.content.res.Resources
import android.content.res.TypedArray
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.utils.OptimusAdsManager

@Composable
fun ImpactBanner(adUnit: String, target: String, visible: Boolean = true) {
    // A blank ad unit renders nothing.
    if (adUnit.isBlank()) return

    AndroidView(
        factory = { context ->
            AdManagerAdView(context).apply {
                setAdSizes(AdSize(640, 200))
                adUnitId = adUnit
                // Sizes and the ad unit ID must be set before this load call. The factory runs
                // only once, so later changes to target or visible do not reload the banner.
                OptimusAdsManager.loadImpactBanner(this, target, context, visible)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color(DSTheme.colors.bgShowtimeSection))
    )
}

fun <T> Resources.Theme.getAttribute(attr: Int, block: (TypedArray) -> T): T {
    val array = obtainStyledAttributes(intArrayOf(attr))
    val result = block(array)
    array.recycle()
    return result
}

fun Resources.Theme.getDimensionAttribute(attr: Int, defaultValue: Float = 0f): Float {
    val array = obtainStyledAttributes(intArrayOf(attr))
    // Index 0 is the only attribute requested above.
    val dimension = array.getDimension(0, defaultValue)
    array.recycle()
    return dimension
}

@Composable
fun getActionBarSize(): Dp {
    // The zero default means a missing attribute and one set to zero both take the 56dp fallback.
    val actionBarSize =
        LocalContext.current.theme.getDimensionAttribute(com.gardenor.optimusprime.R.attr.actionBarSize)
    // Falls back to 56dp when the theme does not define an action bar size
    return if (actionBarSize != 0f) pxToDp(actionBarSize) else 56.dp
}

@Composable
fun pxToDp(px: Float) = with(LocalDensity.current) { px.toDp() }
