/*
 * Turns theaters into list rows for event screens. TheaterSectionVM maps the repository's theaters
 * for one event into rows, and theaterItem, which ShowtimeSectionVM also calls for the theater
 * rows above its showtime groups, builds each row from the picked location and the favourite ids.
 */
package com.gardenor.optimusprime.ui.common

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.db.ShowtimeListItem
import com.gardenor.optimusprime.db.TheaterItem
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.Utils
import java.util.Locale

/**
 * The theaters showing an event, as theater rows with their distance and favourite star.
 */
class TheaterSectionVM(application: Application, eventId: String) {

    /**
     * Mapped again only when the event's theaters emit; favourites are read at that moment, so a
     * change of favourites alone does not refresh these rows.
     */
    val eventTheaters: LiveData<List<ShowtimeListItem>> =
        InjectorUtils.provideRepository(application).getTheatersForEventId(eventId).map { theaters ->
            val favourites = OptimusPrime.instance?.listOfFavouriteIds?.value.orEmpty()
            theaters.map { theaterItem(it, favourites) }
        }
}

// A theater's row; without a location or theater coordinates the distance is left blank
internal fun theaterItem(theater: Theater, favourites: Collection<Int>): TheaterItem {
    val location = OptimusPrime.instance?.pickedLocation?.value
    val distance = if (location != null && theater.latitude != null && theater.longitude != null) {
        val metres = Utils.getDistanceBetweenLocations(location.latitude, location.longitude, theater.latitude, theater.longitude)
        // Locale.US keeps a dot as the decimal separator; 12345 gives "12.3 km".
        String.format(Locale.US, "%.1f km", metres / 1000)
    } else null
    return TheaterItem(theater.id, theater.name, distance, theater.id in favourites)
}
