package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.MovieFeed

/**
 * nowPlaying and comingSoon tell which list fetch stored the movie; a movie fetched on its own
 * keeps the flags it already had (see MovieDao.insertOrUpdate).
 */
@Entity(tableName = "movie")
data class Movie(
    @PrimaryKey val id: String,
    val boxofficeId: String?,
    val internalId: String?,
    val title: String?,
    val posterPicture: String?,
    val still: String?,
    val certification: String?,
    val trailer: String?,
    val duration: Int?,
    val releaseDate: String?,
    val synopsis: String?,
    val pressRating: Double?,
    val userRating: Double?,
    val warning: String?,
    var nowPlaying: Boolean = false,
    var comingSoon: Boolean = false
) {
    @Ignore
    constructor(feed: MovieFeed) : this(
        feed.id, feed.boxofficeId, feed.internalId, feed.title, feed.posterPicture, feed.still, feed.certification,
        feed.trailer, feed.duration, feed.releaseDate, feed.synopsis, feed.pressRating, feed.userRating, feed.warning
    )
}

// Movies a theater shows, from the theater and movie feeds
@Entity(tableName = "movie_theater", primaryKeys = ["movieId", "theaterId"])
data class MovieTheater(val movieId: String, val theaterId: Int)

// Pictures of a movie (or of an event: ownerId is then the event id)
@Entity(tableName = "photo_gallery", primaryKeys = ["ownerId", "url"])
data class PhotoGallery(val ownerId: String, val url: String)
