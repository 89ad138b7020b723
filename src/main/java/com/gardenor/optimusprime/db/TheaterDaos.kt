/*
 * Room DAOs for theaters, favourites, movies, pictures, showtimes, show days, attributes,
 * groupings and location history. Reads come as suspend functions returning a snapshot or as
 * LiveData that Room re-runs whenever a table in the query changes. Writes mostly use REPLACE, so
 * a row with a stored primary key is overwritten. Link rows carry the owner ids that the
 * delete-by-id queries use, and MovieDao.insertOrUpdate and deleteAllByMovieId chain several of
 * these DAOs inside one transaction through the database it holds.
 */
package com.gardenor.optimusprime.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.gardenor.optimusprime.api.feed.MediaItemFeed
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Grouping
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.MovieTheater
import com.gardenor.optimusprime.model.PhotoGallery
import com.gardenor.optimusprime.model.Showdate
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.model.TheaterAttribute

@Dao
interface TheaterDao {
    @Query("SELECT * FROM theater ORDER BY name")
    fun getLiveDataTheaters(): LiveData<List<Theater>>

    @Query("SELECT * FROM theater ORDER BY name")
    suspend fun getTheaters(): List<Theater>

    @Query("SELECT * FROM theater WHERE id = :id")
    fun getTheaterById(id: Int): LiveData<Theater?>

    /**
     * Null when no theater has this box office id; if several share it, Room returns the first row
     * the query yields.
     */
    @Query("SELECT * FROM theater WHERE boxofficeId = :boxofficeId")
    suspend fun getTheaterByBoxofficeId(boxofficeId: String): Theater?

    @Query("SELECT id FROM theater")
    suspend fun getExistingTheatersId(): List<Int>

    /**
     * REPLACE swaps the whole row with the same primary key, so every column comes from the given
     * theater, nulls included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(theater: Theater)

    /**
     * An empty list expands to IN (), which matches nothing; rows linked to these theaters in
     * other tables are removed only by their own delete queries.
     */
    @Query("DELETE FROM theater WHERE id IN (:ids)")
    suspend fun deleteSpecificTheaters(ids: List<Int>)
}

@Dao
interface FavouriteDao {
    @Query("SELECT theaterId FROM favourite")
    suspend fun getFavoriteIds(): List<Int>

    @Query("SELECT theaterId FROM favourite")
    fun getLiveFavoriteIds(): LiveData<List<Int>>

    @Query("SELECT * FROM theater WHERE id IN (:ids)")
    suspend fun getFavouriteTheaters(ids: List<Int>): List<Theater>

    /**
     * Room watches only the theater table here, so adding or removing a favourite does not re-run
     * it; a new id list needs a new call.
     */
    @Query("SELECT * FROM theater WHERE id IN (:ids)")
    fun getLiveDataFavouriteTheaters(ids: List<Int>): LiveData<List<Theater>>

    // 1 for a favourite, 0 otherwise
    @Query("SELECT COUNT(*) FROM favourite WHERE theaterId = :theaterId")
    suspend fun isActualFavourite(theaterId: Int): Int

    @Query("INSERT OR REPLACE INTO favourite (theaterId) VALUES (:theaterId)")
    suspend fun insertTheater(theaterId: Int)

    @Query("DELETE FROM favourite WHERE theaterId = :theaterId")
    suspend fun deleteTheater(theaterId: Int)
}

@Dao
interface TheaterAttributeDao {
    /**
     * The inner join returns only attributes that have both a link to this theater and a row in
     * attribute.
     */
    @Query("SELECT attribute.* FROM attribute JOIN theater_attribute ON attribute.id = theater_attribute.attributeId WHERE theater_attribute.theaterId = :theaterId")
    fun getAttributesForTheater(theaterId: Int): LiveData<List<Attribute>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(links: List<TheaterAttribute>)

    /**
     * TheaterWithMoviesDao.insertTheater calls this before inserting the feed's links, so links
     * absent from the new feed are dropped.
     */
    @Query("DELETE FROM theater_attribute WHERE theaterId IN (:theaterIds)")
    suspend fun deleteAttributesForOldTheaters(theaterIds: List<Int>)
}

/**
 * Room passes the database to the constructor, which lets the transactional methods below reach
 * the picture, showtime and show day DAOs.
 */
@Dao
abstract class MovieDao(private val database: MyDatabase) {
    @Query("SELECT * FROM movie WHERE nowPlaying = 1 ORDER BY releaseDate DESC")
    abstract suspend fun getNowPlayingMovies(): List<Movie>

    @Query("SELECT * FROM movie WHERE comingSoon = 1 ORDER BY releaseDate")
    abstract suspend fun getComingSoonMovies(): List<Movie>

    @Query("SELECT * FROM movie WHERE nowPlaying = 1 ORDER BY releaseDate DESC")
    abstract fun getLiveNowPlayingMovies(): LiveData<List<Movie>>

