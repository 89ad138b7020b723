package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.ds.DSTheme

// The progress sweep and the badged reward composables draw their content with the theme's progress colours.
class AccountFragment : Fragment() {
    /**
     * The default 270° rotation starts the arc at the top, since 0° points right and angles grow
     * clockwise.
     */
    @Composable
    fun ProgressSweep(
        sizeReference: Float,
        sweepRotation: Float = 270f,
        maxAngle: Float = 260f,
        progress: Float = 1f,
        sweepBgColor: Color = Color(DSTheme.colors.pbBackground),
        sweepStartColor: Color = Color(DSTheme.colors.pbStart),
        sweepEndColor: Color = Color(DSTheme.colors.pbEnd),
    ) {
        // Background arc over the full angle, then the gradient arc for the current progress.
        Canvas(modifier = Modifier.fillMaxWidth()) {
            val strokeWidth = 12.dp.toPx()
            // The stroke is centred on the path, so subtracting one stroke width keeps the outer
            // edge within sizeReference: 100dp gives an 88dp diameter and a 100dp outer edge.
            val diameter = sizeReference.dp.toPx() - strokeWidth
            val topLeft = Offset(
                (size.width / 2) - diameter / 2,
                (size.height / 2) - diameter / 2
            )
            // This local `size` shadows the canvas size from here on, so `topLeft` must be
            // computed above while `size` still means the canvas bounds.
            val size = Size(diameter, diameter)
            drawArc(
                color = sweepBgColor,
                startAngle = sweepRotation,
                sweepAngle = maxAngle,
                useCenter = false,
                topLeft = topLeft,
                size = size,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )

            // Repeating the start colour at stop 1 keeps the gradient continuous where it wraps.
            // With progress 0.5 and maxAngle 260, this arc sweeps 130°.
            drawArc(
                brush = Brush.sweepGradient(
                    0f to sweepStartColor,
                    0.5f to sweepEndColor,
                    1f to sweepStartColor,
                    center = Offset(0.5f, 0.5f)
                ),
                startAngle = sweepRotation,
                sweepAngle = progress * maxAngle,
                useCenter = false,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
            )
        }
    }
    @Composable
    fun BadgedReward(
        modifier: Modifier = Modifier,
        url: String,
        background: Color = Color(DSTheme.colors.pbBadge),
    ) {
        Card(
            modifier = modifier,
            shape = CircleShape,
            backgroundColor = background,
        ) {
            badgedRewardContent(url)
        }
    }
}
