package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ds.DSTheme

// Button whose background is lightened while it is pressed.
@Composable
fun DefaultButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    bgColor: Color = Color(DSTheme.colors.bgButtons),
    contentColor: Color = Color(DSTheme.colors.textButtons),
    disabledContainerColor: Color = Color(DSTheme.colors.bgButtonDisabled),
    disabledContentColor: Color = Color(DSTheme.colors.textButtonDisabled),
    buttonElevation: Dp = 1.dp,
    textHorizontalPadding: Dp = 12.dp,
    textVerticalPadding: Dp = 4.dp,
    fontSize: TextUnit = 14.sp
) {
    // The same remembered source goes to Button, so the press state read below tracks this
    // button's presses. A new source on each recomposition would drop that state and the lightened
    // color would never show.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val lightenedBgColor = bgColor.lightenColor()
    // This only changes the enabled container color. A disabled button always uses
    // disabledContainerColor.
    val pressedBgColor = if (!isPressed) bgColor else lightenedBgColor

    // This replaces Button's default content padding entirely.
    val padding = PaddingValues(horizontal = textHorizontalPadding, vertical = textVerticalPadding)
    val buttonElevations = ButtonDefaults.buttonElevation(
        defaultElevation = buttonElevation
    )
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = pressedBgColor,
        contentColor = contentColor,
        disabledContainerColor = disabledContainerColor,
        disabledContentColor = disabledContentColor
    )
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(4.dp),
        colors = buttonColors,
        elevation = buttonElevations,
        contentPadding = padding,
        interactionSource = interactionSource
    ) {
        // Long labels are cut to one line with an ellipsis, so the button height stays fixed.
        Text(
            text = text,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
