/*
 * Reusable Compose pieces for the app's screens: buttons, text and search fields, pickers,
 * settings and radio rows, cards, a lazy-list grid helper, a slide-to-unlock control, and
 * AndroidView bridges for HTML text and ad banners. Most composables take their default colours
 * from DSTheme.colors, wrapping the integer colours in Color, so callers pass only the values that
 * differ. lightenColor derives the pressed or active shades used by DefaultButton,
 * OutlinedButtonDefault and the slide control. The slide-to-unlock parts share one SwipeableState:
 * SlideToUnlock owns it and turns its progress into a 0..1 fraction that drives Track's background
 * and Hint's colour, while Track measures its own width to place the end anchor and the thumbs
 * read the state's pixel offset.
 */
@file:OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)

package com.gardenor.optimusprime.ui.common.views

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.util.Linkify
import android.util.Log
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.SwipeProgress
import androidx.compose.material.SwipeableDefaults
import androidx.compose.material.SwipeableState
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LiveData
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.utils.OptimusAdsManager
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.material.textview.MaterialTextView
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost
import net.glxn.qrgen.android.QRCode

// Loads a picture from a URL with Glide, showing the placeholder while loading and the
// error drawable on failure; an optional color tints the image.
@Composable
fun ImageFromUrl(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
    color: Color? = null,
    @DrawableRes placeHolder: Int = R.drawable.placeholder_poster,
    @DrawableRes errorIcon: Int = R.drawable.placeholder_poster,
) {
    // Keyed on the two drawables, so the same transform lambda is reused across recompositions
    // unless a placeholder or error resource changes; DownsampleStrategy.NONE tells Glide to keep
    // the decoded image at its source size instead of scaling it down to the view.
    val requestBuilderTransform = remember(placeHolder, errorIcon) {
        { builder: RequestBuilder<Drawable> ->
            builder
                .downsample(DownsampleStrategy.NONE)
                .placeholder(placeHolder)
                .error(errorIcon)
        }
    }
    // The content description is a fixed "Image". colorFilter is null when no colour is given, so
    // the picture keeps its own colours; otherwise every opaque pixel is tinted with that single
    // colour.
    GlideImage(
        url,
        "Image",
        requestBuilderTransform = requestBuilderTransform,
        modifier = modifier,
        alignment = alignment,
        contentScale = contentScale,
        colorFilter = color?.let { ColorFilter.tint(it) },
    )
}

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
    // The same interaction source is handed to Button below, so isPressed follows that button's
    // own press state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Uses the default amount of 0.3 and resets alpha to 1. For example, a bgColor of (0.2, 0.4,
    // 0.8) becomes (0.5, 0.7, 1.0) when pressed, and a translucent bgColor turns opaque.
    val lightenedBgColor = lightenColor(bgColor)
    val pressedBgColor = if (!isPressed) bgColor else lightenedBgColor

    val padding = PaddingValues(horizontal = textHorizontalPadding, vertical = textVerticalPadding)
    // Only the resting elevation is set; pressed, focused and disabled elevations keep the library
    // defaults.
    val buttonElevations = ButtonDefaults.buttonElevation(
        defaultElevation = buttonElevation
    )
    // The pressed swap reaches only containerColor; when enabled is false the disabled colours are
    // used instead, whatever the press state.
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
        // Long labels stay on one line and end in an ellipsis rather than making the button
        // taller.
        Text(
            text = text,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Outlined button with a 2dp border in color, text in the same color, and a transparent background
 * by default that turns into a lightened copy of color while pressed.
 */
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
    val interactionSource = remember { MutableInteractionSource() }
    // A smaller step than DefaultButton's: with amount 0.1, a color of (0.9, 0.5, 0.0) gives (1.0,
    // 0.6, 0.1), with alpha forced to 1.
    val colorLightened = lightenColor(color, 0.1f)
    // While pressed, the background takes a lightened version of the border color
    val updatedBackgroundColor = if (interactionSource.collectIsPressedAsState().value) {
        colorLightened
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

/**
 * Shows already parsed HTML (for example from stringToHtml) in a MaterialTextView hosted through
 * AndroidView, because Compose Text does not render Spanned styling.
 */
@Composable
fun HtmlTextAndroidView(
    spannedText: Spanned?,
    modifier: Modifier = Modifier,
    fontSize: TextUnit? = null,
    enableLinks: Boolean = false,
    defaultTextColor: Int = DSTheme.colors.text,
    textAlign: Int = Gravity.CENTER,
) {
    // The factory lambda is remembered against every value it captures, so it is rebuilt only when
    // one of them changes.
    val factory = remember(enableLinks, defaultTextColor, fontSize, textAlign) {
        { context: Context ->
            MaterialTextView(context).apply {
                // WEB_URLS makes the TextView turn web addresses in the text into link spans when
                // the text is set; linksClickable then decides whether those links respond to
                // taps.
                autoLinkMask = Linkify.WEB_URLS
                linksClickable = enableLinks
                setTextColor(defaultTextColor)
                // A null fontSize keeps the view's default size. Otherwise the raw number of the
                // TextUnit goes to setTextSize(float), which reads it as sp, so 14.sp gives 14sp.
                fontSize?.value?.let {
                    setTextSize(it)
                }
                // textAlign is an android.view.Gravity value such as Gravity.CENTER, not a Compose
                // TextAlign.
                gravity = textAlign
            }
        }
    }
    // update runs after the view is created and again when spannedText changes; a null spannedText
    // shows an empty view.
    AndroidView(
        factory = factory,
        modifier = modifier,
        update = { it.text = spannedText ?: "" }
    )
}

/**
 * Parses an HTML string into styled Spanned text. On API 24 and later FROM_HTML_MODE_COMPACT is
 * used, which separates block elements with single line breaks; older devices use the deprecated
 * one-argument overload.
 */
fun stringToHtml(text: String): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            text,
            Html.FROM_HTML_MODE_COMPACT
        )
    } else {
        @Suppress("DEPRECATION") Html.fromHtml(text)
    }
}

