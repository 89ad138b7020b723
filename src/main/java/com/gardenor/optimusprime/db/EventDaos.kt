/*
 * Room data access for events and the rows linked to them: event types, movies, showtimes and
 * theaters, plus emergency notices. EventDao holds the database so its transactions can reach
 * other DAOs; insertAll writes the event and its gallery, then rebuilds the event's movie and
 * theater links, all in one transaction. Link rows are cleared per event before new ones go in,
 * except event_showtime, which can only be cleared whole.
 */
package com.gardenor.optimusprime.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.gardenor.optimusprime.api.feed.EventFeed
import com.gardenor.optimusprime.api.feed.MediaItemFeed
import com.gardenor.optimusprime.model.Emergency
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.EventAssociatedMovie
import com.gardenor.optimusprime.model.EventAssociatedShowtime
import com.gardenor.optimusprime.model.EventTheater
import com.gardenor.optimusprime.model.EventType
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater

@Dao
abstract class EventDao(private val database: MyDatabase) {
    /**
     * position is the display order, and insertAll carries it over when an event is refreshed.
     */
    @Query("SELECT * FROM event ORDER BY position")
    abstract fun getLiveDataEvents(): LiveData<List<Event>>

    @Query("SELECT * FROM event ORDER BY position")
    abstract suspend fun getEvents(): List<Event>

    @Query("SELECT * FROM event WHERE typeId = :typeId ORDER BY position")
    abstract suspend fun getEventsByFilter(typeId: String): List<Event>

    @Query("SELECT * FROM event WHERE id = :eventId")
    abstract fun getEventLiveDataById(eventId: String): LiveData<Event>

    /**
     * Null when no event has that id, which makes insertAll give the event position 0.
     */
    @Query("SELECT * FROM event WHERE id = :eventId")
    abstract suspend fun getEventById(eventId: String): Event?

    @Query("SELECT id FROM event")
    abstract suspend fun getEventsIds(): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(event: Event)

    /**
     * An empty list gives an empty IN list, which deletes nothing.
     */
    @Query("DELETE FROM event WHERE id IN (:eventIds)")
    abstract suspend fun deleteByEventIds(eventIds: List<String>)

    /**
     * Event row and gallery are written in one transaction; mediaItems is passed on unchanged,
     * even when null.
     */
    @Transaction
    open suspend fun insertOrUpdate(event: Event, mediaItems: List<MediaItemFeed>?) {
        insert(event)
        database.photoGalleryDao().replace(event.id, mediaItems)
    }

    /**
     * Stores one event with its movies and theaters. The event keeps its place in the list, and a
     * movie keeps the movie id it was already linked to.
     */
    @Transaction
    open suspend fun insertAll(context: Context, id: String, eventFeed: EventFeed, database: MyDatabase) {
        // The stored row is read before insertOrUpdate replaces it, so its position survives the
        // refresh.
        insertOrUpdate(Event(eventFeed, getEventById(id)?.position ?: 0), eventFeed.mediaItems)
        val movieDao = database.movieAssociatedDao()
        // Example: event E has stored link B1 to M9; a feed with B1 and B2 yields rows B1 with M9
        // and B2 with the empty string.
        val linkedIds = movieDao.getAssociatedMovies(id).associate { it.boxofficeId to it.movieId }
        // Must run after the links are read above, or every existing movie id would be lost.
        movieDao.deleteForEvent(id)
        // Null movies become an empty list, so the event ends with no movie rows.
        movieDao.insert(eventFeed.movies.orEmpty().map { EventAssociatedMovie(id, it.boxofficeId, it.title, linkedIds[it.boxofficeId] ?: "") })
        // Null theaters skip this block and keep the old theater links, unlike null movies, which
        // clear them.
        eventFeed.theaters?.let { theaters ->
            theaters.forEach { database.theaterDao().insertOrUpdate(Theater(it)) }
            database.eventTheaterDao().deleteForEvent(id)
            // An empty theater list leaves the event with no theater links.
            database.eventTheaterDao().insert(theaters.map { EventTheater(id, it.id) })
        }
    }
}

