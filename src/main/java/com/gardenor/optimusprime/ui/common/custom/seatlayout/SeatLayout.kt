package com.gardenor.optimusprime.ui.common.custom.seatlayout

/**
 * One seat of a seat map, as the seat-map endpoint returns it; selecting seats sends their ids.
 */
data class SeatLayout(val id: String)
