package com.gardenor.optimusprime.ui.home

import androidx.annotation.StringRes
import com.gardenor.optimusprime.R

/**
 * Tabs of the Home account screen's ticket list; the first one is selected by default.
 */
enum class UpcomingPast(@StringRes val label: Int) {
    UP_COMING(R.string.upcoming),
    PAST(R.string.past),
}
