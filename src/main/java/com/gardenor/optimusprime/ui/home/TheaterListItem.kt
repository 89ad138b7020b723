package com.gardenor.optimusprime.ui.home

import com.gardenor.optimusprime.model.FavouriteTheater

/**
 * An entry of the theaters list built by TheaterListFilter.
 */
interface TheaterListFilterItem

data class TheaterListItem(val theater: FavouriteTheater?) : TheaterListFilterItem
