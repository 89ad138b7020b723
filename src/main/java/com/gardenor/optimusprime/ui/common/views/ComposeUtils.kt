package com.gardenor.optimusprime.ui.common.views

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.gardenor.optimusprime.R

// Loads a picture from a URL with Glide, showing the placeholder while loading and the
// error drawable on failure; an optional color tints the image.
@Composable
fun ImageFromUrl(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
    color: Color? = null,
    @DrawableRes placeHolder: Int = R.drawable.placeholder_poster,
    @DrawableRes errorIcon: Int = R.drawable.placeholder_poster,
) {
    // Remembered on the two drawables so GlideImage gets the same transform object across
    // recompositions; only a new placeholder or error resource rebuilds it.
    // DownsampleStrategy.NONE decodes at the source's full size.
    val requestBuilderTransform = remember(placeHolder, errorIcon) {
        { builder: RequestBuilder<Drawable> ->
            builder
                .downsample(DownsampleStrategy.NONE)
                .placeholder(placeHolder)
                .error(errorIcon)
        }
    }
    // Every image gets the same fixed content description "Image", whatever the URL.
    GlideImage(
        url,
        "Image",
        requestBuilderTransform = requestBuilderTransform,
        modifier = modifier,
        contentAlignment = alignment,
        contentScale = contentScale,
        colorFilter = color?.let { ColorFilter.tint(it) },
    )
}
