package com.gardenor.optimusprime.ui.home

import androidx.annotation.StringRes
import com.gardenor.optimusprime.R

/**
 * Languages the user can switch the app to; tag is the BCP 47 language tag.
 */
enum class Language(val tag: String, @StringRes val stringRes: Int) {
    ENGLISH("en", R.string.language_english),
    FRENCH("fr", R.string.language_french),
}
