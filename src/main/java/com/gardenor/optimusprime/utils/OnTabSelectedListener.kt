package com.gardenor.optimusprime.utils

/** A TabLayout selection, as bindSelectedTab passes it to a layout: the position only. */
interface OnTabSelectedListener {
    fun onTabSelected(position: Int)
}