/**
 * Draws nothing when adUnit is empty or only whitespace.
 */
@Composable
fun ImpactBanner(adUnit: String, target: String, visible: Boolean = true) {
    if (adUnit.isBlank()) return

    // The factory runs once when the view is first created, so the ad unit, target and visible
    // flag in force at that time are the ones the banner is set up with.
    AndroidView(
        factory = { context ->
            AdManagerAdView(context).apply {
                // AdSize takes its width and height in dp, so the banner asks for a 640 by 200 dp
                // slot.
                setAdSizes(AdSize(640, 200))
                adUnitId = adUnit
                // Loading is handed to OptimusAdsManager together with the target and visibility
                // flag; this composable does no ad loading of its own.
                OptimusAdsManager.loadImpactBanner(this, target, context, visible)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color(DSTheme.colors.bgShowtimeSection))
    )
}

/**
 * Resolves a single theme attribute into a TypedArray, passes it to block and recycles the array
 * after block returns, so block must not keep the array or read it later.
 */
fun <T> Resources.Theme.getAttribute(attr: Int, block: (TypedArray) -> T): T {
    val array = obtainStyledAttributes(intArrayOf(attr))
    val result = block(array)
    array.recycle()
    return result
}

/**
 * The array holds only the one requested attribute, hence index 0. The result is in pixels, and
 * defaultValue (0 unless given) is returned when the theme does not resolve the attribute.
 */
fun Resources.Theme.getDimensionAttribute(attr: Int, defaultValue: Float = 0f): Float {
    val array = obtainStyledAttributes(intArrayOf(attr))
    val dimension = array.getDimension(0, defaultValue)
    array.recycle()
    return dimension
}

@Composable
fun getActionBarSize(): Dp {
    // The theme reports the size in pixels, so a non-zero value goes through pxToDp before it is
    // returned.
    val actionBarSize =
        LocalContext.current.theme.getDimensionAttribute(com.gardenor.optimusprime.R.attr.actionBarSize)
    // Falls back to 56dp when the theme does not define an action bar size
    return if (actionBarSize != 0f) pxToDp(actionBarSize) else 56.dp
}

/**
 * Converts pixels to dp with the current screen density, e.g. 168px at density 3 gives 56dp.
 */
@Composable
fun pxToDp(px: Float) = with(LocalDensity.current) { px.toDp() }

// The BaseInputText composable, a text field whose colours, labels, icons
// and password toggle can all be configured.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BaseInputText(
    modifier: Modifier = Modifier,
    label: String = "",
    hint: String = "",
    text: String = "",
    supportingText: String? = null,
    icon: ImageVector? = null,
    isError: Boolean? = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    hasHidePasswordButton: Boolean = keyboardType == KeyboardType.Password,
    showPassword: Boolean = false,
    onShowPasswordButtonClick: (Boolean) -> Unit = {},
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true,
    containerColor: Color = Color(DSTheme.colors.bgEditText),
    textColor: Color = Color(DSTheme.colors.text),
    cursorColor: Color = Color(DSTheme.colors.colorAccent),
    focusedIndicatorColor: Color = Color(DSTheme.colors.colorAccent),
    unfocusedIndicatorColor: Color = Color(DSTheme.colors.bgEditText),
    focusedLabelColor: Color = Color(DSTheme.colors.colorAccentText),
    unfocusedLabelColor: Color = Color(DSTheme.colors.textSearchfield),
    handleColor: Color = Color(DSTheme.colors.colorAccentText),
    backgroundSelectionColor: Color = colorResource(R.color.transparent),
    iconColor: Color = Color(DSTheme.colors.colorAccentText)
) {
    // The selection colours are provided only to the TextField inside this block, so other text
    // fields keep theirs.
    CompositionLocalProvider(
        LocalTextSelectionColors provides TextSelectionColors(
            // Text selection handle color
            handleColor = handleColor,
            // Background of selected text
            backgroundColor = backgroundSelectionColor
        )
    ) {
        // Supporting text is red in both focus states, so the error message from
        // BaseInputTextSupporting always shows in red; the remaining error-state colours keep the
        // library defaults.
        val inputColors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = containerColor,
            unfocusedContainerColor = containerColor,
            cursorColor = cursorColor,
            focusedIndicatorColor = focusedIndicatorColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            focusedLabelColor = focusedLabelColor,
            unfocusedLabelColor = unfocusedLabelColor,
            focusedSupportingTextColor = Color.Red,
            unfocusedSupportingTextColor = Color.Red
        )
        // fillMaxWidth is appended after the caller's modifier, so the field takes the full width
        // it is given.
        TextField(
            value = text,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth(),
            readOnly = false,
            label = { BaseInputTextLabel(label, textColor) },
            placeholder = { BaseInputTextHint(hint) },
            leadingIcon = { BaseInputTextIcon(icon, iconColor) },
            trailingIcon = {
                BaseInputTextTrailing(
                    hasHidePasswordButton,
                    onShowPasswordButtonClick,
                    showPassword,
                    iconColor
                )
            },
            prefix = null,
            suffix = null,
            supportingText = { BaseInputTextSupporting(isError, supportingText) },
            isError = isError ?: false,
            visualTransformation = if (!hasHidePasswordButton || showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType,
            ),
            singleLine = singleLine,
            minLines = 1,
            colors = inputColors,
        )
    }
}

