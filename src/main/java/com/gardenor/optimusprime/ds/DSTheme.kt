package com.gardenor.optimusprime.ds

import com.gardenor.optimusprime.OptimusPrime

/**
 * The palette in use: the application's current theme, which OptimusPrime.updateCurrentTheme
 * recomputes; the light palette before the application has started.
 */
object DSTheme {
    val colors: DSColors
        get() = OptimusPrime.instance?.currentTheme ?: DSThemes.LIGHT
}
