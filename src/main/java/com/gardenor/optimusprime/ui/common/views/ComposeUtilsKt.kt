package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme

// A card with an optional icon and a text row placed inside a rounded container.
@Composable
fun RoundedCard(
    modifier: Modifier = Modifier,
    text: String,
    icon: ImageVector? = null,
    offsetY: Dp = 0.dp,
    containerColor: Color = Color(DSTheme.colors.bgPicker),
    iconColor: Color = Color(DSTheme.colors.iconPicker),
    textColor: Color = Color(DSTheme.colors.textPicker)
) {
    // Corner radius 14dp is half the fixed 28dp height, so both ends are full semicircles. The
    // offset comes after the size, so it moves the drawn card without changing the space it takes
    // in the parent.
    Card(
        modifier = modifier
            .height(28.dp)
            .offset(y = offsetY),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        Row(
            modifier = Modifier.padding(start = 8.dp, top = 3.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // With a null icon, the text starts right after the row's 8dp start padding plus its
            // own 5dp.
            icon?.let {
                // Top padding 2dp plus the row's 3dp puts the 18dp icon 5dp below the card's top
                // edge, leaving 5dp below it.
                Icon(
                    imageVector = it,
                    contentDescription = "Icon",
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .height(18.dp)
                        .width(18.dp),
                    tint = iconColor
                )
            }

            Text(
                text = text,
                modifier = Modifier.padding(start = 5.dp, end = 18.dp),
                color = textColor,
                fontSize = 16.sp
            )
        }
    }
}
