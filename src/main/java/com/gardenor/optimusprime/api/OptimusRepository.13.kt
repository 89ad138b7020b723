package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LiveData
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.EventType
import com.gardenor.optimusprime.utils.BookingWebviewListener
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.notifications.createMovieReminder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

// This part of the OptimusRepository class covers fetching events from the network and storing them,
// reporting errors to the user, and querying showdates.
// Used here, declared in other parts:
// fun getDatabase(): MyDatabase
// suspend fun getFavouriteIds(): List<Int>
class OptimusRepository(internal val apiService: APIService,
                        private val database: MyDatabase) : CoroutineScope {

    fun fetchTicketFromWebview(context: Context, bookingId: String, bookingListener: BookingWebviewListener) {
        launch {
            fetchTicketFromWebviewAsync(bookingId, this@OptimusRepository, context, bookingListener)
        }
    }

    internal fun setReminderForTicket(context: Context, booking: Booking?) {
        // A reminder is created only for a non-null booking, and only when the film-reminder
        // preference is on.
        if (booking != null && Prefs(context).getFilmReminder())
            createMovieReminder(context, booking)
    }

    // EVENTS

    suspend fun fetchEvents(context: Context) {
        fetchEvents(context, null, null)
    }

    suspend fun fetchEvents(context: Context, latitude: Double?, longitude: Double?) {
        // The database reads, writes and network calls all run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            Log.d(TAG, "=== fetchEvents ===")
            val favouriteIds = getFavouriteIds()
            val favouritesString = favouriteIds.joinToString(",")

            try {
                val jsonResponse =
                    if (latitude == null && longitude == null) {
                        apiService.getEventsAsync().await()
                    } else if (favouritesString.isEmpty()) {
                        apiService.getEventsAsync(
                            latitude!!,
                            longitude!!,
                            50,
                            Utils.getDistanceUnit(),
                            1
                        )
                            .await()
                    } else {
                        apiService.getEventsAsync(
                            latitude!!,
                            longitude!!,
                            50,
                            Utils.getDistanceUnit(),
                            favouritesString,
                            1
                        )
                            .await()
                    }

                Log.d(TAG, "$jsonResponse")
                val feed = jsonResponse.body()
                if (feed == null || !feed.isSuccess) {
                    handleError(context, feed?.error(), jsonResponse.raw())
                } else {
                    // Both id lists are snapshots of what is stored now. Every id that comes back
                    // in the feed is removed from them, so whatever is left is stale and gets
                    // deleted.
                    val allEventTypesIds = getDatabase().eventTypesDao().getIdTypes() as ArrayList<String>
                    val allEventsIds = getDatabase().eventDao().getEventsIds() as ArrayList<String>

                    // If the feed has no eventTypes list, nothing is removed from the snapshot, so
                    // every stored event type is deleted below.
                    feed.singleData().eventTypes?.forEach { eventTypeFeed ->
                        getDatabase().eventTypesDao().insert(EventType(eventTypeFeed))
                        allEventTypesIds.remove(eventTypeFeed.id)
                    }
                    if (allEventTypesIds.isNotEmpty()) {
                        getDatabase().eventTypesDao().deleteById(allEventTypesIds)
                    }

                    // The feed position is passed into each Event as its index. A null events list
                    // deletes every stored event.
                    feed.singleData().events?.forEachIndexed { index, eventFeed ->
                        getDatabase().eventDao().insertOrUpdate(
                            Event(eventFeed, index),
                            eventFeed.getMediaItems()
                        )
                        allEventsIds.remove(eventFeed.id)
                    }
                    if (allEventsIds.isNotEmpty()) {
                        getDatabase().eventDao().deleteByEventIds(allEventsIds)
                    }
                }

            } catch (exception: Exception) {
                displayErrorMessage(context, exception)
            }
        }
    }

    internal fun getErrorMessage(errorNetwork: DataNetworkFeed.NetworkError<*>?, rawError: Response): String {
        // The feed's own error code wins over the HTTP status, e.g. "Not Found 404".
        return "${rawError.message()} ${errorNetwork?.code ?: rawError.code()}"
    }

    internal suspend fun handleError(
        context: Context,
        errorNetwork: DataNetworkFeed.NetworkError<*>?,
        rawError: Response
    ) {
        val message = "${errorNetwork?.message ?: rawError.message()} ${errorNetwork?.code ?: rawError.code()}"
        displayErrorMessage(context, message)
        Log.d(TAG, "${errorNetwork?.message ?: rawError.message()} ${errorNetwork?.code ?: rawError.code()}")
    }

    private suspend fun handleAssociatedMoviesShowtimesError(
        context: Context,
        errorNetwork: DataNetworkFeed.NetworkError<*>?,
        rawError: Response
    ) {
        val code = errorNetwork?.code ?: rawError.code()
        // A 404 for associated showtimes is never shown to the user. Every other code goes through
        // handleError.
        if (code != 404)
            handleError(context, errorNetwork, rawError)
    }

    suspend fun displayErrorMessage(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        // An empty message shows nothing.
        if (message.isNotEmpty()) {
            // Showing the message is switched to the main thread, because callers run on IO.
            withContext(Dispatchers.Main) {
                showErrorMessage(message, context, duration)
            }
        }
    }

    suspend fun displayErrorMessage(context: Context, e: Exception) {
        Log.e(TAG, "ErrorMessage: ${e.stackTraceToString()}")
        withContext(Dispatchers.Main) {
            showException(e, context)
        }
    }

    // SHOWTIMES

    suspend fun getNextShowdateForMovie(idMovie: String): List<String> {
        return database.showdateDao().getNextShowdateForMovie(idMovie)
    }

    suspend fun getShowdatesForMovie(idMovie: String): List<String> {
        return database.showdateDao().getShowdatesForMovie(idMovie)
    }

    fun getLiveShowdatesForMovie(idMovie: String): LiveData<List<String>> {
        return database.showdateDao().getLiveShowdatesForMovie(idMovie)
    }

    fun getLiveShowdatesForTheater(idTheater: Int): LiveData<List<String>> {
        return database.showdateDao().getLiveShowdatesForTheater(idTheater)
    }

    suspend fun getShowdatesForEvent(idEvent: String): List<String> {
        return database.eventShowtimeDao().getShowtimesForEvent(idEvent)
            .map {
                // Null rows and days are dropped and duplicates removed. The days are then sorted
                // as strings.
                it?.day
            }.filterNotNull().distinct().sorted()
    }

    companion object {
        private const val TAG = "OptimusRepository"
    }

}
