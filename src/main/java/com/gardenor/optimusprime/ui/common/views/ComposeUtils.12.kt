package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun Thumb(isLoading: Boolean, modifier: Modifier = Modifier, size: Dp, icon: ImageVector, iconColor: Color, bgColor: Color) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.size(size).background(bgColor, shape = CircleShape),
    ) {
        if (isLoading) {
            // A spinner replaces the icon while loading. For a 48dp thumb it is 32dp (size / 1.5)
            // and the icon is 30dp (size / 1.6).
            CircularProgressIndicator(
                modifier = Modifier.size(size / 1.5f),
                color = iconColor,
                strokeWidth = 2.dp
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = "Slide to the right",
                modifier = Modifier.size(size / 1.6f),
                tint = iconColor
            )
        }
    }
}

@Composable
private fun Hint(
    text: String,
    textColor: Color,
    swipeFraction: Float,
    modifier: Modifier = Modifier,
    displayArrowAtEndOfHint: Boolean = true,
    animateBackgroundColorAndHint: Boolean,
) {
    // Fades the hint towards a translucent colour as the thumb is swiped
    val hintTextColor by remember(swipeFraction) {
        // Keyed on swipeFraction only, so the colour is recomputed on every swipe step.
        derivedStateOf {
            if (animateBackgroundColorAndHint) {
                lerpColor(swipeFraction, textColor, textColor.copy(alpha = 0.6f))
            } else {
                textColor
            }
        }
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(start = 26.dp, end = 6.dp),
            color = hintTextColor,
            fontSize = 14.sp,
        )
        // Arrow and text share hintTextColor, so they fade together.
        if (displayArrowAtEndOfHint) {
            // The arrow has no content description because the hint text beside it already carries
            // the meaning.
            Icon(
                imageVector = Icons.Default.ArrowForward, contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = hintTextColor
            )
        }
    }
}

/**
 * Colour change finishes at 40% of the swipe: the fraction is progress / 0.4, clamped to 0..1.
 * Progress 0.2 gives a half-way mix, and anything from 0.4 up gives endColor.
 */
private fun lerpColor(progress: Float, startColor: Color, endColor: Color, endOfColorChangeFraction: Float = 0.4f): Color {
    return lerp(
        startColor,
        endColor,
        fraction = (progress / endOfColorChangeFraction).coerceIn(0f, 1f)
    )
}
