package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.SwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Slide-to-unlock track with its swipeable area and a background colour
// that follows the swipe.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Track(
  swipeState: SwipeableState<SlideToUnlockAnchor>,
  swipeFraction: Float,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  trackHeight: Dp,
  thumbSize: Dp,
  velocityThreshold: Dp = SwipeableDefaults.VelocityThreshold * 10,
  bgInactiveColor: Color,
  bgActiveColor: Color,
  animateBackgroundColorAndHint: Boolean,
  content: @Composable BoxScope.() -> Unit
) {
  val density = LocalDensity.current

  // Track the full track width so that we can compute the end anchor x-offset
  val trackWidthState = remember { mutableStateOf(0) }
  // Shared by the end anchor and the horizontal padding, so the thumb stops exactly at the inner
  // padded edge.
  val thumbPaddingDp = 5.dp

  val endOfTrackPx = remember(trackWidthState.value) {
    // End anchor is width minus the thumb and both side paddings, e.g. 1000px wide at density 2
    // with a 40dp thumb gives 1000 − (10 + 40) × 2 = 900px. Before the first measure the width is
    // 0, so this is negative until onSizeChanged fires.
    trackWidthState.value - with(density) { (2 * thumbPaddingDp + thumbSize).toPx() }
  }

  // Computed thresholds used when swiping to override the default 50% rule
  val thresholds = remember(0.8f) {
    { from: SlideToUnlockAnchor, _: SlideToUnlockAnchor ->
      if (from == SlideToUnlockAnchor.Start) {
        // Leaving Start needs 80% of the distance to settle at End.
        FractionalThreshold(0.8f)
      } else {
        // Leaving End needs only 20% back to snap to Start, so both directions switch at the same
        // 80% point on the track.
        FractionalThreshold(1f - 0.8f)
      }
    }
  }

  // Compute the background color based on the swipe seekbar fraction.
  val trackBgColor = remember(swipeFraction) {
    derivedStateOf {
      // With animation off the colour stays inactive whatever the fraction.
      if (animateBackgroundColorAndHint) lerpColor(
        swipeFraction,
        bgInactiveColor,
        bgActiveColor
      ) else bgInactiveColor
    }
  }

  // Note: The swipe distance is from TrackStart to TrackEnd, where the TrackEnd
  // needs to offset for the width of the thumb and its horizontal padding.
  Box(modifier
    .onSizeChanged { trackWidthState.value = it.width }
    .height(trackHeight)
    .fillMaxWidth()
    .swipeable(
      state = swipeState,
      anchors = mapOf(
        0f to SlideToUnlockAnchor.Start,
        endOfTrackPx to SlideToUnlockAnchor.End
      ),
      orientation = Orientation.Horizontal,
      enabled = enabled,
      reverseDirection = false,
      thresholds = thresholds,
      velocityThreshold = velocityThreshold
    )
    .background(trackBgColor.value, RoundedCornerShape(50))
    // The padding leaves room for the thumb edges to display.
    .padding(PaddingValues(horizontal = thumbPaddingDp, vertical = 4.dp)),
    contentAlignment = Alignment.TopStart) {
    content()
  }
}
