package com.gardenor.optimusprime.db

import android.content.Context
import androidx.room.Dao
import androidx.room.Transaction
import com.gardenor.optimusprime.api.feed.MovieDetailsFeed
import com.gardenor.optimusprime.api.feed.ShowtimeFeed
import com.gardenor.optimusprime.api.feed.TheaterDetailsFeed
import com.gardenor.optimusprime.model.EventAssociatedShowtime
import com.gardenor.optimusprime.model.EventTheater
import com.gardenor.optimusprime.model.Grouping
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.MovieTheater
import com.gardenor.optimusprime.model.Showdate
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.model.TheaterAttribute

/**
 * Stores the theater and movie feeds: the theater or movie itself, then the showtimes with their
 * days, attributes, groupings and theater links. Showtimes are added or updated, never removed here.
 */
@Dao
abstract class TheaterWithMoviesDao {

    // The theater, its attributes and all its movies' showtimes
    @Transaction
    open suspend fun insertTheaterWithShowdates(context: Context, theaterId: Int, feed: TheaterDetailsFeed, database: MyDatabase) {
        insertTheater(theaterId, feed, database)
        feed.movies?.forEach { insertShowtimes(it.showtimes, it.id, theaterId, database) }
    }

    // The theater's showtimes of the dates the feed was asked for
    @Transaction
    open suspend fun insertShowtimesOnSpecificDate(context: Context, theaterId: Int, feed: TheaterDetailsFeed, database: MyDatabase) {
        feed.movies?.forEach { insertShowtimes(it.showtimes, it.id, theaterId, database) }
    }

    // A movie's showtimes of the dates the feed was asked for, with the theaters that show them
    @Transaction
    open suspend fun insertShowtimesOnSpecificDate(context: Context, movieId: String, feed: MovieDetailsFeed, database: MyDatabase) {
        feed.theaters?.forEach { database.theaterDao().insertOrUpdate(Theater(it)) }
        insertShowtimes(feed.showtimes, movieId, null, database)
    }

    @Transaction
    open suspend fun insertTheaterWithShowdatesForSpecficMovie(context: Context, theaterId: Int, feed: TheaterDetailsFeed, movieId: String, database: MyDatabase) {
        insertTheater(theaterId, feed, database)
        feed.movies?.filter { it.id == movieId }?.forEach { insertShowtimes(it.showtimes, movieId, theaterId, database) }
    }

    // The movie (under movieId, keeping its list flags), its pictures, theaters and showtimes
    @Transaction
    open suspend fun insertMovieWithShowdates(context: Context, movieId: String, movieDetailsFeed: MovieDetailsFeed, database: MyDatabase) {
        database.movieDao().insertOrUpdate(Movie(movieDetailsFeed).copy(id = movieId), movieDetailsFeed.mediaItems, null, null)
        insertShowtimesOnSpecificDate(context, movieId, movieDetailsFeed, database)
    }

    // Links the movie's showtimes and their theaters to the event
    @Transaction
    open suspend fun insertShowtimesForEventMovie(context: Context, eventId: String, movieId: String, feed: MovieDetailsFeed, database: MyDatabase) {
        val showtimes = feed.showtimes.orEmpty()
        database.eventShowtimeDao().insert(showtimes.map { EventAssociatedShowtime(eventId, movieId, it.id) })
        database.eventTheaterDao().insert(showtimes.map { EventTheater(eventId, it.theaterId) }.distinct())
    }

    private suspend fun insertTheater(theaterId: Int, feed: TheaterDetailsFeed, database: MyDatabase) {
        database.theaterDao().insertOrUpdate(Theater(feed).copy(id = theaterId))
        feed.attributes?.let { attributes ->
            database.attributeDao().insert(attributes)
            database.theaterAttributeDao().deleteAttributesForOldTheaters(listOf(theaterId))
            database.theaterAttributeDao().insert(attributes.map { TheaterAttribute(theaterId, it.id) })
        }
    }

    // A null theaterId keeps each showtime's own
    private suspend fun insertShowtimes(feeds: List<ShowtimeFeed>?, movieId: String, theaterId: Int?, database: MyDatabase) {
        if (feeds.isNullOrEmpty()) return
        val showtimes = feeds.map { Showtime(it).copy(movieId = movieId, theaterId = theaterId ?: it.theaterId) }
        database.showtimeDao().insert(showtimes)
        database.showdateDao().insert(showtimes.mapNotNull { s -> s.day?.let { Showdate(s.theaterId, movieId, it) } }.distinct())
        database.movieDao().insertMovieTheaters(showtimes.map { MovieTheater(movieId, it.theaterId) }.distinct())
        feeds.forEach { feed ->
            feed.attributes?.let { attributes ->
                database.attributeDao().insert(attributes)
                database.attributeGroupingDao().insert(attributes.map { Grouping(feed.groupingId, it.id) })
            }
        }
    }
}