    @Query("SELECT * FROM movie WHERE comingSoon = 1 ORDER BY releaseDate")
    abstract fun getLiveComingSoonMovies(): LiveData<List<Movie>>

    @Query("SELECT id FROM movie WHERE nowPlaying = 1")
    abstract suspend fun getExistingNowPlayingMovies(): List<String>

    @Query("SELECT id FROM movie WHERE comingSoon = 1")
    abstract suspend fun getExistingComingSoonMovies(): List<String>

    /**
     * The LiveData keeps the ids it was created with, and rows do not necessarily come back in the
     * order of ids.
     */
    @Query("SELECT * FROM movie WHERE id IN (:ids)")
    abstract fun getMoviesWithIds(ids: List<String>): LiveData<List<Movie>>

    @Query("SELECT * FROM movie WHERE id = :movieId")
    abstract suspend fun getMovieById(movieId: String): Movie?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(movie: Movie)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertMovieTheaters(links: List<MovieTheater>)

    @Query("DELETE FROM movie_theater WHERE theaterId IN (:theaterIds)")
    abstract suspend fun deleteMovieTheaterByTheaterId(theaterIds: List<Int>)

    @Query("DELETE FROM movie_theater WHERE movieId IN (:movieIds)")
    abstract suspend fun deleteMovieTheaterByMovieId(movieIds: List<String>)

    @Query("DELETE FROM movie WHERE id IN (:ids)")
    abstract suspend fun deleteMovies(ids: List<String>)

    /**
     * Stores the movie and its pictures. A null flag keeps the one already stored, so a
     * now-playing fetch does not clear comingSoon and the other way round.
     */
    @Transaction
    open suspend fun insertOrUpdate(movie: Movie, mediaItems: List<MediaItemFeed>?, nowPlaying: Boolean?, comingSoon: Boolean?) {
        // Read before the insert because REPLACE overwrites the whole row, including flags this
        // fetch did not set.
        val stored = getMovieById(movie.id)
        // E.g. a coming-soon fetch passes nowPlaying null and comingSoon true: a stored
        // now-playing movie ends with both flags true, while a new movie gets nowPlaying false.
        // These assignments also change the caller's Movie object.
        movie.nowPlaying = nowPlaying ?: stored?.nowPlaying ?: false
        movie.comingSoon = comingSoon ?: stored?.comingSoon ?: false
        insert(movie)
        // replace clears the old pictures first, so a null or empty mediaItems leaves the movie
        // with none.
        database.photoGalleryDao().replace(movie.id, mediaItems)
    }

    // Deletes the movies with their pictures, showtimes, days and theater links
    @Transaction
    open suspend fun deleteAllByMovieId(ids: List<String>) {
        // All five deletes form one transaction, so a failure in any of them rolls the others
        // back; an empty ids list deletes nothing.
        database.photoGalleryDao().deleteForOwners(ids)
        database.showtimeDao().deleteShowtimesForMovies(ids)
        database.showdateDao().deleteShowdatesForMovies(ids)
        deleteMovieTheaterByMovieId(ids)
        deleteMovies(ids)
    }
}

@Dao
abstract class PhotoGalleryDao {
    @Query("SELECT * FROM photo_gallery WHERE ownerId = :movieId")
    abstract fun getGalleryByMovie(movieId: String): LiveData<List<PhotoGallery>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(pictures: List<PhotoGallery>)

    @Query("DELETE FROM photo_gallery WHERE ownerId IN (:ownerIds)")
    abstract suspend fun deleteForOwners(ownerIds: List<String>)

    // The pictures of a movie or event become the given ones
    @Transaction
    open suspend fun replace(ownerId: String, mediaItems: List<MediaItemFeed>?) {
        // Clearing first drops pictures missing from the new list; as one transaction, observers
        // of getGalleryByMovie see only the final set.
        deleteForOwners(listOf(ownerId))
        // Each url becomes a row tagged with ownerId; a null mediaItems gives an empty list, which
        // writes nothing.
        insert(mediaItems.orEmpty().map { PhotoGallery(ownerId, it.url) })
    }
}

@Dao
interface ShowtimeDao {
    @Query("SELECT * FROM showtime WHERE id IN (:ids) ORDER BY showtime")
    fun getByIds(ids: List<String>): LiveData<List<Showtime>>

    /**
     * day is matched as exact text, so it must be in the same format as the stored day.
     */
    @Query("SELECT * FROM showtime WHERE movieId = :movieId AND day = :day ORDER BY showtime")
    fun getAllShowtimeForMovieIdAndDate(movieId: String, day: String): LiveData<List<Showtime>>

    @Query("SELECT * FROM showtime WHERE theaterId = :theaterId AND day = :day ORDER BY showtime")
    fun getAllShowtimeForTheaterIdAndDate(theaterId: Int, day: String): LiveData<List<Showtime>>

    /**
     * A null day makes the condition day = NULL, which SQL never treats as true, so the result is
     * empty.
     */
    @Query("SELECT * FROM showtime WHERE theaterId = :theaterId AND day = :day ORDER BY showtime")
    suspend fun getAllDirectShowtimeForTheaterIdAndDate(theaterId: Int, day: String?): List<Showtime>