/**
 * Draws the supporting text only for an explicit error (isError == true) with a non-empty message;
 * a null isError is treated like no error here and in the isError argument above.
 */
@Composable
private fun BaseInputTextSupporting(
    isError: Boolean?,
    supportingText: String?,
) {
    if (isError == true && !supportingText.isNullOrEmpty()) Text(supportingText)
}

/**
 * Overload used by the trailingIcon slot: it shows the toggle only when hasHidePasswordButton is
 * set and otherwise leaves the slot empty. The call inside resolves to the three-argument overload
 * below by its parameter list.
 */
@Composable
private fun BaseInputTextTrailing(
    hasHidePasswordButton: Boolean,
    onShowPasswordButtonClick: (Boolean) -> Unit,
    showPassword: Boolean,
    iconColor: Color = Color(DSTheme.colors.colorAccentText)
) {
    if (hasHidePasswordButton)
        BaseInputTextTrailing(
            onShowPasswordButtonClick,
            showPassword,
            iconColor
        )
}

/**
 * Without an icon the leading slot stays empty; the icon carries no content description.
 */
@Composable
private fun BaseInputTextIcon(
    icon: ImageVector?,
    tint: Color = Color(DSTheme.colors.colorAccentText)
) {
    if (icon != null) Icon(
        icon, null, tint = tint
    )
}

