package com.gardenor.optimusprime.db

import com.gardenor.optimusprime.model.Showtime

// The rows of the showtime lists. A plain ShowtimeListItem is one grouping's showtimes.
open class ShowtimeListItem(val groupingId: String? = null, val showtimes: List<Showtime>? = null)

class TheaterItem(val theaterId: Int, val nameTheater: String?, val distanceTheater: String?, val isFavourite: Boolean?) : ShowtimeListItem()

// Shown when no showtime matches the selected filters; futureDates are the next days that have some
class EmptyFilterItem(val filtersSelected: String?, val futureDates: List<String>) : ShowtimeListItem()

class MovieItem : ShowtimeListItem()

class HeaderItem : ShowtimeListItem()

class EmptyItem : ShowtimeListItem()

class WarningItem : ShowtimeListItem()

class LoadingItem : ShowtimeListItem()
