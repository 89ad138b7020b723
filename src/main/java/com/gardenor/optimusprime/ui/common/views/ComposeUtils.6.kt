package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme

// Draws a clickable rounded box with an icon and a centred single-line label, using the
// theme's picker colours as defaults.
@Composable
fun SimplePicker(
    modifier: Modifier,
    icon: ImageVector,
    text: String,
    onClick: () -> Unit,
    iconColor: Color = Color(DSTheme.colors.iconPicker),
    backgroundColor: Color = Color(DSTheme.colors.bgPicker),
    textColor: Color = Color(DSTheme.colors.textPicker),
    iconSize: DpSize = DpSize(24.dp, 24.dp),
    fontSize: TextUnit = 15.sp,
    width: Dp = 168.dp,
    height: Dp = 40.dp,
) {
    // The caller's modifier comes first, so its padding sits outside the rounded background and
    // any size it sets takes precedence over width and height here. Clickable follows the size, so
    // the whole box is the tap area.
    Row(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .width(width)
            .height(height)
            .clickable(onClick = { onClick() }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 8dp padding on both sides means the default icon takes 40dp of the 168dp row,
        // leaving 126dp for the label after its 2dp end padding.
        Icon(
            imageVector = icon,
            contentDescription = "Icon Picker",
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .size(iconSize),
            tint = iconColor,
        )

        // Long labels end in an ellipsis on one line rather than wrapping, because the row height
        // is fixed.
        Text(
            text = text, modifier = Modifier
                .padding(end = 2.dp),
            color = textColor,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
