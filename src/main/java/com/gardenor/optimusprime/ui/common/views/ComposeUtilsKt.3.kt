package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.rememberSwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.gardenor.optimusprime.ds.DSTheme
import kotlin.math.roundToInt

/**
 * Slide-to-unlock control: swiping the thumb to the end calls [onUnlockRequested],
 * and [isLoading] moves the thumb to the end (or back to the start).
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SlideToUnlock(
    isLoading: Boolean,
    onUnlockRequested: () -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 56.dp,
    thumbSize: Dp = 48.dp,
    hintText: String,
    displayArrowAtEndOfHint: Boolean = true,
    stretchableThumb: Boolean = true,
    icon: ImageVector = Icons.Default.ArrowForward,
    iconColor: Color = Color(DSTheme.colors.bgButtons),
    thumbColor: Color = Color(DSTheme.colors.textButtons),
    textColor: Color = Color(DSTheme.colors.textButtons),
    bgInactiveColor: Color = Color(DSTheme.colors.bgButtons),
    bgActiveColor: Color = lightenColor(Color(DSTheme.colors.bgButtons), 0.05f),
    animateBackgroundColorAndHint: Boolean = true
) {
    val haptic = LocalHapticFeedback.current
    // Read only at first composition, where it picks the starting anchor. Later changes to
    // isLoading reach the state through the LaunchedEffect below.
    val initialAnchor = if (isLoading) SlideToUnlockAnchor.End else SlideToUnlockAnchor.Start
    val state = rememberSwipeableState(initialAnchor) {
        // Returning true accepts every anchor change. The unlock callback fires only when End is
        // the confirmed target.
        if (it == SlideToUnlockAnchor.End) onUnlockRequested()
        true
    }
    // derivedStateOf keeps readers from recomposing unless the computed fraction actually changes,
    // not on every progress update.
    val fraction by remember { derivedStateOf { calculateSwipeFraction(state.progress) } }
    // Restarts whenever isLoading flips, cancelling any animation still running. On first
    // composition the target already equals the initial anchor.
    LaunchedEffect(isLoading) {
        val targetAnchor = if (isLoading) SlideToUnlockAnchor.End else SlideToUnlockAnchor.Start
        state.animateTo(targetAnchor)
    }

    // Track
    Track(
        state,
        fraction,
        !isLoading,
        modifier,
        trackHeight,
        thumbSize,
        bgInactiveColor = bgInactiveColor,
        bgActiveColor =  bgActiveColor,
        animateBackgroundColorAndHint =  animateBackgroundColorAndHint,
    ) {

        // Message
        Hint(
            hintText,
            textColor = textColor,
            fraction = fraction,
            Modifier.align(Alignment.Center).padding(PaddingValues(horizontal = thumbSize + 8.dp)),
            displayArrowAtEndOfHint,
            animateBackgroundColorAndHint,
        )

        // Emitted before Thumb so the thumb is placed on top of it.
        if (stretchableThumb) {
            StretchableThumb(
                state,
                trackHeight,
                thumbSize,
                thumbColor = thumbColor
            )
        }

        // Thumb
        Thumb(
            isLoading,
            Modifier.offset { IntOffset(state.offset.value.roundToInt(), 0) },
            thumbSize,
            icon = icon,
            iconColor = iconColor,
            thumbColor = thumbColor
        )
    }
}
