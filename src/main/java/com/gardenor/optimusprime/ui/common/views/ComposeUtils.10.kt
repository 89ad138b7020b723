package com.gardenor.optimusprime.ui.common.views

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme

/*
 * A settings row with an optional icon, a text label, and either a switch
 * or an arrow, followed by a divider.
 */
@Composable
fun SettingRow(
    modifier: Modifier = Modifier,
    imageVector: ImageVector? = null,
    @DrawableRes drawable: Int? = null,
    iconSize: Dp = 32.dp,
    text: String,
    switchValue: Boolean? = null,
    onClick: () -> Unit,
) {
    // With a switch, only the switch reacts to taps; otherwise the whole row is clickable, so a
    // single tap never fires onClick twice.
    Row(
        modifier = if (switchValue == null) {
            Modifier.clickable { onClick() }
        } else {
            Modifier
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // If both imageVector and drawable are given, imageVector wins; with neither, the row has
        // no leading icon.
        if (imageVector != null) {
            Icon(
                imageVector = imageVector,
                contentDescription = "Section Icon",
                modifier = modifier
                    .size(iconSize)
                    .padding(end = 8.dp),
                tint = Color(DSTheme.colors.colorAccentLight)
            )
        } else if (drawable != null) {
            Icon(
                painter = painterResource(id = drawable),
                contentDescription = "Section Icon",
                modifier = modifier
                    .size(iconSize)
                    .padding(end = 8.dp),
                tint = Color(DSTheme.colors.colorAccentLight)
            )
        }
        // Taking the remaining width pushes the switch or arrow to the end of the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = Color(DSTheme.colors.text),
            fontSize = 16.sp,
            textAlign = TextAlign.Start
        )
        if (switchValue != null) {
            // The new checked value is ignored, so the switch only moves once the caller passes a
            // changed switchValue.
            val onCheckedChange: (Boolean) -> Unit =
                remember(onClick) { { onClick() } }
            // Checked and unchecked use the same colours, so only the thumb position shows the
            // state.
            Switch(
                checked = switchValue,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color(DSTheme.colors.colorAccentLight),
                    checkedTrackColor = Color(DSTheme.colors.colorPrimary),
                    uncheckedThumbColor = Color(DSTheme.colors.colorAccentLight),
                    uncheckedTrackColor = Color(DSTheme.colors.colorPrimary)
                ),
            )
        } else {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowRight,
                contentDescription = "Image button",
                modifier = modifier
                    .padding(vertical = 8.dp)
                    .size(iconSize),
                tint = Color(DSTheme.colors.colorAccent),
            )
        }
    }
    // The divider is emitted after the Row, not inside it, so it sits below the row only in a
    // vertical parent.
    Divider(
        thickness = 1.dp,
        color = Color(DSTheme.colors.text)
    )
}
