/*
 * Pairs a theater with a favourite flag and a distance scaled down by 1000.
 */
package com.gardenor.optimusprime.model

data class FavouriteTheater(
    val theater: Theater,
    val favourite: Boolean,
    val distance: Double,
    val id: Int = -1
) {
    val distanceInMilesOrKilometer: Double get() = distance / 1000
}
