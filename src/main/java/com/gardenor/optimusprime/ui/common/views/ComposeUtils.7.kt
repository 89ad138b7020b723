package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme

// Search field drawing a rounded border, a leading icon, a hint, the text input and a clear button.
@Composable
fun BaseSearchField(
    modifier: Modifier,
    text: String,
    onValueChange: (String) -> Unit,
    onClear: () -> Unit,
    hint: String = stringResource(R.string.search),
    icon: ImageVector = Icons.Filled.Search,
    height: Dp = 40.dp,
    iconColor: Color = Color(DSTheme.colors.tintSearchfield),
    textColor: Color = Color(DSTheme.colors.textSearchfield),
    borderColor: Color = Color(DSTheme.colors.borderSearchfield),
    backgroundColor: Color = Color(DSTheme.colors.bgSearchfield)
) {
    // The caller's modifier applies to the text field, while height and colours only affect the
    // decoration Row.
    BasicTextField(
        value = text,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = LocalTextStyle.current.copy(color = textColor),
        cursorBrush = SolidColor(textColor),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .height(height)
                    .background(backgroundColor, RoundedCornerShape(6.dp))
                    .border(1.dp, borderColor, RoundedCornerShape(6.dp)),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier.padding(
                        start = 8.dp,
                        end = 4.dp
                    )
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = "",
                        modifier = Modifier.size(20.dp),
                        tint = iconColor
                    )
                }
                // weight(1f) gives the text area all width left between the icon and the clear
                // button, so the button stays pinned to the end.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // The hint shows only while the field is empty and disappears with the first
                    // typed character.
                    if (text.isEmpty()) {
                        Text(
                            text = hint,
                            modifier = Modifier.alpha(0.5f),
                            color = textColor
                        )
                    }
                    // The decoration box must call innerTextField exactly once, or the editable
                    // text is never shown; calling it after the hint places the input on top of it
                    // in the same Box.
                    innerTextField()
                }

                // The clear button exists only while there is text; it hides again once the caller
                // passes an empty string back in.
                if (text.isNotEmpty()) {
                    // The button is 20dp in size and draws a 10dp icon inside it.
                    IconButton(
                        onClick = { onClear() },
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .size(20.dp)
                            .alpha(0.5f)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "",
                            modifier = Modifier.size(10.dp)
                        )
                    }
                }
            }
        }
    )
}
