package com.gardenor.optimusprime.ui.common.views

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.util.Linkify
import android.view.Gravity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.material.textview.MaterialTextView
import com.gardenor.optimusprime.ds.DSTheme

@Composable
fun OutlinedButtonDefault(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
    color: Color = Color(DSTheme.colors.colorAccent),
    backgroundColor: Color = Color.Transparent,
    textHorizontalPadding: Dp = 12.dp,
    textVerticalPadding: Dp = 4.dp,
    fontSize: TextUnit = 14.sp,
) {
    // Kept across recompositions and passed to the button, so its pressed state drives the
    // background swap.
    val interactionSource = remember { MutableInteractionSource() }
    val colorDarken = lightenColor(color, lightnessFactor = 0.1f)
    // While pressed, the background takes a lightened version of the border color
    val updatedBackgroundColor = if (interactionSource.collectIsPressedAsState().value) {
        colorDarken
    } else {
        backgroundColor
    }
    val padding = PaddingValues(horizontal = textHorizontalPadding, vertical = textVerticalPadding)
    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(4.dp),
        border = BorderStroke(2.dp, color),
        colors = ButtonDefaults.buttonColors(
            containerColor = updatedBackgroundColor,
            contentColor = color,
        ),
        contentPadding = padding,
        interactionSource = interactionSource,
        modifier = modifier
    ) {
        // Labels stay on one line; longer ones are cut with an ellipsis.
        Text(
            text = text,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun HtmlTextAndroidView(
    spannedText: Spanned?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit? = null,
    enableLinks: Boolean = false,
    defaultTextColor: Int = DSTheme.colors.text,
    textAlign: Int = Gravity.CENTER,
) {
    // Remembered with its settings as keys so recompositions with unchanged settings reuse the
    // same factory lambda.
    val factory = remember(enableLinks, defaultTextColor, fontSize, textAlign) {
        { context: Context ->
            MaterialTextView(context).apply {
                autoLinkMask = Linkify.WEB_URLS
                linksClickable = enableLinks
                setTextColor(defaultTextColor)
                fontSize?.value?.let {
                    // setTextSize(Float) reads the number as sp, so only the raw value is used,
                    // whatever the TextUnit type: 16.sp gives 16f.
                    setTextSize(it)
                }
                gravity = textAlign
            }
        }
    }
    AndroidView(
        factory = factory,
        modifier = modifier,
        update = { it.text = spannedText ?: "" }
    )
}

fun stringToHtml(text: String): Spanned {
    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older
    // devices fall back to the deprecated one-argument form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            text,
            Html.FROM_HTML_MODE_COMPACT
        )
    } else {
        @Suppress("DEPRECATION") Html.fromHtml(text)
    }
}
