package com.gardenor.optimusprime.ui.common.views

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme
import kotlin.ranges.coerceAtMost

/**
 * Pill button with at most one icon and a single-line label. Background, icon and text colours all
 * switch on selected.
 */
@Composable
fun IconButton(
    modifier: Modifier,
    iconUrl: String? = null,
    @DrawableRes iconDrawable: Int? = null,
    iconVector: ImageVector? = null,
    text: String,
    onClick: () -> Unit,
    selected: Boolean = false,
    textSelected: Color = Color(DSTheme.colors.textSelectedFilter),
    textUnselected: Color = Color(DSTheme.colors.textUnselectedFilter),
    bgSelected: Color = Color(DSTheme.colors.bgSelectedFilter),
    bgUnselected: Color = Color(DSTheme.colors.bgUnselectedFilter),
    borderColor: Color? = null,
    iconHeight: Dp = 24.dp,
    iconWidth: Dp? = null,
    horizontalPadding: Dp = 8.dp,
    fontSize: TextUnit = 15.sp,
    height: Dp = 30.dp
) {
    // Without borderColor the border is 0 dp wide, so the colorPrimary fallback never shows.
    Row(
        modifier = modifier
            .background(
                color = if (selected) {
                    bgSelected
                } else {
                    bgUnselected
                },
                shape = RoundedCornerShape(4.dp)
            )
            .height(height)
            .border(
                width = if (borderColor != null) 1.dp else 0.dp,
                color = borderColor ?: Color(DSTheme.colors.colorPrimary),
                shape = RoundedCornerShape(4.dp)
            )
            .clickable(
                onClick = {
                    onClick()
                }
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        // Padding comes after the size, so it sits inside the fixed box. For example, iconWidth 24
        // dp with 8 dp padding on each side leaves 8 dp for the icon.
        val iconModifier = if (iconWidth != null) {
            Modifier
                .height(iconHeight)
                .width(iconWidth)
                .padding(horizontal = horizontalPadding)
        } else {
            Modifier
                .height(iconHeight)
                .padding(horizontal = horizontalPadding)
        }
        when {
            // Only one icon is drawn, picked in this order: a non-empty URL, then the drawable,
            // then the vector. An empty URL falls through to the next source.
            iconUrl.isNullOrEmpty().not() -> {
                // The icon gets the same selected or unselected colour as the label, so the two
                // stay matched.
                ImageFromUrl(
                    url = iconUrl,
                    modifier = iconModifier,
                    colorFilter = if (selected) {
                        textSelected
                    } else {
                        textUnselected
                    }
                )
            }
            iconDrawable != null -> {
                Icon(
                    painter = painterResource(id = iconDrawable),
                    contentDescription = "Button icon",
                    modifier = iconModifier,
                    tint = if (selected) {
                        textSelected
                    } else {
                        textUnselected
                    }
                )
            }
            iconVector != null -> {
                Icon(
                    imageVector = iconVector,
                    contentDescription = "Button icon",
                    modifier = iconModifier,
                    tint = if (selected) {
                        textSelected
                    } else {
                        textUnselected
                    }
                )
            }
            else -> {
            }
        }
        // An empty text draws no Text, leaving an icon-only button.
        if (text.isNotEmpty()) {
            Text(
                text = text,
                modifier = Modifier
                    .padding(horizontal = horizontalPadding),
                color = if (selected) {
                    textSelected
                } else {
                    textUnselected
                },
                textAlign = TextAlign.Center,
                maxLines = 1,
                fontSize = fontSize,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Adds the given amount to each RGB channel, capped at 1, and applies the given alpha.
fun lightenColor(color: Color, amount: Float = 0.3f, alpha: Float = 1f): Color {
    // Each channel is capped at 1, e.g. red 0.8 + 0.3 gives 1.0, while 0.2 gives 0.5. The input
    // color's alpha is discarded, not combined.
    return Color(
        red = (color.red + amount).coerceAtMost(1f),
        green = (color.green + amount).coerceAtMost(1f),
        blue = (color.blue + amount).coerceAtMost(1f),
        alpha = alpha
    )
}