/**
 * A blank hint leaves the placeholder slot empty.
 */
@Composable
private fun BaseInputTextHint(
    hint: String
) {
    if (hint.isNotBlank()) Text(hint)
}

/**
 * The explicit colour means the label is drawn in textColor in both focused and unfocused states.
 */
@Composable
private fun BaseInputTextLabel(
    label: String,
    textColor: Color = Color(DSTheme.colors.text)
) {
    if (label.isNotBlank()) Text(label, color = textColor)
}

/**
 * The callback receives the negated current state. Nothing here stores it, so the caller must keep
 * the value and pass it back as showPassword for the icon and masking to change. An open eye is
 * shown while the password is visible and a crossed eye while it is hidden.
 */
@Composable
private fun BaseInputTextTrailing(
    onShowPwdClick: (Boolean) -> Unit,
    showPwd: Boolean,
    tint: Color = Color(DSTheme.colors.colorAccentText)
) {
    IconButton(onClick = {
        onShowPwdClick(!showPwd)
    }) {
        Icon(
            if (showPwd) painterResource(R.drawable.ic_eye)
            else painterResource(R.drawable.ic_eye_crossed),
            contentDescription = "Toggle password",
            tint = tint
        )
    }
}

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
    // The caller's modifier comes first, followed by the rounded background, the fixed width and
    // height (168 by 40 dp by default) and the click handler, so the whole box responds to taps.
    Row(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .width(width)
            .height(height)
            .clickable(onClick = { onClick() }),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 8dp on each side keeps the icon clear of the box edge and of the label.
        Icon(
            imageVector = icon,
            contentDescription = "Icon Picker",
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .size(iconSize),
            tint = iconColor,
        )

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
    // A bare BasicTextField whose decorationBox draws the rounded border, the leading icon, the
    // hint and the clear button. innerTextField is the editable text itself and is placed once in
    // the weighted middle box.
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
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // The hint sits under the editable text in the same Box and appears at half
                    // alpha only while the text is empty, so it vanishes with the first typed
                    // character.
                    if (text.isEmpty()) {
                        Text(
                            text = hint,
                            modifier = Modifier.alpha(0.5f),
                            color = textColor
                        )
                    }
                    innerTextField()
                }

                // The clear button exists only while there is text. It calls onClear, and the
                // parent has to reset text, since this composable holds no state of its own.
                if (text.isNotEmpty()) {
                    IconButton(
                        onClick = { onClear() },
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .size(20.dp)
                            .alpha(0.5f)
                    ) {
                        // The 10dp close icon sits inside the 20dp tappable button.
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

/**
 * Filter-style button: selected picks both the background and the text/icon colour. The icon
 * source is chosen in order: a non-empty iconUrl first, then iconDrawable, then iconVector. With
 * none of them only the text is shown, and with empty text only the icon.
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
        // The horizontal padding sits inside the optional fixed width, so the icon gets the width
        // minus twice the padding, e.g. 40dp with 8dp padding leaves 24dp.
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
            // Remote icons are loaded through ImageFromUrl and tinted with the same colour as the
            // label, so they follow the selected state too.
            iconUrl.isNullOrEmpty().not() -> {
                ImageFromUrl(
                    url = iconUrl,
                    modifier = iconModifier,
                    color = if (selected) {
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
        // An empty text leaves the button with only the icon.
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
    // Each channel is clamped at 1 and alpha is replaced rather than kept. With the default 0.3,
    // (0.8, 0.5, 0.1) becomes (1.0, 0.8, 0.4), and white stays white.
    return Color(
        red = (color.red + amount).coerceAtMost(1f),
        green = (color.green + amount).coerceAtMost(1f),
        blue = (color.blue + amount).coerceAtMost(1f),
        alpha = alpha
    )
}

/**
 * Encodes the string as a QR code into a 700 by 700 pixel bitmap and shows it; a null string draws
 * nothing.
 */
@Composable
fun BarOrQRCodeImage(modifier: Modifier = Modifier, barOrQrcode: String? = null) {
    if (barOrQrcode != null) {
        val barOrQrcodeBitmap = QRCode.from(barOrQrcode).withSize(700, 700).bitmap()
        // If the library returns no bitmap, nothing is drawn.
        barOrQrcodeBitmap?.let {
            Image(
                bitmap = barOrQrcodeBitmap.asImageBitmap(),
                contentDescription = "QR or Barre code",
                modifier = modifier
            )
        }
    }
}

/**
 * Returns a new ARGB_8888 bitmap of the source's size. The source is drawn once normally and then
 * again with DST_IN, which multiplies what is already there by the source alpha. A pixel at alpha
 * 0.5 therefore ends at 0.25, while fully opaque and fully transparent pixels stay the same.
 */
fun colorBackAndWhiteColor(source: Bitmap, black: Color, white: Color): Bitmap {
    val imgColored = Bitmap.createBitmap(
        source.width,
        source.height,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(imgColored)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    canvas.drawBitmap(source, 0f, 0f, null)
    canvas.drawBitmap(source, 0f, 0f, paint)
    paint.xfermode = null
    return imgColored
}

// Lays the items out in rows of columnCount cells; the last row is padded with spacers.
fun <T> LazyListScope.gridItems(
    data: List<T>,
    columnCount: Int,
    modifier: Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    itemContent: @Composable BoxScope.(item: T) -> Unit
) {
    // Rounds up the number of rows. For 7 items in 3 columns, 1 + 6 / 3 gives 3 rows. The
    // empty-list check matters because (0 - 1) / 3 is 0 in integer division, which would give one
    // empty row. columnCount must be positive; zero causes a division by zero.
    val rowCount = if (data.isEmpty()) 0 else 1 + (data.size - 1) / columnCount
    // Rows are keyed by their index, so keys follow row positions, not particular items.
    items(rowCount, key = { it }) { rowIndex ->
        Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.Top
        ) {
            for (columnIndex in 0 until columnCount) {
                // With 3 columns, row 2, column 1 maps to index 7; for a 7-item list that is past
                // the end, so that cell becomes a Spacer.
                val itemIndex = rowIndex * columnCount + columnIndex
                if (itemIndex < data.size) {
                    // Equal weights split the row width evenly among the cells, and
                    // propagateMinConstraints passes the cell's minimum size to the content so it
                    // fills the cell.
                    Box(Modifier.weight(1f, fill = true), propagateMinConstraints = true) {
                        itemContent(data[itemIndex])
                    }
                } else {
                    // The spacer takes the same weight as a real cell, so items in a short last
                    // row keep the width and alignment of the rows above.
                    Spacer(Modifier.weight(1f, fill = true))
                }
            }
        }
    }
}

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
    // The row is clickable only when there is no switch; with a switch, taps go through the
    // Switch. The row itself does not use the caller's modifier, which is applied to the icons
    // instead.
    Row(
        modifier = if (switchValue == null) {
            Modifier.clickable { onClick() }
        } else {
            Modifier
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A vector icon wins over a drawable when both are given; with neither, the label starts
        // at the row's edge.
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
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = Color(DSTheme.colors.text),
            fontSize = 16.sp,
            textAlign = TextAlign.Start
        )
        // The new checked value is ignored and only onClick is called, so the caller flips its own
        // state and passes the new switchValue back. The wrapper is remembered per onClick.
        if (switchValue != null) {
            val onCheckedChange: (Boolean) -> Unit =
                remember(onClick) { { onClick() } }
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
            // The arrow also carries the caller's modifier, so any size or padding set there
            // applies to both icons.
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
    // The divider is emitted after the Row rather than inside it, so it ends up below the row only
    // when the caller places SettingRow in a vertical layout.
    Divider(
        thickness = 1.dp,
        color = Color(DSTheme.colors.text)
    )
}

// The two resting positions of the slide-to-unlock thumb.
private enum class SlideToUnlockAnchor { Start, End }

/**
 * Maps swipe progress to how far the thumb is toward End, whatever the direction. At rest at Start
 * it gives 0 and at rest at End it gives 1. Moving Start to End at fraction 0.3 gives 0.3, and
 * moving End to Start at fraction 0.3 gives 0.7.
 */
private fun calculateSwipeFraction(progress: SwipeProgress<SlideToUnlockAnchor>): Float = when {
    progress.from == progress.to -> when {
        progress.from == SlideToUnlockAnchor.Start -> 0f
        else -> 1f
    }
    progress.from == SlideToUnlockAnchor.Start -> progress.fraction
    else -> 1f - progress.fraction
}

/**
 * Draws a pill from the track start to the far edge of the thumb: its width is the swipe offset
 * converted to dp plus thumbSize. For example, 300px at density 3 plus a 48dp thumb gives 148dp,
 * so it seems to stretch behind the thumb as it moves.
 */
@Composable
private fun StretchableThumb(
    swipeState: SwipeableState<SlideToUnlockAnchor>,
    trackHeight: Dp,
    thumbSize: Dp,
    bgColor: Color
) {
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(LocalDensity.current.run { swipeState.offset.value.toDp() } + thumbSize)
            .background(bgColor, RoundedCornerShape(50))
            .padding(vertical = (trackHeight - thumbSize) / 2)
    )
}

/**
 * While loading, a spinner replaces the icon. The spinner is size / 1.5 (32dp for a 48dp thumb)
 * and the icon is size / 1.6 (30dp).
 */
@Composable
private fun Thumb(isLoading: Boolean, modifier: Modifier = Modifier, size: Dp, icon: ImageVector, iconColor: Color, bgColor: Color) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.size(size).background(bgColor, shape = CircleShape),
    ) {
        if (isLoading) {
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
        derivedStateOf {
            // With animation on, the colour moves from full opacity to alpha 0.6 over the first
            // 40% of the swipe (the lerpColor default) and then stays there.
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
        // The 26dp start padding moves the text right within the area Hint is given.
        Text(
            text = text,
            modifier = Modifier.padding(start = 26.dp, end = 6.dp),
            color = hintTextColor,
            fontSize = 14.sp,
        )
        if (displayArrowAtEndOfHint) {
            Icon(
                imageVector = Icons.Default.ArrowForward, contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = hintTextColor
            )
        }
    }
}

/**
 * Completes the colour change early by scaling progress by endOfColorChangeFraction and clamping
 * it. With the default 0.4, a progress of 0.2 gives 0.5, halfway between the colours, and any
 * progress of 0.4 or more gives endColor. endOfColorChangeFraction must be positive.
 */
private fun lerpColor(progress: Float, startColor: Color, endColor: Color, endOfColorChangeFraction: Float = 0.4f): Color {
    return lerp(
        startColor,
        endColor,
        fraction = (progress / endOfColorChangeFraction).coerceIn(0f, 1f)
    )
}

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
    // The height is fixed at 28dp. The offset moves the card vertically when drawn without
    // changing the space it takes in the layout.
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
            icon?.let {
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

            // The 18dp end padding leaves room after the text inside the rounded end of the card.
            Text(
                text = text,
                modifier = Modifier.padding(start = 5.dp, end = 18.dp),
                color = textColor,
                fontSize = 16.sp
            )
        }
    }
}

