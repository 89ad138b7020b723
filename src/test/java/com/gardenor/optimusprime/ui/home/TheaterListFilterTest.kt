package com.gardenor.optimusprime.ui.home

import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Theater
import org.junit.Assert.assertEquals
import org.junit.Test

class TheaterListFilterTest : AppTest() {
    private val far = Theater(1, "BO-1", "Far favourite", "", 1.0, 0.0, false)
    private val beta = Theater(2, "BO-2", "Beta", "", 0.1, 0.0, true)
    private val alpha = Theater(3, "BO-3", "Alpha", "", 0.1, 0.0, false)
    private val delta = Theater(4, "BO-4", "Delta", "", 2.0, 0.0, true)
    private val theaters = listOf(delta, beta, far, alpha)

    private fun names(location: LocationHistory?, premiumOnly: Boolean) =
        TheaterListFilter(theaters, location, listOf(1)).invoke(premiumOnly).map { (it as TheaterListItem).theater!!.theater.name }

    @Test
    fun favouritesFirstThenDistanceThenNameKeepingNearTheatersAndFarFavourites() {
        val here = LocationHistory("here", 0.0, 0.0, 0L, "Here")
        // Within 50 km: Alpha and Beta (same spot, by name); the far favourite stays on top; Delta is dropped
        assertEquals(listOf("Far favourite", "Alpha", "Beta"), names(here, false))
        // Premium only, counted after filtering: Beta near, Delta far
        assertEquals(listOf("Beta"), names(here, true))
        // Nothing within 50 km: still the nearest one besides the favourite
        val away = LocationHistory("away", 10.0, 0.0, 0L, "Away")
        assertEquals(listOf("Far favourite", "Delta"), names(away, false))
        // No location: the whole list, favourites first then by name
        assertEquals(listOf("Far favourite", "Alpha", "Beta", "Delta"), names(null, false))
    }
}
