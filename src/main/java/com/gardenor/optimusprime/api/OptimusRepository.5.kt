package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptimusRepository: CoroutineScope by CoroutineScope(Dispatchers.Main) {
    private val apiService: APIService = APIServiceGenerator.createService(APIService::class.java)

    // == Movies ===================================================================================

    suspend fun fetchComingSoonMovies(context: Context, latitude: Double?, longitude: Double?) {
        withContext(Dispatchers.IO) { // background thread

            Log.d("OptimusRepository", "=== fetchComingSoonMovies ===")

            val favoriteCinemaIds = getFavouriteIds()
            // With no favourites this is empty, which selects the overload without cinema ids.
            val pickedCinemaIds = favoriteCinemaIds.joinToString(",")
            // The unfiltered request is used only when both coordinates are null.
            val request = if (latitude == null && longitude == null) {
                apiService.getComingSoonMoviesAsync()
            } else {
                // if there is no favourite cinema yet, request the API without cinema ids
                if (pickedCinemaIds.isEmpty()) {
                    apiService.getComingSoonMoviesAsync(latitude!!, longitude!!, 50, Utils.distanceUnit, 1)
                }
                else {
                    apiService.getComingSoonMoviesAsync(latitude!!, longitude!!, 50, Utils.distanceUnit, pickedCinemaIds, 1)
                }
            }

            val dao = database.movieDao()

            try {
                // Network failures from await are caught and shown by displayErrorMessage.
                val response = request.await()

                Log.d("OptimusRepository", response.toString())

                val result = response.body()
                // A missing body or unsuccessful result leaves the database untouched.
                if (result == null || !result.isSuccess) {
                    handleError(context, result?.error(), response.raw())
                } else {
                    // Delete movies in data base that are no longer in the list
                    val goodResults = dao.getExistingComingSoonMovies() as ArrayList<String>
                    // goodResults starts as every stored coming-soon id and each returned id is
                    // removed, so what remains is stale. Stored [a, b, c] with response [b, d]
                    // deletes [a, c].
                    result.data().map { movie ->
                        dao.insertOrUpdate(Movie(movie), movie.getMediaItems(), null, true)
                        goodResults.remove(movie.id)
                    }
                    if (goodResults.isNotEmpty()) {
                        dao.deleteAllByMovieId(goodResults)
                    }
                }

            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    fun fetchEmergencies(context: Context) {
        fetchEmergencies(context, null, null)
    }

    fun fetchEmergencies(context: Context, latitude: Double?, longitude: Double?) {
        // Runs on this scope's Main dispatcher.
        launch {
            fetchEmergenciesRequest(latitude, longitude, context)
        }
    }

}
