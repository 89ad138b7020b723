package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fetches from apiService and stores successful results in database. Each fetch launches a
 * coroutine in this scope and returns before the request completes.
 */
class OptimusRepository(private val apiService: APIService, val database: MyDatabase) :
    CoroutineScope {


    fun fetchSingleMovie(context: Context, movieId: String, listener: BasicListener?) {
        launch {
            Log.d("OptimusRepository", "=== fetchSingleMovie ===")
            try {
                // Favourite ids are sent as one comma-separated string, e.g. ["12", "34"] becomes
                // "12,34".
                val favouriteids = getFavouriteIds().joinToString(separator = ",")

                val result = OptimusLocationManager.lastLocation.value
                val location = result?.location

                // Without a usable location the movie is requested without distance filtering
                val call = if (result != null && result.error == LocationError.NO_ERROR && location != null) {
                    apiService.getSingleMovieAsync(
                        movieId,
                        false,
                        location.latitude,
                        location.longitude,
                        50,
                        Utils.distanceUnit,
                        1,
                        favouriteids
                    )
                } else {
                    apiService.getSingleMovieAsync(movieId, false)
                }

                val response = call.await()

                Log.d("OptimusRepository", response.toString())

                val feed = response.body()
                if (feed != null && feed.isSuccess()) {
                    val dao = database.theaterWithMoviesDao()
                    val data = feed.singleData()
                    // The data is stored under the requested movieId, not an id read from the
                    // response.
                    dao.insertMovieWithShowdates(context, movieId, data, database)
                } else {
                    handleError(context, feed?.error(), response.raw())
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            } finally {
                // onFinish runs after success, an error response or an exception alike.
                listener?.onFinish()
            }
        }
    }

    fun fetchSingleMovieWithSpecificDate(context: Context, movieId: String, date: String) {
        launch {

            val dao = database.theaterWithMoviesDao()

            val singleMovieRequest = apiService.getSingleMovieWithSpecificDateAsync(
                movieId = movieId,
                selectedDate = date
            )

            val response = singleMovieRequest.await()
            Log.d("OptimusRepository", response.toString())

            val feed = response.body()
            if (feed != null && feed.isSuccess()) {
                val data = feed.singleData()
                dao.insertMovieWithShowdates(context, movieId, data, database)
            } else {
                handleError(context, feed?.error(), response.raw())
            }
        }
    }

    fun fetchSingleEvent(context: Context, eventId: String, listener: IdListener) {
        // This fetch runs on Dispatchers.IO, while the other fetches use the scope's own context.
        launch(Dispatchers.IO) {
            Log.d("OptimusRepository", "=== fetchSingleEvent ===")

            val call = apiService.getSingleEventAsync(eventId = eventId)

            var id : String? = null
            try {
                val response = call.await()

                Log.d("OptimusRepository", response.toString())

                val feed = response.body()
                if (feed != null && feed.isSuccess()) {
                    val data = feed.singleData()
                    id = data.id
                    val dat = database.eventShowtimeDao()
                    // Every stored event showtime is cleared, not only this event's, before the
                    // new event is inserted.
                    dat.deleteAll()
                    val dao = database.eventDao()
                    dao.insertAll(context, id, data, database)

                } else {
                    handleError(context, feed?.error(), response.raw())
                }
            }catch (e: Exception){
                displayErrorMessage(context, e)
            } finally {
                // Exactly one callback always fires. id is set only after a successful feed, so an
                // error response or any exception ends in onFailed.
                if (id != null)
                    listener.ongetId(id)
                else
                    listener.onFailed()
            }
        }
    }

}