@Dao
interface EventTypesDao {
    @Query("SELECT * FROM event_type WHERE id = :id")
    suspend fun getType(id: String): EventType?

    @Query("SELECT * FROM event_type ORDER BY name")
    fun getLiveDataEventsTypes(): LiveData<List<EventType>>

    @Query("SELECT id FROM event_type")
    suspend fun getIdTypes(): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(eventType: EventType)

    @Query("DELETE FROM event_type WHERE id IN (:ids)")
    suspend fun deleteById(ids: List<String>)
}

@Dao
interface MovieAssociatedDao {
    @Query("SELECT * FROM event_movie WHERE eventId = :eventId")
    fun getLiveAssociatedMovies(eventId: String): LiveData<List<EventAssociatedMovie>>

    @Query("SELECT * FROM event_movie WHERE eventId = :eventId")
    suspend fun getAssociatedMovies(eventId: String): List<EventAssociatedMovie>

    @Query("SELECT movieId FROM event_movie WHERE eventId = :eventId AND boxofficeId = :boxofficeId")
    suspend fun getAssociatedMovieId(eventId: String, boxofficeId: String): String?

    @Query("SELECT boxofficeId FROM event_movie WHERE eventId = :eventId")
    fun getAssociatedBoxofficeIds(eventId: String): LiveData<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(movies: List<EventAssociatedMovie>)

    /**
     * Blocking, and matched by primary key; a movie with no stored row is not inserted.
     */
    @Update
    fun update(movie: EventAssociatedMovie)

    @Query("DELETE FROM event_movie WHERE eventId = :eventId")
    suspend fun deleteForEvent(eventId: String)
}

@Dao
interface EventShowtimeDao {
    @Query("SELECT * FROM event_showtime WHERE eventId = :eventId")
    fun getAssociatedShowtimes(eventId: String): LiveData<List<EventAssociatedShowtime>>

    /**
     * Showtimes linked to the event, sorted by the showtime column; a link without a showtime row
     * is dropped by the inner join.
     */
    @Query("SELECT showtime.* FROM showtime JOIN event_showtime ON showtime.id = event_showtime.showtimeId WHERE event_showtime.eventId = :eventId ORDER BY showtime.showtime")
    suspend fun getShowtimesForEvent(eventId: String): List<Showtime>

    @Query("SELECT showtimeId FROM event_showtime WHERE eventId = :eventId AND movieId = :movieId")
    fun getAssociatedShowtimIds(eventId: String, movieId: String): LiveData<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(showtimes: List<EventAssociatedShowtime>)

    /**
     * Clears links for every event, not just one.
     */
    @Query("DELETE FROM event_showtime")
    suspend fun deleteAll()
}

@Dao
interface EventTheaterDao {
    /**
     * The inner join drops links whose theater row is missing; results are sorted by name.
     */
    @Query("SELECT theater.* FROM theater JOIN event_theater ON theater.id = event_theater.theaterId WHERE event_theater.eventId = :eventId ORDER BY theater.name")
    fun getTheatersByEventId(eventId: String): LiveData<List<Theater>>

    @Query("SELECT theaterId FROM event_theater WHERE eventId = :eventId")
    suspend fun getTheaterIdsForEventId(eventId: String): List<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(theaters: List<EventTheater>)

    @Query("DELETE FROM event_theater WHERE eventId = :eventId")
    suspend fun deleteForEvent(eventId: String)
}

@Dao
abstract class EmergenciesDao {
    @Query("SELECT * FROM emergency")
    abstract fun getLive(): LiveData<List<Emergency>>

    @Insert
    abstract suspend fun insert(emergencies: List<Emergency>)

    @Query("DELETE FROM emergency")
    abstract suspend fun clear()

    // The notices become the fetched ones
    @Transaction
    open suspend fun insertEmergencies(context: Context, emergencies: List<Emergency>) {
        // Clear then insert inside the transaction, so observers of getLive never see old and new
        // notices mixed and the plain insert meets no leftover rows.
        clear()
        // An empty list leaves no notices at all.
        insert(emergencies)
    }
}