    @Query("SELECT * FROM showtime WHERE theaterId = :theaterId ORDER BY showtime")
    suspend fun getShowtimesForTheaterId(theaterId: Int): List<Showtime>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(showtimes: List<Showtime>)

    @Query("DELETE FROM showtime WHERE theaterId IN (:theaterIds)")
    suspend fun deleteShowtimesForTheater(theaterIds: List<Int>)

    @Query("DELETE FROM showtime WHERE movieId IN (:movieIds)")
    suspend fun deleteShowtimesForMovies(movieIds: List<String>)

    // day: "yyyy-MM-dd"
    @Query("DELETE FROM showtime WHERE day < :day")
    suspend fun deleteOlderThan(day: String)
}

@Dao
interface ShowdateDao {
    // The days from today on, in date order
    @Query("SELECT DISTINCT day FROM showdate WHERE movieId = :movieId AND day >= date('now', 'localtime') ORDER BY day")
    suspend fun getNextShowdateForMovie(movieId: String): List<String>

    /**
     * Through DISTINCT, several theaters showing the movie on the same day give one entry; past
     * days are included, unlike getNextShowdateForMovie.
     */
    @Query("SELECT DISTINCT day FROM showdate WHERE movieId = :movieId ORDER BY day")
    suspend fun getShowdatesForMovie(movieId: String): List<String>

    @Query("SELECT DISTINCT day FROM showdate WHERE movieId = :movieId ORDER BY day")
    fun getLiveShowdatesForMovie(movieId: String): LiveData<List<String>>

    @Query("SELECT DISTINCT day FROM showdate WHERE theaterId = :theaterId ORDER BY day")
    fun getLiveShowdatesForTheater(theaterId: Int): LiveData<List<String>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(showdates: List<Showdate>)

    @Query("DELETE FROM showdate WHERE theaterId IN (:theaterIds)")
    suspend fun deleteShowdatesForTheater(theaterIds: List<Int>)

    @Query("DELETE FROM showdate WHERE movieId IN (:movieIds)")
    suspend fun deleteShowdatesForMovies(movieIds: List<String>)

    /**
     * The comparison is on text, which follows date order only for zero-padded yyyy-MM-dd values,
     * the form ShowtimeDao.deleteOlderThan expects.
     */
    @Query("DELETE FROM showdate WHERE day < :day")
    suspend fun deleteOlderThan(day: String)
}

@Dao
interface AttributeDao {
    @Query("SELECT * FROM attribute WHERE id IN (:ids)")
    fun getLiveByIds(ids: List<String>): LiveData<List<Attribute>>

    @Query("SELECT * FROM attribute WHERE id IN (:ids)")
    suspend fun getByIds(ids: List<String>): List<Attribute>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(attributes: List<Attribute>)
}

// The attribute ids of groupings
@Dao
interface AttributeGroupingDao {
    /**
     * Unlike the IN queries below, this has no DISTINCT: each row of the grouping yields one id,
     * repeats included.
     */
    @Query("SELECT attributeId FROM `grouping` WHERE groupingId = :groupingId")
    fun getLiveDataAttributesFromGrouping(groupingId: String): LiveData<List<String>>

    /**
     * DISTINCT merges attributes shared by several of the given groupings.
     */
    @Query("SELECT DISTINCT attributeId FROM `grouping` WHERE groupingId IN (:groupingIds)")
    fun getLiveAttributesFromGroupingIds(groupingIds: List<String>): LiveData<List<String>>

    @Query("SELECT attributeId FROM `grouping` WHERE groupingId = :groupingId")
    suspend fun getAttributesFromGrouping(groupingId: String): List<String>

    @Query("SELECT DISTINCT attributeId FROM `grouping` WHERE groupingId IN (:groupingIds)")
    suspend fun getAttributesFromGroupingIds(groupingIds: List<String>): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(groupings: List<Grouping>)
}

@Dao
interface GroupingDao {
    @Query("SELECT * FROM `grouping` WHERE groupingId = :groupingId")
    suspend fun getById(groupingId: String): List<Grouping>
}

@Dao
interface LocationHistoryDao {
    /**
     * The row with the latest timestamp; emits null while the table is empty.
     */
    @Query("SELECT * FROM location_history ORDER BY timestamp DESC LIMIT 1")
    fun getLastLocation(): LiveData<LocationHistory?>

    @Query("SELECT * FROM location_history ORDER BY timestamp DESC LIMIT 10")
    fun getLiveLocations(): LiveData<List<LocationHistory>>

    @Query("SELECT * FROM location_history WHERE placeId = :placeId")
    suspend fun getByPlaceId(placeId: String): LocationHistory?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(location: LocationHistory)

    /**
     * Matches on the primary key and does nothing if no stored row has it.
     */
    @Update
    suspend fun update(location: LocationHistory)
}
