/*
 * Loads one movie's showtimes for a single date and stores them through the theater-with-movies
 * DAO. When a usable last location exists, the request also sends coordinates and favourite ids.
 * loadingShowtimes is posted true first and back to false on success, on a failed feed and in the
 * catch.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.Utils

internal suspend fun OptimusRepository.fetchSingleMovieWithSpecificDate(movieId: String, date: String, context: Context) {

    loadingShowtimes.postValue(true)
    try {
        val favList = getFavouriteIds()
        // Favourite ids travel as one comma-joined string, so ids a and b become "a,b".
        val favouritesAsString = favList.joinToString(",")

        val lastLocation = OptimusLocationManager.getLastLocation().value
        val location = lastLocation?.location
        // The location branch needs a location object and an error of NO_ERROR. Otherwise the
        // request sends only the id, the tracking id and the dates.
        val request = if (lastLocation != null &&
            lastLocation.error == LocationError.NO_ERROR &&
            location != null) {
            apiService.getSingleMovieAsync(
                id = movieId,
                _trackingId = "attribute",
                dateFrom = date,
                dateTo = date,
                latitude = location.latitude,
                longitude = location.longitude,
                radius = 50,
                distanceUnit = Utils.distanceUnit,
                preSort = 1,
                favourites = favouritesAsString
            )
        } else {
            apiService.getSingleMovieAsync(
                id = movieId,
                _trackingId = "attribute",
                dateFrom = date,
                dateTo = date
            )
        }

        val response = request.await()
        Log.d("OptimusRepository", response.toString())
        val feed = response.body()
        if (feed != null && feed.isSuccess()) {
            // Theaters are fetched before the showtimes are inserted.
            fetchTheaters(context)
            database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, movieId, feed.singleData(), database)
            loadingShowtimes.postValue(false)
        } else {
            loadingShowtimes.postValue(false)
            handleError(context, feed?.error(), response.raw())
        }
    } catch (ex: Exception) {
        loadingShowtimes.postValue(false)
        displayErrorMessage(context, ex)
    }
}
