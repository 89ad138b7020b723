package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.switchMap
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.BasicStringListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OptimusRepository(private val apiService: APIService, val database: MyDatabase) : CoroutineScope {

    @WorkerThread
    suspend fun removeFavorite(context: Context, theater: Theater) {
        // Errors are shown to the user and logged but not rethrown, so the caller cannot tell
        // whether the delete happened.
        try {
            database.favouriteDao().deleteTheater(theater.id)
        } catch (e: Exception) {
            // A null theater name becomes an empty string in the message.
            val errorMessage = context.getString(R.string.error_remove_favorite, theater.name ?: "")
            displayErrorMessage(context, errorMessage)
            Log.e("OptimusRepository", e.toString())
        }
    }

    @AnyThread
    suspend fun addFavorite(context: Context, theater: Theater) {
        // Errors are shown and logged, not rethrown, so the caller cannot tell whether the insert
        // happened.
        try {
            database.favouriteDao().insertTheater(theater.id)
        } catch (e: Exception) {
            val errorMessage = context.getString(R.string.error_add_favorite, theater.name ?: "")
            displayErrorMessage(context, errorMessage)

            Log.e("OptimusRepository", e.toString())
        }
    }

    @WorkerThread
    suspend fun getNowPlayingMovies() = database.movieDao().getNowPlayingMovies()

    @WorkerThread
    suspend fun getComingSoonMovies() = database.movieDao().getComingSoonMovies()

    @AnyThread
    fun getMoviesWithIds(ids: List<String>) = database.movieDao().getMoviesWithIds(ids)

    @WorkerThread
    suspend fun getMovieById(movieId: String) = database.movieDao().getMovieById(movieId)

    @AnyThread
    fun getCardByNumber(cardNumber: String) = database.giftCardsDao().getCardByNumber(cardNumber)


    @AnyThread
    fun getGalleryByMovie(movieId: String) = database.photoGalleryDao().getGalleryByMovie(movieId)

    /**
     * Whenever the grouping's attribute id list changes, switchMap drops the previous attribute
     * query and observes a new one.
     */
    @AnyThread
    fun getAttributesInfosForShowtime(groupingId: String) =
        database.attributeGroupingDao().getLiveDataAttributesFromGrouping(groupingId)
            .switchMap { ids -> database.attributeDao().getLiveByIds(ids) }

    @AnyThread
    fun getLiveAttributesForGroupingIds(groupingIds: List<String>) =
        database.attributeGroupingDao().getLiveAttributesFromGroupingIds(groupingIds)
            .switchMap { ids -> database.attributeDao().getLiveByIds(ids) }

    /**
     * Attribute ids are resolved from the groupings first, then the attributes are loaded in a
     * second query.
     */
    @AnyThread
    suspend fun getAttributesForGroupingIds(groupingIds: List<String>) =
        database.attributeDao().getByIds(database.attributeGroupingDao().getAttributesFromGroupingIds(groupingIds))

    @WorkerThread
    suspend fun getGroupingById(groupingId: String) = database.groupingDao().getById(groupingId)

    @WorkerThread
    suspend fun getAttributesForGroupingId(groupingId: String): List<Attribute> =
        database.attributeDao().getByIds(database.attributeGroupingDao().getAttributesFromGrouping(groupingId))

    @WorkerThread
    suspend fun getAttributesFromShowtimes(showtimes: List<Showtime>) = getAttributesForGroupingIds(showtimes.map { it.groupingId })

    @WorkerThread
    fun getTheaterFromId(theaterId: Int) = database.theaterDao().getTheaterById(theaterId)

    @WorkerThread
    fun getShowtimesByIds(ids: List<String>) = database.showtimeDao().getByIds(ids)

    @AnyThread
    fun getShowtimesForMovieAndDay(movieId: String, day: String) = database.showtimeDao().getAllShowtimeForMovieIdAndDate(movieId, day)

    @AnyThread
    fun getShowtimesForTheaterAndDay(theaterId: Int, day: String) = database.showtimeDao().getAllShowtimeForTheaterIdAndDate(theaterId, day)

    @AnyThread
    fun getAssociatedShowtimIds(eventId: String, movieId: String) = database.eventShowtimeDao().getAssociatedShowtimIds(eventId, movieId)

    @WorkerThread
    suspend fun getShowtimesForTheaterId(theaterId: Int) = database.showtimeDao().getShowtimesForTheaterId(theaterId)

    @WorkerThread
    suspend fun getDirectShowtimesForTheaterAndDay(theaterId: Int, day: String?) =
        database.showtimeDao().getAllDirectShowtimeForTheaterIdAndDate(theaterId, day)

    @AnyThread
    fun getBookingPosterUrl(bookingReference: String) = database.bookingDao().getBookingPosterUrl(bookingReference)

    @AnyThread
    fun getAttributesInfosForTheater(theaterId: Int) = database.theaterAttributeDao().getAttributesForTheater(theaterId)

    @AnyThread
    fun getLiveBooking(bookingReference: String) = database.bookingDao().getLiveTicketByReference(bookingReference)

    @WorkerThread
    suspend fun getBooking(bookingReference: String) = database.bookingDao().getTicketByReference(bookingReference)

    @WorkerThread
    suspend fun getReceiptLines(bookingReference: String) = database.receiptLineDao().getLinesByBookingReference(bookingReference)

    fun getEmergencies() = database.emergenciesDao().getLive()

    // Refreshes the timestamp of an already saved location, otherwise stores the new one
    @AnyThread
    fun addChoosenLocation(newLocation: LocationHistory) {
        // The work runs in this repository's own scope, so the call returns before the lookup and
        // write finish and the caller gets no completion signal.
        launch {
            // The lookup must finish before choosing between insert and update, so an already
            // saved location is refreshed rather than stored a second time.
            val savedLocation = async { findSavedLocation(newLocation) }.await()
            if (savedLocation == null) {
                database.locationHistoryDao().insert(newLocation)
            } else {
                with(savedLocation) {
                    // Mutates the loaded row in place and writes it back, so only its timestamp
                    // changes.
                    timestamp = System.currentTimeMillis()
                    database.locationHistoryDao().update(savedLocation)
                }
            }
        }
    }

    @AnyThread
    fun createLoyaltyCardForGoogleWallet(cardNumber: String, listener: BasicStringListener?) {
        launch {
            val request = apiService.createLoyaltyCardForGooglePayForPasses(cardNumber)
            try {
                val response = request.await()
                with(response.body()) {
                    // A null or empty body counts as failure, so onSuccess only ever receives a
                    // non-empty string.
                    if (isNullOrEmpty()) {
                        listener?.onFailed()
                    } else {
                        listener?.onSuccess(this)
                    }
                }
            } catch (e: Exception) {
                // Any failure while awaiting the response ends in onFailed without the exception;
                // with a null listener the result is silently dropped.
                listener?.onFailed()
            }
        }
    }

}
