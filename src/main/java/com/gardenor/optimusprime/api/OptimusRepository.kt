package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gardenor.optimusprime.api.feed.ConnexionDataFeed
import com.gardenor.optimusprime.api.feed.ProfileFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.EventAssociatedMovie
import com.gardenor.optimusprime.model.EventAssociatedShowtime
import com.gardenor.optimusprime.model.EventType
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class OptimusRepository(
        private val apiService: APIService,
        private val appConfigService: AppConfigService,
        private val externalRequestService: ExternalRequestService,
        val database: MyDatabase
) : CoroutineScope {
    private val job = SupervisorJob()

    /**
     * Every coroutine launched from this repository runs on the IO dispatcher under one
     * SupervisorJob. A failing child does not cancel its siblings.
     */
    override val coroutineContext get() = Dispatchers.IO + job

    val loadingShowtimes = MutableLiveData<Boolean>(false)

    companion object {
        @Volatile
        private var instance: OptimusRepository? = null
    }

    /**
     * After cancel the job stays cancelled, so later launches in this scope are cancelled at once.
     */
    fun killJob() {
        job.cancel()
    }

    private val fetchTickets = SingleLiveEvent<Unit>()


    suspend fun getTickets() = database.bookingDao().getTickets()

    val liveTickets
        get() = database.bookingDao().getLiveDataTickets()

    val liveLastTickets
        get() = database.bookingDao().getLiveDataLastTickets()

    fun getLiveFutureTickets(date: String) =
            database.bookingDao().getLiveFutureTickets(date)

    val liveTheaters
        get() = database.theaterDao().getLiveDataTheaters()

    suspend fun getTheaters() = database.theaterDao().getTheaters()

    val liveDataEvents: LiveData<List<Event>>
        get() = database.eventDao().getLiveDataEvents()

    suspend fun getEvents(): List<Event> {
            return database.eventDao().getEvents()

    }

    suspend fun getEventType(id: String) = database.eventTypesDao().getType(id)

    suspend fun getEventsByFilter(filter: String) =
            database.eventDao().getEventsByFilter(filter)

    val liveDataEventsFilters: LiveData<List<EventType>>
        get() = database.eventTypesDao().getLiveDataEventsTypes()

    fun getEventById(eventId: String): LiveData<Event> {
        return database.eventDao().getEventLiveDataById(eventId)
    }

    fun getLiveMoviesAssociatedToEvent(eventId: String): LiveData<List<EventAssociatedMovie>> =
            database.movieAssociatedDao().getLiveAssociatedMovies(eventId)

    suspend fun getMoviesAssociatedToEvent(eventId: String) =
            database.movieAssociatedDao().getAssociatedMovies(eventId)

    suspend fun getAssociatedMovieId(eventId: String, boxofficeId: String) =
            database.movieAssociatedDao().getAssociatedMovieId(eventId, boxofficeId)

    fun getAssociatedBoxofficeIds(eventId: String) = database.movieAssociatedDao().getAssociatedBoxofficeIds(eventId)

    fun getShowtimesAssociatedToEvent(eventId: String): LiveData<List<EventAssociatedShowtime>> =
            database.eventShowtimeDao().getAssociatedShowtimes(eventId)

    suspend fun getShowtimesForEvent(eventId: String): List<Showtime> =
            database.eventShowtimeDao().getShowtimesForEvent(eventId)

    fun getTheatersForEventId(eventId: String): LiveData<List<Theater>> =
            database.eventTheaterDao().getTheatersByEventId(eventId)

    suspend fun getTheaterIdsForEventId(eventId: String) =
            database.eventTheaterDao().getTheaterIdsForEventId(eventId)


    suspend fun getFavouriteTheaters(ids: List<Int>) =
            database.favouriteDao().getFavouriteTheaters(ids)

    suspend fun getFavouriteIds() = database.favouriteDao().getFavoriteIds()

    fun getLiveDataFavouriteTheaters(ids: List<Int>) =
            database.favouriteDao().getLiveDataFavouriteTheaters(ids)


    val liveFavouriteTheaters
        get() = database.favouriteDao().getLiveFavoriteIds()


    suspend fun fetchAllAccountData(context: Context) {
        // refresh profile | refresh rewards | refresh transaction history | refresh booking list
        fetchProfileThenSynchronizeFavoriteTheaters(context)
        // Read after the profile step, so the three fetches below use the session id as it stands
        // once that step is done.
        val sessionId =  UserManager(context).sessionId
        fetchRewards(context, sessionId)
        fetchTransactionHistory(context, sessionId)
        fetchBookingList(context, sessionId)
    }

    suspend fun fetchProfileThenSynchronizeFavoriteTheaters(context: Context) {
        // A disconnected user gets no profile request at all.
        if (!UserManager(context).isConnected) return
        try {
            val response =  apiService.getProfile(MemberSessionId(UserManager(context).sessionId)).await()
            val profile = response.body()
            // A null body or an unsuccessful response both take the refresh-token path.
            if (profile?.isSuccess == true) {
                // session ok
                with(UserManager(context)) {// mettre à jour les infos
                    connectUserAtReopen = true
                    isConnected = true
                    // The cast throws if singleData is another type, and that exception lands in
                    // the catch below.
                    connectUser(connectionData = ConnectionData(profile.singleData() as ConnexionDataFeed))
                }
            } else {
                // refresh infos using refresh token
                refreshUserSession(context, true,  null )
            }

        } catch (e : Exception){
            // Failures are shown to the user instead of being rethrown, so fetchAllAccountData
            // always goes on to the remaining fetches.
            displayErrorMessage(context, e)
        }
    }


    private fun synchronizeFavoriteTheatersWithProfileFeed(context: Context, profileFeed: ProfileFeed?) {
        if(profileFeed == null) return

        // synchronize -> local favorite theaters with API favorite theaters
        GlobalScope.launch(Dispatchers.IO) {
            val theaterDao = database.theaterDao()
            val profileBoxofficeIds = profileFeed?.favoritesCinemas.orEmpty()
            // The preferred cinema is appended only when it is non-null and not blank.
            val profileBoxofficeIdsPlusLastPreferredCinema =
                if (profileFeed?.preferredCinema == null || profileFeed?.preferredCinema!!.isBlank()) profileBoxofficeIds
                else profileBoxofficeIds + profileFeed?.preferredCinema.toString()
            val profileIds : List<Int> = try {
                // Boxoffice ids with no matching local theater are dropped by mapNotNull. Any
                // exception during lookup yields an empty list, which the update then ignores.
                profileBoxofficeIdsPlusLastPreferredCinema.mapNotNull { item -> theaterDao.getTheaterByBoxofficeId(item)?.id }
            }catch (e : Exception){
                Log.e("OptimusRepository", "failed profileFeed boxofficeIds to ids conversion")
                emptyList()
            }

            updateLocalFavoriteTheaters(context, profileIds)
        }
    }

    suspend fun updateLocalFavoriteTheaters(context: Context, remoteFavoriteIds: List<Int>) {
        // An empty remote list returns here, so a profile with no favourites never clears the
        // local ones, and neither does a failed id conversion.
        if (remoteFavoriteIds.isEmpty()) return

        try {
            val favoriteDao = database.favouriteDao()

            val localIds = getFavouriteIds()
            // Set differences in both directions: local [1, 2, 3] and remote [2, 4] delete 1 and
            // 3, then insert 4, leaving the local favourites equal to the remote ones.
            val missingLocalFavoriteIds = remoteFavoriteIds.minus(localIds.toSet())
            val toRemoveOrAdd = localIds.minus(remoteFavoriteIds.toSet())
            toRemoveOrAdd.forEach { item -> favoriteDao.deleteTheater(item) }
            missingLocalFavoriteIds.forEach { item -> favoriteDao.insertTheater(item) }
        } catch (e : Exception){
            displayErrorMessage(context, e)
        }
    }

}
