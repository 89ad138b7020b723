package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.BasicListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// This excerpt is one part of the OptimusRepository class. It covers fetching a theater's
// showtimes for a given date, optionally with their movies, and reporting failures.
// Members used here but declared elsewhere in the class:
//   fun getDatabase(): MyDatabase
//   fun getLoadingShowtimes(): MutableLiveData<Boolean>
//   fun fetchSingleMovie(context: Context, movieId: String, listener: BasicListener)
//   suspend fun handleError(context: Context, errorNetwork: DataNetworkFeed.NetworkError<*>?, rawError: Response)
//   suspend fun displayErrorMessage(context: Context, e: Exception)
class OptimusRepository() : CoroutineScope {

    private val apiService: APIService = ServiceFactory.getAPIServiceInstance()

    private val TAG = "OptimusRepository"

    private lateinit var database : MyDatabase


    /**
     * Fetches one theater's showtimes for a single date and stores them, either directly or, with
     * fetchMovies, per listed movie. The loading flag is set at the start and cleared on every
     * path.
     */
    fun fetchSingleTheaterWithSpecificDate(
        context: Context,
        theaterId: Int,
        date: String,
        fetchMovies: Boolean) {
        launch {
            Log.d(TAG, "=== fetchSingleTheaterWithSpecificDate ===")

            // postValue is used because it may be called from any thread.
            getLoadingShowtimes().postValue(true)
            val typeFilter: String = "attribute"
            // Both bounds equal the date, so the request covers exactly that one day.
            val showtimeFrom: String = date
            val showtimeTo: String = date
            val deferred = apiService.getSingleTheaterAsync(theaterId, typeFilter, showtimeFrom, showtimeTo)

            try {
                var response = deferred.await()

                Log.d(TAG, response.toString())
                val data = response.body()
                if (data != null && data.isSuccess) {

                    if (!fetchMovies) {

                        getDatabase().theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                context,
                                theaterId,
                                data.singleData(),
                                getDatabase()
                        )

                    } else {

                        val movies = data.singleData().movies

                        // Storing happens inside this loop, so a null or empty movie list stores
                        // no showtimes.
                        movies?.forEach {

                            val movie = getDatabase().movieDao().getMovieById(it.id)
                            // A null or empty title counts as the movie not being stored yet.
                            if (movie.title.isNullOrEmpty()) {

                                // The movie is not stored yet: fetch it first, then store the showtimes
                                fetchSingleMovie(
                                        context,
                                        it.id,
                                        object : BasicListener {
                                            override fun onSuccess() {
                                                // The callback runs outside this coroutine, so a new
                                                // one is launched in this scope; this insert can
                                                // finish after the loading flag was cleared.
                                                launch {
                                                    getDatabase().theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                                            context,
                                                            theaterId,
                                                            data.singleData(),
                                                            getDatabase()
                                                    )
                                                }
                                            }

                                        })

                            } else {
                                getDatabase().theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                        context,
                                        theaterId,
                                        data.singleData(),
                                        getDatabase()
                                )
                            }

                        }
                    }

                    getLoadingShowtimes().postValue(false)


                } else {
                    // A null body also lands here, passing a null error along with the raw
                    // response.
                    getLoadingShowtimes().postValue(false)
                    handleError(context, data?.error(), response.raw())
                }


            } catch (e: Exception) {
                getLoadingShowtimes().postValue(false)

                displayErrorMessage(context, e)

            }
        }
    }


}
