/*
 * Builds three fixed palettes and returns one of them for the app's present state. DARK starts as
 * a copy of LIGHT and DDAY as a copy of DARK, so a color left out of an override comes from the
 * palette above it in that chain. determineCurrent caches nothing and rereads the D-day state, the
 * stored preference and the night mode on each call. When any of these changes, it has to be
 * called again to take effect.
 */
package com.gardenor.optimusprime.ds

import android.content.Context
import android.content.res.Configuration
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.dday.DdayManager

/**
 * The light, dark and D-day palettes. determineCurrent picks one from the D-day state, then the
 * dark mode preference (1 light, 2 dark, anything else follows the device night mode).
 */
class DSThemes(private val light: DSColors, private val dark: DSColors, private val dday: DSColors) {

    /**
     * Only LIGHT is public; DARK and DDAY are reached only through an instance that create builds.
     */
    companion object Factory {
        /**
         * Each color is an ARGB Long literal cut to its low 32 bits by toInt, the packed form
         * Android color APIs take; e.g. 0xFFFFFFFF.toInt() is -1, fully opaque white.
         */
        val LIGHT = DSColors(
            colorPrimary = 0xFF7B1E22.toInt(),
            colorSecondary = 0xFFF5F5F5.toInt(),
            colorAccent = 0xFFD62828.toInt(),
            colorAccentLight = 0xFFF28B82.toInt(),
            colorAccentText = 0xFFB71C1C.toInt(),
            text = 0xFF1C1C1C.toInt(),
            background = 0xFFFFFFFF.toInt(),
            bgColorSecondary = 0xFFEDEDED.toInt(),
            bgToolbar = 0xFF7B1E22.toInt(),
            textToolbar = 0xFFFFFFFF.toInt(),
            textSelectedTab = 0xFFFFFFFF.toInt(),
            bgSplash = 0xFF7B1E22.toInt(),
            bgButtons = 0xFFD62828.toInt(),
            textButtons = 0xFFFFFFFF.toInt(),
            bgButtonDisabled = 0xFFBDBDBD.toInt(),
            textButtonDisabled = 0xFF757575.toInt(),
            bgEditText = 0xFFFFFFFF.toInt(),
            bgEmptyMessageView = 0xFFFFFFFF.toInt(),
            textEmptyMessageView = 0xFF1C1C1C.toInt(),
            bgPicker = 0xFFFFFFFF.toInt(),
            iconPicker = 0xFFD62828.toInt(),
            textPicker = 0xFF1C1C1C.toInt(),
            bgSearchfield = 0xFFFFFFFF.toInt(),
            borderSearchfield = 0xFFBDBDBD.toInt(),
            textSearchfield = 0xFF1C1C1C.toInt(),
            hintSearchfield = 0xFF9E9E9E.toInt(),
            tintSearchfield = 0xFF616161.toInt(),
            bgSelectedFilter = 0xFFD62828.toInt(),
            textSelectedFilter = 0xFFFFFFFF.toInt(),
            bgUnselectedFilter = 0xFFFFFFFF.toInt(),
            textUnselectedFilter = 0xFF424242.toInt(),
            bgShowtimeSection = 0xFFFFFFFF.toInt(),
            titleShowtimeSection = 0xFF1C1C1C.toInt(),
            subtitleShowtimeSection = 0xFF616161.toInt(),
            iconShowtimeSection = 0xFF616161.toInt(),
            showtimeBtnBg = 0xFF7B1E22.toInt(),
            textShowtime = 0xFFFFFFFF.toInt(),
            bgBottomBooking = 0xFF2B2B2B.toInt(),
            pbBackground = 0xFFE0E0E0.toInt(),
            pbStart = 0xFFF28B82.toInt(),
            pbEnd = 0xFFD62828.toInt(),
            pbBadge = 0xFFFFC107.toInt(),
            bgHome = 0xFFF5F5F5.toInt(),
            bgOrange = 0xFFFF8C00.toInt(),
        )

        /**
         * Overrides every LIGHT color except textToolbar, textButtons, textSelectedFilter,
         * textShowtime and pbBadge, which DARK keeps from LIGHT; DDAY sets the first three of
         * these again.
         */
        private val DARK = LIGHT.copy(
            colorPrimary = 0xFF1E1E1E.toInt(),
            colorSecondary = 0xFF121212.toInt(),
            colorAccent = 0xFFE53935.toInt(),
            colorAccentLight = 0xFFEF9A9A.toInt(),
            colorAccentText = 0xFFFF6F60.toInt(),
            text = 0xFFECECEC.toInt(),
            background = 0xFF181818.toInt(),
            bgColorSecondary = 0xFF1E1E1E.toInt(),
            bgToolbar = 0xFF1E1E1E.toInt(),
            textSelectedTab = 0xFFFF6F60.toInt(),
            bgSplash = 0xFF121212.toInt(),
            bgButtons = 0xFFE53935.toInt(),
            bgButtonDisabled = 0xFF424242.toInt(),
            textButtonDisabled = 0xFF9E9E9E.toInt(),
            bgEditText = 0xFF2A2A2A.toInt(),
            bgEmptyMessageView = 0xFF1E1E1E.toInt(),
            textEmptyMessageView = 0xFFECECEC.toInt(),
            bgPicker = 0xFF2A2A2A.toInt(),
            iconPicker = 0xFFE53935.toInt(),
            textPicker = 0xFFECECEC.toInt(),
            bgSearchfield = 0xFF2A2A2A.toInt(),
            borderSearchfield = 0xFF424242.toInt(),
            textSearchfield = 0xFFECECEC.toInt(),
            hintSearchfield = 0xFF8A8A8A.toInt(),
            tintSearchfield = 0xFFBDBDBD.toInt(),
            bgSelectedFilter = 0xFFE53935.toInt(),
            bgUnselectedFilter = 0xFF2A2A2A.toInt(),
            textUnselectedFilter = 0xFFBDBDBD.toInt(),
            bgShowtimeSection = 0xFF1E1E1E.toInt(),
            titleShowtimeSection = 0xFFECECEC.toInt(),
            subtitleShowtimeSection = 0xFFA0A0A0.toInt(),
            iconShowtimeSection = 0xFFA0A0A0.toInt(),
            showtimeBtnBg = 0xFFB71C1C.toInt(),
            bgBottomBooking = 0xFF000000.toInt(),
            pbBackground = 0xFF424242.toInt(),
            pbStart = 0xFFEF9A9A.toInt(),
            pbEnd = 0xFFE53935.toInt(),
            bgHome = 0xFF121212.toInt(),
            bgOrange = 0xFFFF9800.toInt(),
        )

        // D-day: black and gold over the dark palette.
        private val DDAY = DARK.copy(
            colorPrimary = 0xFF000000.toInt(),
            colorSecondary = 0xFF0D0D0D.toInt(),
            colorAccent = 0xFFD4AF37.toInt(),
            colorAccentLight = 0xFFF3E5AB.toInt(),
            colorAccentText = 0xFFE6C55A.toInt(),
            bgToolbar = 0xFF000000.toInt(),
            textToolbar = 0xFFD4AF37.toInt(),
            textSelectedTab = 0xFFD4AF37.toInt(),
            bgSplash = 0xFF000000.toInt(),
            bgButtons = 0xFFD4AF37.toInt(),
            textButtons = 0xFF000000.toInt(),
            iconPicker = 0xFFD4AF37.toInt(),
            bgSelectedFilter = 0xFFD4AF37.toInt(),
            textSelectedFilter = 0xFF000000.toInt(),
            showtimeBtnBg = 0xFF8C7325.toInt(),
            pbEnd = 0xFFD4AF37.toInt(),
            bgHome = 0xFF0D0D0D.toInt(),
            dDay = true,
        )

        /**
         * Every call wraps the same three shared palette objects, so instances differ only by
         * identity.
         */
        fun create(context: Context) = DSThemes(LIGHT, DARK, DDAY)
    }

    /**
     * The D-day check comes first, so on D-day neither the stored preference nor night mode has
     * any effect.
     */
    fun determineCurrent(context: Context): DSColors {
        if (DdayManager.isItDday()) return dday
        // E.g. darkMode 2 gives the dark palette even when the device is in day mode, while 0
        // reaches the night check below.
        return when (Prefs(context).darkMode) {
            1 -> light
            2 -> dark
            else -> {
                // Masking uiMode keeps only the night bits, so UI_MODE_NIGHT_NO and
                // UI_MODE_NIGHT_UNDEFINED both give light. The configuration is that of the
                // context passed in, so an Activity with its own night override is followed.
                val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (night == Configuration.UI_MODE_NIGHT_YES) dark else light
            }
        }
    }
}
