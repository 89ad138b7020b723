package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.TheaterDetailsFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.utils.BasicListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Response
import kotlin.coroutines.CoroutineContext

/*
 * Launches coroutines that fetch theater showtimes for a date range or for a specific movie,
 * and stores the results.
 *
 * Members declared elsewhere in the class and used here:
 *   val loadingShowtimes: MutableLiveData<Boolean>
 *   fun fetchSingleMovie(context: Context, movieId: String, listener: BasicListener)
 *   suspend fun handleError(context: Context, errorNetwork: DataNetworkFeed.NetworkError<*>?, rawError: okhttp3.Response)
 *   suspend fun displayErrorMessage(context: Context, e: Exception)
 */
class OptimusRepository(private val apiService: APIService, val database: MyDatabase) : CoroutineScope{

    /**
     * Cancelling this job cancels every coroutine launched through this repository.
     */
    val job = Job()
    /**
     * Coroutines launched here run on the main thread unless a call switches dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job


    fun fetchSingleTheaterWithDateRange(context: Context, theaterId: Int , dateStart: String, dateEnd: String, fetchMovies: Boolean) {
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheaterWithDateRange ===")
            // Every path below posts false again. postValue is asynchronous, so a true quickly
            // followed by false may reach observers only as false.
            loadingShowtimes.postValue(true)
            val call = apiService.getSingleTheaterAsync(theaterId, "attribute",  dateStart, dateEnd)
            try {
                val response = call.await()

                Log.d("OptimusRepository", "$response")

                // A null body and a body with isSuccess false both go to handleError with the raw
                // HTTP response.
                val dataNetworkFeedTheaterDetails: DataNetworkFeed<TheaterDetailsFeed>? = response.body()

                if(dataNetworkFeedTheaterDetails != null && dataNetworkFeedTheaterDetails.isSuccess){
                    if (fetchMovies) {
                        // Make sure each movie is known locally before inserting the showtimes
                        dataNetworkFeedTheaterDetails.singleData().movies?.map {
                            val movieEntity = database.movieDao().getMovieById(it.id)
                            Log.d("MOVIE Title test" , "${movieEntity.title} ms)")
                            //Check if exist in local
                            if(movieEntity.title == null || movieEntity.title!!.isEmpty()){
                                fetchSingleMovie(context,it.id, object: BasicListener{
                                    override fun onSuccess(response: Response) {
                                        // handleError is a suspend function, so callback work is
                                        // started as a new coroutine in the surrounding
                                        // coroutine's scope.
                                        this@launch.launch {
                                            //Insert db
                                            database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, theaterId, dataNetworkFeedTheaterDetails.singleData(), database)
                                            loadingShowtimes.postValue(false)
                                        }
                                    }
                                    override fun onError(networkError: DataNetworkFeed.NetworkError<*>?, rawError: Response) {
                                        this@launch.launch {
                                            loadingShowtimes.postValue(false)
                                            handleError(context ,networkError, rawError)
                                        }
                                    }
                                })

                            }else{
                                //Insert db
                                database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, theaterId, dataNetworkFeedTheaterDetails.singleData(), database)
                            }
                        }
                        // This runs as soon as the loop ends, while fetchSingleMovie callbacks may
                        // still be pending. Those callbacks post false again when they finish.
                        loadingShowtimes.postValue(false)
                    }
                    else{
                        //Insert db
                        database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, theaterId, dataNetworkFeedTheaterDetails.singleData(), database)
                        loadingShowtimes.postValue(false)
                    }
                }
                else{
                    loadingShowtimes.postValue(false)
                    handleError(context ,dataNetworkFeedTheaterDetails?.error(), response.raw())
                }
            }
            catch (e: Exception) {
                loadingShowtimes.postValue(false)
                displayErrorMessage(context , e)
            }
        }

    }

    /**
     * Unlike the date-range fetch, this does not touch loadingShowtimes.
     */
    private fun fetchSingleTheaterWithSpecificMovie(context: Context,theaterId: Int, movieId: String) {
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheaterWithSpecificMovie ===")
            val call = apiService.getSingleTheaterAsync(theaterId , false)
            try {
                val response = call.await()
                Log.d("OptimusRepository", "$response")

                val dataNetworkFeedTheaterDetails: DataNetworkFeed<TheaterDetailsFeed>? = response.body()

                if(dataNetworkFeedTheaterDetails != null && dataNetworkFeedTheaterDetails.isSuccess){

                    database.theaterWithMoviesDao().insertTheaterWithShowdatesForSpecficMovie(context,theaterId,
                        dataNetworkFeedTheaterDetails.singleData(), movieId, database)

                }
                else{
                    handleError(context ,dataNetworkFeedTheaterDetails?.error(), response.raw())
                }
            }
            catch (e: Exception) {
                displayErrorMessage(context , e )
            }
        }

    }
}
