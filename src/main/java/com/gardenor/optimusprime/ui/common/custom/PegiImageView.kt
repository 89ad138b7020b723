package com.gardenor.optimusprime.ui.common.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The rating (certification) icon of a movie; setPegi in CertificationView.kt picks its image. */
class PegiImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
