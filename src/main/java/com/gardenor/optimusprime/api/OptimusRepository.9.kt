package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.MovieDetailsFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.Utils
import java.io.InterruptedIOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import retrofit2.Response

// Holds two movie fetches, one by internal id and one by boxoffice id. Each looks up
// favourite ids and the last known location, requests the movie, stores it and reports
// the outcome.
class OptimusRepository : CoroutineScope {

    companion object {
        private const val TAG = "OptimusRepository"

        // For Singleton instantiation
        @Volatile
        private var INSTANCE: OptimusRepository? = null

        fun getInstance() =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: OptimusRepository().also { INSTANCE = it }
            }
    }

    val apiService = Api.retrofitService
    private val database : MyDatabase

    init {
        database = getDatabase()
    }

    /**
     * Runs in this repository's coroutine scope and returns at once. The outcome arrives only
     * through movieListener: ongetId on success, onFailed on any failure.
     */
    fun fetchSingleInternalMovie(
        context: Context,
        internalId: String,
        movieListener: IdListener
    ){
        launch {
            Log.d(TAG, "=== fetchSingleInternalMovie ===")
            try {
                var awaitedRequest : Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>
                val favIds = this@OptimusRepository.getFavouriteIds()
                // The ids are sent as one comma-separated string, e.g. [12, 40] becomes "12,40".
                val favIdString = favIds.joinToString(",")

                // Reads a single snapshot of the last location. It may be null or carry an error,
                // and then the request goes out without location or favourites.
                var gpsLocation = OptimusLocationManager.getLastLocation().value
                // The location and favourite ids are only sent when a valid location is known
                awaitedRequest =
                        if(gpsLocation != null && gpsLocation.error === LocationError.NO_ERROR && gpsLocation.location != null
                            && gpsLocation.location?.latitude != null && gpsLocation.location?.longitude != null) {
                            // The condition above already requires location to be non-null, so
                            // these reads follow that check.
                            val lat: Double = gpsLocation.location!!.getLatitude()
                            val lng: Double = gpsLocation.location!!.getLongitude()
                            apiService.getSingleMovieInternalAsync(
                                internalId = internalId,
                                detailed = true,
                                lat = lat,
                                lng = lng,
                                locDist = 50,
                                unit = Utils.getDistanceUnit(),
                                locMax = 1,
                                favIds = favIdString
                            )
                        }
                else{
                    apiService.getSingleMovieInternalAsync(
                        internalId = internalId,
                        detailed = true,
                        )
                        }

                // Suspends until the request finishes. Network exceptions, timeouts included,
                // surface here and reach the catch below.
                val response = awaitedRequest.await()

                Log.d(TAG, response.toString())

                val networkFeed = response.body()

                // Retrofit gives a null body for non-2xx responses. A body whose isSuccess() is
                // false also counts as failure. return@launch ends only this coroutine.
                if (networkFeed == null || !networkFeed.isSuccess()) {
                    Log.e(TAG, "fetchSingleInternalMovie error")
                    movieListener.onFailed()
                    handleError(context, networkFeed?.error(), response.raw())
                    return@launch
                }

                // The movie is stored before the listener gets its id, so anything that looks it
                // up by that id finds it.
                getDatabase().theaterWithMoviesDao().insertMovieWithShowdates(
                    context = context,
                    movieId = networkFeed.singleData().id,
                    movieDetailsFeed = networkFeed.singleData(),
                    database = getDatabase()
                )
                movieListener.ongetId(networkFeed.singleData().id)

            } catch (e: Exception) {
                movieListener.onFailed()
                // SocketTimeoutException extends InterruptedIOException, so timeouts show the long
                // redirect message instead of the generic error.
                if(e is InterruptedIOException){
                    displayErrorMessage(context, context.getString(R.string.redirect_to_homepage), Toast.LENGTH_LONG);
                }else{
                    displayErrorMessage(context, e)
                }
            }
        }
    }

    /**
     * Same flow as fetchSingleInternalMovie, keyed by the boxoffice id. The stored row and the
     * reported id use the id from the response, not boxofficeId.
     */
    fun fetchSingleBoxofficeMovie(
        context: Context,
        boxofficeId: String,
        movieListener: IdListener
    ){
        launch {
            Log.d(TAG, "=== fetchSingleBoxofficeMovie ===")
            try {
                var awaitedRequest : Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>
                val favIds = this@OptimusRepository.getFavouriteIds()
                val favIdString = favIds.joinToString(",")

                // Same single snapshot of the last location. Without a valid one, neither location
                // nor favourites are sent.
                var gpsLocation = OptimusLocationManager.getLastLocation().value
                // The location and favourite ids are only sent when a valid location is known
                awaitedRequest =
                    if(gpsLocation != null && gpsLocation.error === LocationError.NO_ERROR && gpsLocation.location != null
                        && gpsLocation.location?.latitude != null && gpsLocation.location?.longitude != null) {
                        val lat: Double = gpsLocation.location!!.getLatitude()
                        val lng: Double = gpsLocation.location!!.getLongitude()
                        apiService.getSingleMovieBoxofficeAsync(
                            boxOfficeId = boxofficeId,
                            detailed = true,
                            lat = lat,
                            lng = lng,
                            locDist = 50,
                            unit = Utils.getDistanceUnit(),
                            locMax = 1,
                            favIds = favIdString)
                    }
                    else{
                        apiService.getSingleMovieBoxofficeAsync(
                            boxOfficeId = boxofficeId,
                            detailed = true,
                            )
                    }

                val response = awaitedRequest.await()

                Log.d(TAG, response.toString())

                val networkFeed = response.body()

                if (networkFeed == null || !networkFeed.isSuccess()) {
                    Log.e(TAG, "fetchSingleBoxofficeMovie error")
                    movieListener.onFailed()
                    handleError(context, networkFeed?.error(), response.raw())
                    return@launch
                }

                getDatabase().theaterWithMoviesDao().insertMovieWithShowdates(
                    context = context,
                    movieId = networkFeed.singleData().id,
                    movieDetailsFeed = networkFeed.singleData(),
                    database = getDatabase()
                )
                movieListener.ongetId(networkFeed.singleData().id)

            } catch (e: Exception) {
                movieListener.onFailed()
                if(e is InterruptedIOException){
                    displayErrorMessage(context, context.getString(R.string.redirect_to_homepage), Toast.LENGTH_LONG);
                }else{
                    displayErrorMessage(context, e)
                }
            }
        }
    }

}
