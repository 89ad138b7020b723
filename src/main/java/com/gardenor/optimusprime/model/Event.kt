package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.EventFeed
import com.gardenor.optimusprime.api.feed.EventTypeFeed

/**
 * position keeps the order of the event list feed. Dates are in the API form.
 */
@Entity(tableName = "event")
data class Event(
    @PrimaryKey val id: String,
    val title: String?,
    val poster: String?,
    val startDate: String?,
    val endDate: String?,
    val shortSynopsis: String?,
    val longSynopsis: String?,
    val bookingUrl: String?,
    val buttonLabel: String?,
    val typeId: String?,
    val position: Int
) {
    @Ignore
    constructor(feed: EventFeed, index: Int) : this(
        feed.id, feed.title, feed.poster, feed.startDate, feed.endDate, feed.shortSynopsis, feed.longSynopsis,
        feed.bookingUrl, feed.buttonLabel, feed.typeId, index
    )
}

@Entity(tableName = "event_type")
data class EventType(@PrimaryKey val id: String, val name: String?) {
    @Ignore
    constructor(feed: EventTypeFeed) : this(feed.id, feed.name)
}

/**
 * A movie of an event, known by its boxoffice id. movieId is the id of the movie stored for it,
 * empty until its showtimes were fetched.
 */
@Entity(tableName = "event_movie", primaryKeys = ["eventId", "boxofficeId"])
data class EventAssociatedMovie(val eventId: String, val boxofficeId: String, val title: String?, var movieId: String)

@Entity(tableName = "event_showtime", primaryKeys = ["eventId", "showtimeId"])
data class EventAssociatedShowtime(val eventId: String, val movieId: String, val showtimeId: String)

@Entity(tableName = "event_theater", primaryKeys = ["eventId", "theaterId"])
data class EventTheater(val eventId: String, val theaterId: Int)
