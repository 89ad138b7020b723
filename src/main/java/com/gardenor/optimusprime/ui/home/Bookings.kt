package com.gardenor.optimusprime.ui.home

import com.gardenor.optimusprime.model.Booking

/**
 * Loading state of the bookings shown by the Home account screen.
 */
sealed class Bookings {
    object Loading : Bookings()
    data class SelectedList(val upcoming: List<Booking>, val past: List<Booking>) : Bookings()
    object FetchingSelectedListError : Bookings()
}