// Labels are taken from the values when useValue is true, else from the keys; that type must be String.
@Suppress("unused")
@Composable
inline fun <reified K : Any, reified V : Any> RadioButtonRows(
    valueMap: Map<K, V>,
    selectedKey: LiveData<K>,
    noinline onClick: (K) -> Unit,
    useValue: Boolean = true
){
    // The reified type checks make the label cast below hold. If the chosen source type is not
    // String, an error is logged and nothing is drawn.
    val tag = "RadioButtonRows"
    if (!useValue && K::class != String::class) {
        Log.e(tag, "K or V needs to be Strings to be used as Label")
        return
    }

    if (useValue && V::class != String::class) {
        Log.e(tag, "K or V needs to be Strings to be used as Label")
        return
    }

    // observeAsState yields null until the LiveData has a value, so no row is selected before
    // then.
    val selectedState by selectedKey.observeAsState()
    Column(
        modifier = Modifier.selectableGroup()
    ) {
        // Rows follow the map's iteration order; maps from mapOf keep insertion order.
        valueMap.forEach {


            // The whole row is one selectable target with the radio-button role inside a
            // selectableGroup, so accessibility services read the rows as one choice group. A tap
            // reports the row's key and leaves the selection change to the caller through
            // selectedKey.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .selectable(
                        selected = (it.key == selectedState),
                        onClick = {
                            onClick(it.key)
                        },
                        role = Role.RadioButton
                    ),
                verticalAlignment = Alignment.CenterVertically,

                ) {

                // The value or the key is used as the label depending on useValue; the checks at
                // the top ensure that type is String.
                val label = if (useValue) it.value else it.key
                Text(
                    text = label as String,
                    modifier = Modifier.weight(1F),
                    color = Color(DSTheme.colors.text),
                    fontSize = 16.sp
                )

                RadioButtonIcon(isChecked = (it.key == selectedState))

            }
        }
    }
}

