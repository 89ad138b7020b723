package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.EventAssociatedMovie
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Repository over the API and the local database; fire-and-forget work is started with launch in
 * its own coroutine scope.
 */
class OptimusRepository private constructor(
    private val apiService: APIService,
    private val database: MyDatabase
) : CoroutineScope {
    private val loadingShowtimes = MutableLiveData<Boolean>()
    private val fetchTickets = SingleLiveEvent<Unit>()

    suspend fun fetchAssociatedMovieShowtimes(
        context: Context,
        eventId: String,
        associatedMovie: EventAssociatedMovie
    ) {

        Log.d(
            TAG,
            "=== fetchAssociatedMoviesShowmtimes boxofficeId:${associatedMovie.boxofficeId} ==="
        )
        try {
            loadingShowtimes.postValue(false)
            val favoris = getFavouriteIds().joinToString(",")
            val location = OptimusLocationManager.getLastLocation().value
            // Coordinates are sent only when the last location has no error and both latitude and
            // longitude are present; otherwise the call relies on the parameter defaults of
            // getSingleEventShowtimesAsync.
            val response = if (location != null && location.error == LocationError.NO_ERROR && location.location != null
                && location.location?.latitude != null && location.location?.longitude != null) {
                apiService.getSingleEventShowtimesAsync(
                    eventId,
                    associatedMovie.boxofficeId,
                    location.location!!.latitude,
                    location.location!!.longitude,
                    50,
                    Utils.getDistanceUnit(),
                    1,
                    favoris,
                    "attribute"
                ).await()
            } else {
                apiService.getSingleEventShowtimesAsync(
                    token = eventId,
                    locationId = associatedMovie.boxofficeId,
                    myFavoritesids = favoris,
                    extraField = "attribute"
                ).await()
            }
            Log.d(TAG, "$response")

            val body = response.body()
            if (body != null && body.isSuccess) {
                val feed = body.singleData()
                // Both inserts run before fixMovieAssociationId, so the associated movie is only
                // relinked to feed.id once its rows have been written.
                database.theaterWithMoviesDao().insertMovieWithShowdates(
                    context,
                    feed.id,
                    feed,
                    database
                )
                database.theaterWithMoviesDao().insertShowtimesForEventMovie(
                    context,
                    eventId,
                    feed.id,
                    feed,
                    database
                )
                // Mutates the caller's EventAssociatedMovie as well as the stored row.
                fixMovieAssociationId(associatedMovie, feed.id)

                loadingShowtimes.postValue(false)
            } else {
                loadingShowtimes.postValue(false)
                val error = body?.error()
                // Prefers the code from the response body and falls back to the HTTP status.
                val errorCode = error?.code ?: response.raw().code

                // A 404 is dropped without any message; every other failure goes to handleError.
                if (errorCode != 404) {
                    handleError(context, error, response.raw())
                }
            }
        } catch (exception: Exception) {
            loadingShowtimes.postValue(false)
            displayErrorMessage(
                context,
                exception
            )
        }
    }

    fun fixMovieAssociationId(movie: EventAssociatedMovie, movieId: String) {
        movie.movieId = movieId
        database.movieAssociatedDao().update(movie)
    }

    /**
     * Returns the session id, or null after reporting any failure through handleError or
     * displayErrorMessage.
     */
    suspend fun initBookingSession(context: Context, showtimeId: String, theaterId: Int): String? {
        Log.d(TAG, "=== initBookingSession ===")
        val request =
            apiService.createBookingSession(
                BookingSessionItem(
                    showtimeId,
                    theaterId.toString()
                )
            )
        try {
            val response = request.await()
            val body = response.body()

            if (body != null && body.isSuccess) {
                return body.singleData().sessionId

            } else {
                handleError(context, body?.error(), response.raw())
            }
        } catch (exception: Exception) {
            displayErrorMessage(context, exception)
        }
        return null
    }

    /**
     * Fire-and-forget: the caller gets no result or completion signal.
     */
    fun cancelBookingSession(context: Context, sessionId: String) {
        launch {
            cancelBookingSessionCoroutine(sessionId, this@OptimusRepository, context)
        }
    }

    fun logUserOrRefresh(
        context: Context,
        hasTriedToConnectToAccount: Boolean,
        onSuccess: () -> Unit,
        onFail: (Boolean) -> Unit,
        recaptchaHandle: RecaptchaHandle? = null,
        loginUserInfoInstance: LoginUserInfo? = null
    ) {
        Log.d(TAG, "=== logUserOrRefresh - hasTriedToConnect:$hasTriedToConnectToAccount ===")

        val userManager = UserManager(context)
        // Any missing credential, or reconnect-at-reopen being off, blocks an automatic login from
        // stored data.
        val shouldConnectFromUserManager =
            userManager.identifier.isEmpty() ||
                    userManager.password.isEmpty() ||
                    !userManager.connectUserAtReopen

        // An explicit loginUserInfoInstance bypasses the stored-credential check, but a previous
        // attempt always ends in failure. onFail is only ever called with false here.
        if ((shouldConnectFromUserManager && loginUserInfoInstance == null) || hasTriedToConnectToAccount) {
            Log.d(TAG, "hasTriedToConnectToAccount and failed")
            onFail(false)
        } else {
            val loginUserInfo = loginUserInfoInstance ?:
                    LoginUserInfo(
                        userManager.identifier,
                        userManager.password
                    )

            InjectorUtils.provideRepository(context).loginUser(
                context,
                loginUserInfo,
                null,
                object : LoginListener {
                    override fun onSuccessfulLogin() {
                        onSuccess()
                    }

                    // Invalid credentials keep the stored user. A failure despite valid
                    // credentials disconnects the user before reporting.
                    override fun onFailedLogin(isValidCredentials: Boolean) {
                        if (!isValidCredentials) {
                            onFail(false)
                            return
                        }

                        userManager.disconnectUser()
                        onFail(false)
                    }
                }
            )
        }
    }

    fun refreshUserSession(
        context: Context,
        usingRefreshToken: Boolean,
        loginListener: LoginListener?
    ) {
        Log.d(TAG, "=== refreshUserSession - RefreshToken:$usingRefreshToken ===")
        // The request is built here, then awaited inside the coroutine. With a refresh token it
        // logs in again; otherwise it fetches the profile for the stored session id.
        val request = if (usingRefreshToken) {
            val userManager = UserManager(context)
            val refreshToken = userManager.memberRefreshToken
            apiService.loginWithRefreshSession(MemberRefreshToken(refreshToken))
        } else {
            val userManager = UserManager(context)
            val sessionId = userManager.sessionId
            apiService.getProfile(MemberSessionId(sessionId))
        }
        launch {
            refreshUserSessionCoroutine(
                request,
                usingRefreshToken,
                context,
                this@OptimusRepository,
                loginListener
            )
        }
    }

    fun loginUser(
        context: Context,
        loginUserInfo: LoginUserInfo,
        token: String?,
        loginListener: LoginListener?
    ) {
        launch {
            loginUserCoroutine(loginUserInfo, this@OptimusRepository, token, loginListener, context)
        }
    }

    fun logoutUser(context: Context) {
        // Only local user state is cleared; no API call is made.
        UserManager(context).disconnectUser()
    }

    fun getFetchTickets(): SingleLiveEvent<Unit> {
        return fetchTickets
    }

    companion object {
        const val TAG = "OptimusRepository"
    }
}
