package com.gardenor.optimusprime.ui.common.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme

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
    // TextField reads selection colours from this composition local, so the provider must wrap it
    // rather than sit beside it.
    CompositionLocalProvider(
        LocalTextSelectionColors provides TextSelectionColors(
            // Text selection handle color
            handleColor = handleColor,
            // Background of selected text
            backgroundColor = backgroundSelectionColor
        )
    ) {
        // Supporting text is red whether focused or not, since it is only drawn for errors.
        val inputColors = TextFieldDefaults.textFieldColors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            containerColor = containerColor,
            cursorColor = cursorColor,
            focusedIndicatorColor = focusedIndicatorColor,
            unfocusedIndicatorColor = unfocusedIndicatorColor,
            focusedLabelColor = focusedLabelColor,
            unfocusedLabelColor = unfocusedLabelColor,
            focusedSupportingTextColor = Color.Red,
            unfocusedSupportingTextColor = Color.Red
        )
        // Text is masked only when the eye button is present and showPassword is false. Password
        // keyboards get the button by default, so passing hasHidePasswordButton = false shows the
        // text unmasked.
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

@Composable
private fun BaseInputTextSupporting(
    isError: Boolean?,
    supportingText: String?,
) {
    // A null isError counts as no error, so the supporting text appears only when isError is
    // exactly true and the text is non-empty.
    if (isError == true && !supportingText.isNullOrEmpty()) Text(supportingText)
}

@Composable
private fun BaseInputTextTrailing(
    hasHidePasswordButton: Boolean,
    onShowPasswordButtonClick: (Boolean) -> Unit,
    showPassword: Boolean,
    iconColor: Color = Color(DSTheme.colors.colorAccentText)
) {
    // Three arguments match the other BaseInputTextTrailing overload, so this draws the eye button
    // rather than recursing.
    if (hasHidePasswordButton)
        BaseInputTextTrailing(
            onShowPasswordButtonClick,
            showPassword,
            iconColor
        )
}

@Composable
private fun BaseInputTextIcon(
    icon: ImageVector?,
    tint: Color = Color(DSTheme.colors.colorAccentText)
) {
    // The leading icon has no content description.
    if (icon != null) Icon(
        icon, null, tint = tint
    )
}

@Composable
private fun BaseInputTextHint(
    hint: String
) {
    // A blank hint leaves the placeholder slot empty instead of drawing an empty Text.
    if (hint.isNotBlank()) Text(hint)
}

@Composable
private fun BaseInputTextLabel(
    label: String,
    textColor: Color = Color(DSTheme.colors.text)
) {
    // A blank label leaves the label slot empty, so the field does not reserve label space.
    if (label.isNotBlank()) Text(label, color = textColor)
}

@Composable
private fun BaseInputTextTrailing(
    onShowPwdClick: (Boolean) -> Unit,
    showPwd: Boolean,
    tint: Color = Color(DSTheme.colors.colorAccentText)
) {
    // The field keeps no visibility state. The click reports the inverted value, and the caller
    // must pass it back as showPassword before the icon and masking change.
    IconButton(onClick = {
        onShowPwdClick(!showPwd)
    }) {
        // An open eye means the text is currently shown, a crossed eye that it is masked.
        Icon(
            if (showPwd) painterResource(R.drawable.ic_eye)
            else painterResource(R.drawable.ic_eye_crossed),
            contentDescription = "Toggle password",
            tint = tint
        )
    }
}
