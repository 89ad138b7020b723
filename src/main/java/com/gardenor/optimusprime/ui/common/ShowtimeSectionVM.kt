package com.gardenor.optimusprime.ui.common

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.EmptyFilterItem
import com.gardenor.optimusprime.db.ShowtimeListItem
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.utils.InjectorUtils
import kotlinx.coroutines.Dispatchers
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The showtimes of one movie of an event on the selected day, one group per grouping id, cut down
 * to the groups that have every active filter.
 */
class ShowtimeSectionVM(
    private val application: Application,
    val eventId: String,
    val movie: Movie,
    showtimes: LiveData<List<Showtime>>,
    selectedDate: LiveData<String?>,
    activeFilters: LiveData<List<Attribute>>
) {
    private val repository = InjectorUtils.provideRepository(application)
    // The stored theaters: fetchTheaters drops those no longer near the location (and their
    // showtimes) while the event screen still holds the showtimes it loaded before
    private val theaters = repository.liveTheaters

    val showtimesforSelectedDate: LiveData<List<Showtime>> = MediatorLiveData<List<Showtime>>().apply {
        val update = {
            val day = selectedDate.value
            val stored = theaters.value.orEmpty().map { it.id }
            value = showtimes.value.orEmpty().filter { it.movieId == movie.id && (day == null || it.day == day) && it.theaterId in stored }
        }
        addSource(showtimes) { update() }
        addSource(selectedDate) { update() }
        addSource(theaters) { update() }
    }

    val filteredShowtimeItems: LiveData<List<ShowtimeListItem>> = showtimesforSelectedDate.switchMap { dayShowtimes ->
        activeFilters.switchMap { filters ->
            liveData(Dispatchers.IO) {
                val groups = dayShowtimes.groupBy { it.groupingId }.filter { (groupingId, _) -> hasAll(groupingId, filters) }
                emit(
                    if (groups.isEmpty() && filters.isNotEmpty()) {
                        val stored = theaters.value.orEmpty().map { it.id }
                        listOf(emptyFilterItem(filters, showtimes.value.orEmpty().filter { it.theaterId in stored }, selectedDate.value))
                    } else {
                        // Each theater's row, then its groups
                        val favourites = repository.getFavouriteIds()
                        repository.getFavouriteTheaters(groups.values.map { it.first().theaterId }).flatMap { theater ->
                            listOf(theaterItem(theater, favourites)) +
                                groups.filterValues { it.first().theaterId == theater.id }.map { (groupingId, list) -> ShowtimeListItem(groupingId, list) }
                        }
                    }
                )
            }
        }
    }

    // The later days this movie plays with these filters, for the "no showtime for these filters" message
    private suspend fun emptyFilterItem(filters: List<Attribute>, all: List<Showtime>, day: String?): EmptyFilterItem {
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val futureDates = all.filter { it.movieId == movie.id && it.day != null && it.day > (day ?: "") }
            .groupBy { it.groupingId }.filter { (groupingId, _) -> hasAll(groupingId, filters) }.values.flatten()
            .mapNotNull { it.day }.distinct().sorted()
            .map { DateFormat.getDateInstance(DateFormat.MEDIUM).format(dayFormat.parse(it)!!) }
        val names = filters.joinToString(", ") { it.name ?: "" }
        return EmptyFilterItem(application.getString(R.string.no_showtime_for_filters, names), futureDates)
    }

    // Whether the showtimes of this grouping have every filtered attribute
    private suspend fun hasAll(groupingId: String, filters: List<Attribute>): Boolean {
        val ids = repository.getAttributesForGroupingId(groupingId).map { it.id }
        return filters.all { it.id in ids }
    }

    // "1h45" from the duration in minutes; empty when unknown
    fun movieDuration(): String {
        val minutes = movie.duration ?: return ""
        return String.format(Locale.US, "%dh%02d", minutes / 60, minutes % 60)
    }
}