/**
 * Filled check circle when selected and empty circle otherwise, with no content description, so
 * the label next to it has to convey the choice.
 */
@Suppress("unused")
@Composable
fun RadioButtonIcon(isChecked: Boolean, color: Color = Color(DSTheme.colors.text)) {
    Icon(
        imageVector = if (isChecked) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
        "",
        tint = color
    )
}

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
    // Starting at End when isLoading is already true means a control that is composed while
    // loading shows the thumb at the end straight away.
    val initialAnchor = if (isLoading) SlideToUnlockAnchor.End else SlideToUnlockAnchor.Start
    // This callback runs when the state changes anchor. Reaching End calls onUnlockRequested, and
    // returning true accepts every change.
    val state = rememberSwipeableState(initialAnchor) {
        if (it == SlideToUnlockAnchor.End) onUnlockRequested()
        true
    }
    // derivedStateOf recomputes the fraction only when state.progress changes, and the same
    // fraction drives both the track colour and the hint colour.
    val fraction by remember { derivedStateOf { calculateSwipeFraction(state.progress) } }
    // Restarts whenever isLoading changes: true animates the thumb to End, and false animates it
    // back to Start, for example after an unlock attempt ends.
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
            swipeFraction = fraction,
            Modifier.align(Alignment.Center).padding(PaddingValues(horizontal = thumbSize + 8.dp)),
            displayArrowAtEndOfHint,
            animateBackgroundColorAndHint,
        )

        // Drawn before Thumb so the round thumb stays on top of the stretching pill.
        if (stretchableThumb) {
            StretchableThumb(
                state,
                trackHeight,
                thumbSize,
                bgColor = thumbColor
            )
        }

        // Thumb
        Thumb(
            isLoading,
            Modifier.offset { IntOffset(state.offset.value.roundToInt(), 0) },
            thumbSize,
            icon = icon,
            iconColor = iconColor,
            bgColor = thumbColor
        )
    }
}

