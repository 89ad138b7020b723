/*
 * One callback, which receives the position of a reselected tab.
 */
package com.gardenor.optimusprime.utils

interface OnTabReselectedListener {
    fun onTabReselected(position: Int)
}
