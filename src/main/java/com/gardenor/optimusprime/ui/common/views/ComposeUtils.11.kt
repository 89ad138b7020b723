package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.SwipeProgress
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Returns 0..1 measured from Start in either direction, so a swipe back from the end with fraction
 * 0.3 gives 0.7.
 */
private fun calculateSwipeFraction(progress: SwipeProgress<SlideToUnlockAnchor>): Float = when {
    // When settled, report the anchor itself rather than the fraction.
    progress.from == progress.to -> when {
        progress.from == SlideToUnlockAnchor.Start -> 0f
        else -> 1f
    }
    progress.from == SlideToUnlockAnchor.Start -> progress.fraction
    else -> 1f - progress.fraction
}

@Composable
private fun StretchableThumb(
    swipeState: SwipeableState<SlideToUnlockAnchor>,
    trackHeight: Dp,
    thumbSize: Dp,
    bgColor: Color
) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(LocalDensity.current.run { swipeState.offset.value.toDp() } + thumbSize)
            .background(bgColor, RoundedCornerShape(50))
            .padding(vertical = (trackHeight - thumbSize) / 2)
    )
}