// Slide-to-unlock track with its swipeable area and a background colour
// that follows the swipe.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun Track(
  swipeState: SwipeableState<SlideToUnlockAnchor>,
  swipeFraction: Float,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  trackHeight: Dp,
  thumbSize: Dp,
  velocityThreshold: Dp = SwipeableDefaults.VelocityThreshold * 10,
  bgInactiveColor: Color,
  bgActiveColor: Color,
  animateBackgroundColorAndHint: Boolean,
  content: @Composable BoxScope.() -> Unit
) {
  // Density converts the dp sizes of the thumb and its padding into the pixel units that the swipe
  // anchors use.
  val density = LocalDensity.current

  // Track the full track width so that we can compute the end anchor x-offset
  val trackWidthState = remember { mutableStateOf(0) }
  // The same 5dp is used as the track's horizontal padding below, so the end anchor accounts for
  // it on both sides.
  val thumbPaddingDp = 5.dp

  // The end anchor is the track width minus the thumb and the padding on both sides. A 1080px
  // track at density 3 with a 48dp thumb gives 1080 - (10 + 48) * 3 = 906px. Before the first
  // measurement the width is 0, and the anchor is recomputed when onSizeChanged reports the real
  // width.
  val endOfTrackPx = remember(trackWidthState.value) {
    trackWidthState.value - with(density) { (2 * thumbPaddingDp + thumbSize).toPx() }
  }

  // Computed thresholds used when swiping to override the default 50% rule
  val thresholds = remember(0.8f) {
    { from: SlideToUnlockAnchor, _: SlideToUnlockAnchor ->
      if (from == SlideToUnlockAnchor.Start) {
        // From Start the thumb has to travel 80% of the way before a release settles at End, while
        // from End only 20% back is enough to return to Start. Together with the velocity
        // threshold of ten times the default, a quick flick is much less likely to unlock by
        // itself.
        FractionalThreshold(0.8f)
      } else {
        FractionalThreshold(1f - 0.8f)
      }
    }
  }

  // Compute the background color based on the swipe seekbar fraction.
  val trackBgColor = remember(swipeFraction) {
    // The background shifts from the inactive to the active colour over the first 40% of the
    // swipe; with animation off it stays bgInactiveColor.
    derivedStateOf {
      if (animateBackgroundColorAndHint) lerpColor(
        swipeFraction,
        bgInactiveColor,
        bgActiveColor
      ) else bgInactiveColor
    }
  }

  // Note: The swipe distance is from TrackStart to TrackEnd, where the TrackEnd
  // needs to offset for the width of the thumb and its horizontal padding.
  Box(modifier
    .onSizeChanged { trackWidthState.value = it.width }
    .height(trackHeight)
    .fillMaxWidth()
    .swipeable(
      state = swipeState,
      anchors = mapOf(
        0f to SlideToUnlockAnchor.Start,
        endOfTrackPx to SlideToUnlockAnchor.End
      ),
      orientation = Orientation.Horizontal,
      enabled = enabled,
      reverseDirection = false,
      thresholds = thresholds,
      velocityThreshold = velocityThreshold
    )
    .background(trackBgColor.value, RoundedCornerShape(50))
    // The padding leaves room for the thumb edges to display.
    .padding(PaddingValues(horizontal = thumbPaddingDp, vertical = 4.dp)),
    contentAlignment = Alignment.TopStart) {
    // Children are laid out inside the 5dp horizontal padding, so offset 0 puts the thumb at the
    // left padding edge and the end anchor puts its right edge at the right padding edge. Each
    // child can override the TopStart alignment, as Hint does with Center.
    content()
  }
}

// One radio choice: the check circle and its label; a tap selects itemKey.
@Composable
fun <K> DefaultRadioButton(itemKey: K, itemSelectedKey: K?, stringRes: String, onClick: () -> Unit) {
    // The check circle comes before the label here, the reverse of RadioButtonRows. The row counts
    // as selected when itemKey equals itemSelectedKey, so a null selection matches nothing unless
    // itemKey is null too.
    Row(
        Modifier
            .padding(vertical = 8.dp)
            .selectable(selected = itemKey == itemSelectedKey, onClick = onClick, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButtonIcon(isChecked = itemKey == itemSelectedKey)
        Text(
            text = stringRes,
            modifier = Modifier.padding(start = 4.dp, end = 12.dp),
            color = Color(DSTheme.colors.text),
            fontSize = 16.sp
        )
    }
}
