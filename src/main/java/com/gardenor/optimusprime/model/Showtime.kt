package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.ShowtimeFeed

/**
 * showtime is a date-time in the API form ("yyyy-MM-dd'T'HH:mm:ss"); day is its date part.
 */
@Entity(tableName = "showtime")
data class Showtime(
    @PrimaryKey val id: String,
    val movieId: String,
    val theaterId: Int,
    val groupingId: String,
    val day: String?,
    val showtime: String?,
    val bookingUrl: String?
) {
    @Ignore
    constructor(feed: ShowtimeFeed) : this(
        feed.id, feed.movieId, feed.theaterId, feed.groupingId, feed.showtime?.take(10), feed.showtime, feed.bookingUrl
    )
}

// The days on which a theater shows a movie
@Entity(tableName = "showdate", primaryKeys = ["theaterId", "movieId", "day"])
data class Showdate(val theaterId: Int, val movieId: String, val day: String)

/**
 * A showtime attribute (3D, original version...). isSelected is the filter state of the screens,
 * never stored.
 */
@Entity(tableName = "attribute")
data class Attribute(
    @PrimaryKey var id: String = "",
    var name: String? = null,
    var logo: String? = null,
    var premium: Boolean? = null
) {
    @Ignore
    var isSelected: Boolean = false
}

// The attributes of a grouping: showtimes of one grouping share the same attributes
@Entity(tableName = "grouping", primaryKeys = ["groupingId", "attributeId"])
data class Grouping(val groupingId: String, val attributeId: String)

@Entity(tableName = "theater_attribute", primaryKeys = ["theaterId", "attributeId"])
data class TheaterAttribute(val theaterId: Int, val attributeId: String)
