/*
 * Builds the theater list shown for a given location and favourites. Each theater is wrapped with
 * its favourite flag and its distance from the location, then sorted with favourites first, then
 * by distance, then by name. The list is optionally cut to premium theaters. When a location is
 * known, it is trimmed to the nearby theaters plus the far favourites, which works because
 * favourites are already at the front.
 */
package com.gardenor.optimusprime.ui.home

import com.gardenor.optimusprime.model.FavouriteTheater
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.Utils
import kotlin.math.max

class TheaterListFilter(
    val theaters: List<Theater>,
    val location: LocationHistory?,
    val favouriteIds: List<Int>,
) : Function1<Boolean, MutableList<TheaterListFilterItem>> {
    override fun invoke(premiumOnly: Boolean): MutableList<TheaterListFilterItem> {
        // A theater without latitude or longitude throws here through the non-null assertions.
        val sortedItems = theaters.map { theater ->
            TheaterListItem(
                theater = FavouriteTheater(
                    theater = theater,
                    favourite = favouriteIds.contains(theater.id),
                    distance = Utils.getDistanceBetweenLocations(
                        theater.latitude!!,
                        theater.longitude!!,
                        location?.latitude,
                        location?.longitude
                    )
                )
            )
        }.sortedWith(
            compareByDescending<TheaterListItem> {
                // Sorting descending on the Boolean puts favourites (true) before the others.
                it.theater?.favourite
            }.thenBy {
                it.theater?.distanceInMilesOrKilometer
            }.thenBy {
                it.theater?.theater?.name
            }
        )

        // The premium filter runs before trimming, so the near and far counts below cover only
        // premium theaters.
        return if (premiumOnly) {
            sortedItems.filter {
                it.theater?.theater?.premium == true
            }
        } else {
            sortedItems
        }.run {
            when {
                // With a location, keep the theaters within 50 km plus the favorites that are more than 50 km away.
                location != null -> {
                    val farFavoritesNumber = filter {
                        it.theater?.run { favourite && distanceInMilesOrKilometer >= 50.0 } == true
                    }.size
                    // For example, favourites at 10 and 80 plus others at 5, 30 and 120 sort as
                    // 10, 80, 5, 30, 120. That gives 3 near and 1 far favourite, so take(4) keeps
                    // all but the 120 one.
                    val theatersNearNumber = filter { it.theater!!.distanceInMilesOrKilometer <= 50.0 }.size
                    // take must be >= 1 to take at least the nearest theater
                    take(max(theatersNearNumber, 1) + farFavoritesNumber)
                }
                // Without a location, keep the whole sorted list.
                else -> this
            }
        }.toMutableList<TheaterListFilterItem>()
    }
}
