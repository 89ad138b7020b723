/*
 * Maps a theater feed to a stored theater row, and stores the theaters the user marked as
 * favourites, keyed by the theater id.
 */
package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.TheaterFeed

@Entity(tableName = "theater")
data class Theater(
    @PrimaryKey val id: Int,
    val boxofficeId: String?,
    val name: String?,
    val address: String?,
    val latitude: Double?,
    val longitude: Double?,
    val premium: Boolean?
) {
    /**
     * Room ignores this constructor and builds rows with the primary one; it copies the feed
     * fields in order.
     */
    @Ignore
    constructor(feed: TheaterFeed) : this(feed.id, feed.boxofficeId, feed.name, feed.address, feed.latitude, feed.longitude, feed.premium)
}

// A theater the user marked as favourite
@Entity(tableName = "favourite")
data class Favourite(@PrimaryKey val theaterId: Int)
