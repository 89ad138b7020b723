package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.utils.BundleManager

class AccountFragment : Fragment() {

    companion object {
        /**
         * The deeplink is attached to the new instance before the caller receives it.
         */
        fun instance(deeplink: String) = AccountFragment().also {
            BundleManager().attachDeeplink(deeplink).into(it)
        }
    }

    @Composable
    fun IconWithNumber(
        modifier: Modifier = Modifier,
        imageVector: ImageVector? = null,
        drawable: Int? = null,
        text: Any? = null,
        size: Dp = 36.dp,
        textOffsetY: Dp = 0.dp
    ) {
        // Icon and number share these bounds of size (36dp by default).
        Box(
            modifier = modifier
                .size(size),
            contentAlignment = Alignment.TopStart
        ) {
            // When both imageVector and drawable are given, imageVector wins and drawable is
            // ignored.
            if (imageVector != null) {
                Icon(
                    imageVector = imageVector,
                    contentDescription = "Icon with number",
                    modifier = modifier.size(size),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
            } else if (drawable != null) {
                Icon(
                    painter = painterResource(drawable),
                    contentDescription = "Icon with number",
                    modifier = modifier.size(size),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
            } else {
                // Without an icon nothing is drawn, not even the number
                return
            }

            // A null text shows as an empty label; any other value goes through toString, so a
            // count of 3 shows "3". The label is centred over the icon, then shifted by
            // textOffsetY, where positive values move it down.
            Text(
                text = (text ?: "").toString(),
                modifier = modifier
                    .align(Alignment.Center)
                    .offset(y = textOffsetY),
                color = Color(DSTheme.colors.colorSecondary),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
