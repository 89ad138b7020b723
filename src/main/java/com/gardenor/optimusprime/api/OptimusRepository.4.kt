package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.MovieFeed
import com.gardenor.optimusprime.api.feed.TheaterFeed
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class OptimusRepository : CoroutineScope {

    companion object {
        private const val TAG = "OptimusRepository"
        /**
         * The search radius is 50 in Utils.distanceUnit, and only page 1 is requested.
         */
        private const val DISTANCE = 50
        private const val PAGE = 1
    }

    private val apiService: APIService

    suspend fun fetchTheaters(context: Context, latitude: Double?, longitude: Double?) {
        withContext(Dispatchers.IO) {
            Log.d(TAG, "=== fetchTheaters ===")
            val theatersId = getFavouriteIds()
            // For favourite ids [12, 40] this gives "12,40"; with no favourites it is empty and
            // the plain location request is used.
            val idsProperty = theatersId.joinToString(",")
            val theatersRequest = when {
                // Latitude and longitude must be both null or both set; only the both-null case
                // avoids the !! calls below.
                latitude == null && longitude == null -> apiService.getTheatersAsync()
                idsProperty.isEmpty() -> apiService.getTheatersAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, PAGE)
                else -> apiService.getTheatersAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, idsProperty, PAGE)
            }

            val theatersDao = getDatabase().theaterDao()
            try {
                val response: Response<DataNetworkFeed<TheaterFeed>> = theatersRequest.await()
                Log.d(TAG, response.toString())
                val theatersFeed = response.body()
                if (theatersFeed != null && theatersFeed.isSuccess()) {
                    // The cast gives a mutable list; after the loop it holds only stored theater
                    // ids that the feed did not return.
                    val ids = theatersDao.getExistingTheatersId() as ArrayList<Int>
                    theatersFeed.data().forEach {
                        theatersDao.insertOrUpdate(Theater(it))
                        ids.remove(it.id)
                    }
                    // Theaters no longer returned by the feed and not marked as favourite are obsolete
                    val obsoleteIds = ArrayList<Int>()
                    for (id in ids) {
                        // A result of 0 means not a favourite, so favourite theaters are kept even
                        // when the feed omits them.
                        if (getDatabase().favouriteDao().isActualFavourite(id) == 0) {
                            obsoleteIds.add(id)
                        }
                    }

                    if (obsoleteIds.isNotEmpty()) {
                        // Rows keyed by theater id go first, so none are left pointing at a
                        // theater deleted on the last line.
                        getDatabase().theaterAttributeDao().deleteAttributesForOldTheaters(obsoleteIds)
                        getDatabase().showdateDao().deleteShowdatesForTheater(obsoleteIds)
                        getDatabase().showtimeDao().deleteShowtimesForTheater(obsoleteIds)
                        getDatabase().movieDao().deleteMovieTheaterByTheaterId(obsoleteIds)
                        theatersDao.deleteSpecificTheaters(obsoleteIds)
                    }
                } else {
                    // A null body gives a null error, so handleError also gets the raw response.
                    val errorNetwork = theatersFeed?.error()
                    handleError(context, errorNetwork, response.raw())
                }
            } catch (e: Exception) {
                // Network and parsing failures are shown to the user and not rethrown, so the
                // caller sees a normal return.
                displayErrorMessage(context, e)
            }
        }
    }

    suspend fun fetchNowPlayingMovies(context: Context) = fetchNowPlayingMovies(context, null, null)

    suspend fun fetchNowPlayingMovies(context: Context, latitude: Double?, longitude: Double?): Unit = withContext(Dispatchers.IO) {
        Log.d(TAG, "=== fetchNowPlayingMovies ===")
        val theatersId = getFavouriteIds()
        val idsProperty = theatersId.joinToString(",")
        val movieRequest = when {
            latitude == null && longitude == null -> apiService.getNowPlayingMoviesAsync()
            idsProperty.isEmpty() -> apiService.getNowPlayingMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, PAGE)
            else -> apiService.getNowPlayingMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, idsProperty, PAGE)
        }

        val moviesDao = getDatabase().movieDao()
        try {
            val response: Response<DataNetworkFeed<MovieFeed>> = movieRequest.await()
            Log.d(TAG, response.toString())
            val moviesFeed = response.body()
            if (moviesFeed != null && moviesFeed.isSuccess()) {
                // Unlike theaters, stored now-playing movies missing from the feed are deleted
                // with no favourite check.
                val ids = moviesDao.getExistingNowPlayingMovies() as ArrayList<String>
                moviesFeed.data().forEach {
                    moviesDao.insertOrUpdate(Movie(it), it.mediaItems, true, null)
                    ids.remove(it.id)
                }
                if (ids.isNotEmpty()) moviesDao.deleteAllByMovieId(ids)
            } else {
                val errorNetwork = moviesFeed?.error()
                handleError(context, errorNetwork, response.raw())
            }
        } catch (e: Exception) {
            displayErrorMessage(context, e)
        }
    }

    suspend fun fetchComingSoonMovies(context: Context) = fetchComingSoonMovies(context, null, null)

}
