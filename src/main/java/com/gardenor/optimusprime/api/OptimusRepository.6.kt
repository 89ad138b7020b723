package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.api.feed.TheaterDetailsFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.BasicListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OptimusRepository(
    private val apiService: APIService,
    private val database: MyDatabase) : CoroutineScope {

    /**
     * Fetches a single theater with its showtimes and stores it in database, together with
     * the movies it shows. Movies that are not yet in database are fetched first.
     *
     * @param theaterId       A specific theater id to get data from.
     * @param listener        Listener that gets invoked once API call is done.
     */
    fun fetchSingleTheater(context: Context, theaterId: Int,
                           listener: BasicListener?) {
        // Runs in this repository's coroutine scope, so the call returns at once and completion is
        // reported only through the listener.
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheater ===")

            val singleTheaterAsync = apiService.getSingleTheaterAsync(theaterId, true)
            try {
                val response = singleTheaterAsync.await()

                Log.d("OptimusRepository", response.toString())

                if (response.body() != null && response.body()!!.isSuccess) {
                    (response.body()!!.singleData() as TheaterDetailsFeed).movies?.apply {
                        forEach { movie ->
                            //We first check if the movie is already in database. If no, we call the movie API to fetch it.
                            val databaseMovie = getDatabase().movieDao().getMovieById(movie.id)
                            // A stored movie with a null or empty title counts as missing and is
                            // fetched again.
                            if (databaseMovie?.title.isNullOrEmpty()) {
                                fetchSingleMovie(
                                    context,
                                    movie.id,
                                    object : BasicListener {
                                        // The insert launched here is a separate coroutine, so
                                        // neither the catch below nor the listener in finally
                                        // waits for it or sees its exceptions.
                                        override fun onFinish() {
                                            // Stores the theater once the missing movie has been fetched
                                            launch {
                                                getDatabase().theaterWithMoviesDao().insertTheaterWithShowdates(
                                                    context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, getDatabase())
                                            }
                                        }
                                    }
                                )
                            } else {
                                getDatabase().theaterWithMoviesDao().insertTheaterWithShowdates(
                                    context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, getDatabase())
                            }
                        }
                    }
                    // Runs even when movies is null or empty, so every successful response stores
                    // the theater at least once.
                    getDatabase().theaterWithMoviesDao().insertTheaterWithShowdates(
                        context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, getDatabase())
                } else {
                    //Handle network error
                    handleError(
                        context,
                        response.body()?.error(),
                        response.raw()
                    )
                }

            } catch (e: Exception) {
                // Also catches a ClassCastException when singleData() is not a TheaterDetailsFeed,
                // and any DAO failure.
                displayErrorMessage(
                    context,
                    e
                )
            } finally {
                // Invoked after success, API error and exception alike.
                listener?.onFinish()
            }
        }
    }

}
