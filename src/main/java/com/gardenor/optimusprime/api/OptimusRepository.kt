/*
 * Connects the app's screens to a remote API and a local database. Read methods return DAO results
 * directly, either as suspend lists or as LiveData. Fetch methods await a Deferred Retrofit
 * `Response` and check both the body and the feed's success flag. On success they write the feed
 * into the database, often deleting stored rows the feed no longer lists; on failure they go
 * through `handleError` or `displayErrorMessage`, which show messages on the main thread.
 * Fire-and-forget methods launch on the repository's own IO scope and report through listeners,
 * while suspend methods run in the caller's coroutine; `loadingShowtimes` is the flag shared by
 * the showtime fetches.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.feed.AvailableTicketsFeed
import com.gardenor.optimusprime.api.feed.ConnexionDataFeed
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.GiftCardListFeed
import com.gardenor.optimusprime.api.feed.MovieDetailsFeed
import com.gardenor.optimusprime.api.feed.MovieFeed
import com.gardenor.optimusprime.api.feed.ProfileFeed
import com.gardenor.optimusprime.api.feed.RewardOrderFeed
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.api.feed.TheaterDetailsFeed
import com.gardenor.optimusprime.api.feed.TheaterFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.AmountGiftCard
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.BodyCheckBalance
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.EventAssociatedMovie
import com.gardenor.optimusprime.model.EventAssociatedShowtime
import com.gardenor.optimusprime.model.EventType
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.model.RewardsDetails
import com.gardenor.optimusprime.model.SaleTicket
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.model.SummaryPayments
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import com.gardenor.optimusprime.utils.AppConfigListener
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.BookingFeedListener
import com.gardenor.optimusprime.utils.BookingListener
import com.gardenor.optimusprime.utils.BookingWebviewListener
import com.gardenor.optimusprime.utils.CompatibilityListener
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.InitPaymentListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.PrepareConcesssionListener
import com.gardenor.optimusprime.utils.SeatMapListener
import com.gardenor.optimusprime.utils.TicketsListener
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import com.gardenor.optimusprime.utils.livedata.call
import com.gardenor.optimusprime.utils.notifications.createMovieReminder
import com.gardenor.optimusprime.utils.notifications.removeAllMovieReminders
import com.gardenor.optimusprime.utils.notifications.removeMovieReminder
import com.gardenor.optimusprime.utils.notifications.updateReminders
import com.gardenor.util.application.AppsUtil
import com.google.android.gms.recaptcha.RecaptchaHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.InterruptedIOException
import java.net.UnknownHostException

/**
 * Holds the API services and the database for the whole app. `apiService`, `appConfigService` and
 * `database` are internal, so other code in the module can reach them. The repository also acts as
 * a `CoroutineScope`, and several methods pass `this` to top-level coroutine helpers so that their
 * work runs in this scope. Instances are meant to come from the companion's `get`, which keeps a
 * single shared repository.
 */
@Suppress("DEPRECATION")
class OptimusRepository(
        internal val apiService: APIService,
        internal val appConfigService: AppConfigService,
        private val externalRequestService: ExternalRequestService,
        internal val database: MyDatabase
) : CoroutineScope {
    /**
     * A `SupervisorJob` keeps one failed child coroutine from cancelling its siblings or the
     * scope. Every `launch` in this class is a child of this job, so `killJob` reaches all of
     * them.
     */
    private val job = SupervisorJob()

    /**
     * The getter rebuilds `Dispatchers.IO + job` on each access. Coroutines launched here
     * therefore start on IO threads, and listener calls that must reach the UI are wrapped in
     * `withContext(Dispatchers.Main)`.
     */
    override val coroutineContext get() = Dispatchers.IO + job

    /**
     * Starts false. The showtime fetches post true when they start and false on each exit path.
     * `postValue` lets IO threads write it, but several posts in quick succession may reach
     * observers as only the last value.
     */
    internal val loadingShowtimes = MutableLiveData<Boolean>(false)

    companion object {
        // Log tag. Some log calls spell out the same string literally instead of using it.
        const val TAG = "OptimusRepository"
        // Passed as the distance argument, together with `Utils.distanceUnit`, in every
        // location-filtered request.
        private const val DISTANCE = 50
        // Passed as the page argument of the theater, movie and event list requests.
        private const val PAGE = 1

        // `@Volatile` makes a write to `instance` visible to all threads, so the unlocked first
        // read in `get` sees the repository once it has been published.
        @Volatile
        private var instance: OptimusRepository? = null

        // Uses double-checked locking. The unlocked read is the fast path, and the second read
        // inside `synchronized` stops two racing threads from creating two repositories. Once an
        // instance exists, the arguments are ignored and the first repository is returned.
        fun get(apiService: APIService,
                appConfigService: AppConfigService,
                externalRequestService: ExternalRequestService,
                database: MyDatabase): OptimusRepository {
            return instance
                    ?: synchronized(OptimusRepository::class) {
                        instance
                                ?: OptimusRepository(apiService,
                                                     appConfigService,
                                                     externalRequestService,
                                                     database).also { instance = it }
                    }
        }
    }


    /**
     * Cancels the shared job and every coroutine still running under it. The job is never
     * replaced, so any `launch` made afterwards on this repository is cancelled at once, while the
     * companion keeps returning this same instance.
     */
    fun killJob() {
        job.cancel()
    }

    /**
     * Fired by `fetchAvailableTickets` each time a tickets response arrives, before its success is
     * checked. It does not fire when the request throws. Observers reach it through
     * `getFetchTickets`.
     */
    private val fetchTickets = SingleLiveEvent<Unit>()


    /**
     * One-shot read of every stored booking. `fetchBookingList` and `clearOrders` also use it, to
     * compare against or to clean up.
     */
    suspend fun getTickets() = database.bookingDao().getTickets()

    /**
     * A getter, so each access asks the DAO again. Observers should keep the `LiveData` they
     * received rather than re-reading the property.
     */
    val liveTickets
        get() = database.bookingDao().getLiveDataTickets()

    val liveLastTickets
        get() = database.bookingDao().getLiveDataLastTickets()

    /**
     * The date string goes to the DAO unchanged, so its format must match what the DAO's query
     * compares against.
     */
    fun getLiveFutureTickets(date: String) =
            database.bookingDao().getLiveFutureTickets(date)

    /**
     * Like the other live getters, this returns whatever the DAO creates on each access.
     */
    val liveTheaters
        get() = database.theaterDao().getLiveDataTheaters()

    suspend fun getTheaters() = database.theaterDao().getTheaters()

    val liveDataEvents: LiveData<List<Event>>
        get() = database.eventDao().getLiveDataEvents()

    /**
     * Plain suspend read of the stored events, for callers that need the list once rather than
     * observing it.
     */
    suspend fun getEvents(): List<Event> {
            return database.eventDao().getEvents()

    }

    suspend fun getEventType(id: String) = database.eventTypesDao().getType(id)

    /**
     * The filter string goes to the DAO as given.
     */
    suspend fun getEventsByFilter(filter: String) =
            database.eventDao().getEventsByFilter(filter)

    val liveDataEventsFilters: LiveData<List<EventType>>
        get() = database.eventTypesDao().getLiveDataEventsTypes()

    /**
     * Observes one event by id. The `LiveData` follows later writes that `fetchSingleEvent` or
     * `fetchEvents` make to that row.
     */
    fun getEventById(eventId: String): LiveData<Event> {
        return database.eventDao().getEventLiveDataById(eventId)
    }

    /**
     * Live list of the movies linked to an event. `fixMovieAssociationId` updates these rows after
     * their showtimes are fetched.
     */
    fun getLiveMoviesAssociatedToEvent(eventId: String): LiveData<List<EventAssociatedMovie>> =
            database.movieAssociatedDao().getLiveAssociatedMovies(eventId)

    suspend fun getMoviesAssociatedToEvent(eventId: String) =
            database.movieAssociatedDao().getAssociatedMovies(eventId)

    /**
     * Looks up the stored movie id linked to a boxoffice id within one event.
     */
    suspend fun getAssociatedMovieId(eventId: String, boxofficeId: String) =
            database.movieAssociatedDao().getAssociatedMovieId(eventId, boxofficeId)

    /**
     * Not a suspend function. Whether it may run on the main thread depends on the DAO's return
     * type.
     */
    fun getAssociatedBoxofficeIds(eventId: String) = database.movieAssociatedDao().getAssociatedBoxofficeIds(eventId)

    fun getShowtimesAssociatedToEvent(eventId: String): LiveData<List<EventAssociatedShowtime>> =
            database.eventShowtimeDao().getAssociatedShowtimes(eventId)

    /**
     * One-shot showtime list for an event. `getShowdatesForEvent` reduces it to distinct days.
     */
    suspend fun getShowtimesForEvent(eventId: String): List<Showtime> =
            database.eventShowtimeDao().getShowtimesForEvent(eventId)

    fun getTheatersForEventId(eventId: String): LiveData<List<Theater>> =
            database.eventTheaterDao().getTheatersByEventId(eventId)

    /**
     * Suspend form of the event-to-theater lookup, returning ids only.
     */
    suspend fun getTheaterIdsForEventId(eventId: String) =
            database.eventTheaterDao().getTheaterIdsForEventId(eventId)


    /**
     * Favourites are stored as local theater ids, not boxoffice ids.
     * `synchronizeFavoriteTheatersWithProfileFeed` converts between the two.
     */
    suspend fun getFavouriteTheaters(ids: List<Int>) =
            database.favouriteDao().getFavouriteTheaters(ids)

    /**
     * The fetch methods turn this list into a comma-separated parameter, so it decides which
     * theaters the API is asked to include.
     */
    suspend fun getFavouriteIds() = database.favouriteDao().getFavoriteIds()

    fun getLiveDataFavouriteTheaters(ids: List<Int>) =
            database.favouriteDao().getLiveDataFavouriteTheaters(ids)


    /**
     * Live list of favourite ids, which changes whenever `addFavorite`, `removeFavorite` or
     * `updateLocalFavoriteTheaters` writes.
     */
    val liveFavouriteTheaters
        get() = database.favouriteDao().getLiveFavoriteIds()


    /**
     * Refreshes the whole account in order. The profile step runs first and is awaited, because it
     * may renew the session through the refresh token. `fetchRewards` and
     * `fetchTransactionHistory` only launch coroutines, so this function can return before they
     * finish; `fetchBookingList` is awaited.
     */
    suspend fun fetchAllAccountData(context: Context) {
        // refresh profile | refresh rewards | refresh transaction history | refresh booking list
        fetchProfileThenSynchronizeFavoriteTheaters(context)
        // Read only after the profile step, so the three later requests carry any session id
        // renewed there.
        val sessionId =  UserManager(context).sessionId
        fetchRewards(context, sessionId)
        fetchTransactionHistory(context, sessionId)
        fetchBookingList(context, sessionId)
    }

    /**
     * Does nothing unless a member is connected. A successful profile response re-marks the member
     * as connected, stores the connection data and starts the favourites sync. Any other response,
     * including a null body from a non-2xx reply, triggers an awaited refresh-token login with no
     * listener. Exceptions from the request, the cast or the refresh end in `displayErrorMessage`.
     */
    suspend fun fetchProfileThenSynchronizeFavoriteTheaters(context: Context) {
        if (!UserManager(context).isConnected) return
        try {
            // A new `UserManager` is created for each read, so it always sees the current stored
            // session.
            val response =  apiService.getProfile(MemberSessionId(UserManager(context).sessionId)).await()
            // A logout while the profile was on its way stands: the member is not connected again
            if (!UserManager(context).isConnected) return
            val profile = response.body()
            // `isSuccess == true` also rules out a null body.
            if (profile?.isSuccess == true) {
                // session ok
                with(UserManager(context)) {// mettre à jour les infos
                    connectUserAtReopen = true
                    isConnected = true
                    // `singleData` must be a `ConnexionDataFeed`. Any other type throws a
                    // `ClassCastException`, which the catch below shows to the user.
                    connectUser(ConnectionData(profile.singleData() as ConnexionDataFeed))
                }
                // The profile comes from the same feed. A null profile makes the sync return at
                // once.
                synchronizeFavoriteTheatersWithProfileFeed(context, (profile.singleData() as ConnexionDataFeed).profile)
            } else {
                // refresh infos using refresh token, awaited so that the fetches after this step go
                // out with the renewed session
                refreshUserSessionCoroutine(apiService.loginWithRefreshSession(MemberRefreshToken(UserManager(context).memberRefreshToken)), true, context, this, null)
            }

        } catch (e : Exception){
            displayErrorMessage(context, e)
        }
    }


    /**
     * Runs on `GlobalScope`, so `killJob` does not cancel it. It builds the remote list of
     * boxoffice ids from `favoritesCinemas` plus `preferredCinema` when that is not blank, then
     * maps each id to a local theater id through the theater DAO. For example, favourites "12" and
     * "34" with preferred "56", where only 12 and 56 are stored as theaters 3 and 7, give [3, 7].
     */
    private fun synchronizeFavoriteTheatersWithProfileFeed(context: Context, profileFeed: ProfileFeed?) {
        if(profileFeed == null) return

        // synchronize -> local favorite theaters with API favorite theaters
        GlobalScope.launch(Dispatchers.IO) {
            val theaterDao = database.theaterDao()
            // A null favourites list becomes empty, so a profile with only a preferred cinema
            // still yields one id.
            val profileBoxofficeIds = profileFeed?.favoritesCinemas.orEmpty()
            val profileBoxofficeIdsPlusLastPreferredCinema =
                if (profileFeed?.preferredCinema == null || profileFeed?.preferredCinema!!.isBlank()) profileBoxofficeIds
                else profileBoxofficeIds + profileFeed?.preferredCinema.toString()
            // Boxoffice ids with no stored theater are dropped by `mapNotNull`. A DAO failure
            // yields an empty list, which makes `updateLocalFavoriteTheaters` leave local
            // favourites untouched.
            val profileIds : List<Int> = try {
                profileBoxofficeIdsPlusLastPreferredCinema.mapNotNull { item -> theaterDao.getTheaterByBoxofficeId(item)?.id }
            }catch (e : Exception){
                Log.e("OptimusRepository", "failed profileFeed boxofficeIds to ids conversion")
                emptyList()
            }

            updateLocalFavoriteTheaters(context, profileIds)
        }
    }

    /**
     * Makes local favourites equal the remote list. Local ids absent remotely are deleted first,
     * then remote ids absent locally are inserted. For example, local [1, 2, 3] and remote [2, 4]
     * delete 1 and 3 and insert 4, leaving [2, 4].
     */
    suspend fun updateLocalFavoriteTheaters(context: Context, remoteFavoriteIds: List<Int>) {
        // An empty remote list returns before any change, so it never clears local favourites.
        if (remoteFavoriteIds.isEmpty()) return

        try {
            val favoriteDao = database.favouriteDao()

            val localIds = getFavouriteIds()
            // Turning the other list into a set makes `minus` a membership test, and the order of
            // the receiver list is kept.
            val missingLocalFavoriteIds = remoteFavoriteIds.minus(localIds.toSet())
            val toRemoveOrAdd = localIds.minus(remoteFavoriteIds.toSet())
            toRemoveOrAdd.forEach { item -> favoriteDao.deleteTheater(item) }
            missingLocalFavoriteIds.forEach { item -> favoriteDao.insertTheater(item) }
        } catch (e : Exception){
            displayErrorMessage(context, e)
        }
    }



    /**
     * Deletes the favourite row by theater id. On failure it shows a localized message naming the
     * theater and logs the exception; the exception is not rethrown.
     */
    @WorkerThread
    suspend fun removeFavorite(context: Context, theater: Theater) {
        try {
            database.favouriteDao().deleteTheater(theater.id)
        } catch (e: Exception) {
            // A null theater name is formatted as an empty string in the message.
            val errorMessage = context.getString(R.string.error_remove_favorite, theater.name ?: "")
            displayErrorMessage(context, errorMessage)
            Log.e("OptimusRepository", e.toString())
        }
    }

    /**
     * Mirror of `removeFavorite`: it inserts the theater id and reports a failure in the same way,
     * with its own message.
     */
    @AnyThread
    suspend fun addFavorite(context: Context, theater: Theater) {
        try {
            database.favouriteDao().insertTheater(theater.id)
        } catch (e: Exception) {
            val errorMessage = context.getString(R.string.error_add_favorite, theater.name ?: "")
            displayErrorMessage(context, errorMessage)

            Log.e("OptimusRepository", e.toString())
        }
    }

    /**
     * Returns stored rows only. `fetchNowPlayingMovies` is what refreshes them from the API.
     */
    @WorkerThread
    suspend fun getNowPlayingMovies() = database.movieDao().getNowPlayingMovies()

    @WorkerThread
    suspend fun getComingSoonMovies() = database.movieDao().getComingSoonMovies()

    @AnyThread
    fun getMoviesWithIds(ids: List<String>) = database.movieDao().getMoviesWithIds(ids)

    @WorkerThread
    suspend fun getMovieById(movieId: String) = database.movieDao().getMovieById(movieId)

    @AnyThread
    fun getCardByNumber(cardNumber: String) = database.giftCardsDao().getCardByNumber(cardNumber)


    @AnyThread
    fun getGalleryByMovie(movieId: String) = database.photoGalleryDao().getGalleryByMovie(movieId)

    /**
     * Two-stage `LiveData`: the grouping yields attribute ids, and `switchMap` replaces the inner
     * attribute query on each new id list, so observers always see the attributes for the latest
     * ids.
     */
    @AnyThread
    fun getAttributesInfosForShowtime(groupingId: String) =
        database.attributeGroupingDao().getLiveDataAttributesFromGrouping(groupingId)
            .switchMap { ids -> database.attributeDao().getLiveByIds(ids) }

    /**
     * Same chain as above, starting from several groupings at once.
     */
    @AnyThread
    fun getLiveAttributesForGroupingIds(groupingIds: List<String>) =
        database.attributeGroupingDao().getLiveAttributesFromGroupingIds(groupingIds)
            .switchMap { ids -> database.attributeDao().getLiveByIds(ids) }

    /**
     * One-shot form. The grouping DAO's result is passed straight to the attribute DAO as its id
     * list.
     */
    @AnyThread
    suspend fun getAttributesForGroupingIds(groupingIds: List<String>) =
        database.attributeDao().getByIds(database.attributeGroupingDao().getAttributesFromGroupingIds(groupingIds))

    @WorkerThread
    suspend fun getGroupingById(groupingId: String) = database.groupingDao().getById(groupingId)

    /**
     * Same two DAO steps for a single grouping, typed to return attributes.
     */
    @WorkerThread
    suspend fun getAttributesForGroupingId(groupingId: String): List<Attribute> =
        database.attributeDao().getByIds(database.attributeGroupingDao().getAttributesFromGrouping(groupingId))

    /**
     * Passes every showtime's `groupingId`, duplicates included, to the grouping lookup.
     */
    @WorkerThread
    suspend fun getAttributesFromShowtimes(showtimes: List<Showtime>) = getAttributesForGroupingIds(showtimes.map { it.groupingId })

    /**
     * Marked for worker threads and not a suspend function, so callers must already be off the
     * main thread.
     */
    @WorkerThread
    fun getTheaterFromId(theaterId: Int) = database.theaterDao().getTheaterById(theaterId)

    @WorkerThread
    fun getShowtimesByIds(ids: List<String>) = database.showtimeDao().getByIds(ids)

    /**
     * The day string goes to the DAO as given, so its format must match the stored showtimes.
     */
    @AnyThread
    fun getShowtimesForMovieAndDay(movieId: String, day: String) = database.showtimeDao().getAllShowtimeForMovieIdAndDate(movieId, day)

    @AnyThread
    fun getShowtimesForTheaterAndDay(theaterId: Int, day: String) = database.showtimeDao().getAllShowtimeForTheaterIdAndDate(theaterId, day)

    @AnyThread
    fun getAssociatedShowtimIds(eventId: String, movieId: String) = database.eventShowtimeDao().getAssociatedShowtimIds(eventId, movieId)

    @WorkerThread
    suspend fun getShowtimesForTheaterId(theaterId: Int) = database.showtimeDao().getShowtimesForTheaterId(theaterId)

    /**
     * `day` may be null, and it is passed on to the DAO unchanged.
     */
    @WorkerThread
    suspend fun getDirectShowtimesForTheaterAndDay(theaterId: Int, day: String?) =
        database.showtimeDao().getAllDirectShowtimeForTheaterIdAndDate(theaterId, day)

    /**
     * Looks up the poster URL stored with a booking.
     */
    @AnyThread
    fun getBookingPosterUrl(bookingReference: String) = database.bookingDao().getBookingPosterUrl(bookingReference)

    @AnyThread
    fun getAttributesInfosForTheater(theaterId: Int) = database.theaterAttributeDao().getAttributesForTheater(theaterId)

    @AnyThread
    fun getLiveBooking(bookingReference: String) = database.bookingDao().getLiveTicketByReference(bookingReference)

    @WorkerThread
    suspend fun getBooking(bookingReference: String) = database.bookingDao().getTicketByReference(bookingReference)

    @WorkerThread
    suspend fun getReceiptLines(bookingReference: String) = database.receiptLineDao().getLinesByBookingReference(bookingReference)

    /**
     * Live list of stored emergencies, which `fetchEmergencies` refreshes.
     */
    fun getEmergencies() = database.emergenciesDao().getLive()

    // Refreshes the timestamp of an already saved location, otherwise stores the new one
    @AnyThread
    fun addChoosenLocation(newLocation: LocationHistory) {
        // Runs on the repository's IO scope. The `async` is awaited at once, so the lookup simply
        // completes before the insert-or-update decision.
        launch {
            val savedLocation = async { findSavedLocation(newLocation) }.await()
            if (savedLocation == null) {
                database.locationHistoryDao().insert(newLocation)
            } else {
                with(savedLocation) {
                    // Uses the current time in milliseconds. The existing row is mutated in place
                    // and then written back through `update`.
                    timestamp = System.currentTimeMillis()
                    database.locationHistoryDao().update(savedLocation)
                }
            }
        }
    }

    // A location counts as saved when a stored one has the same place id
    private suspend fun findSavedLocation(newLocation: LocationHistory): LocationHistory? =
        database.locationHistoryDao().getByPlaceId(newLocation.placeId)

    /**
     * The request is created before the `try`, so only awaiting it is guarded. A null or empty
     * body counts as failure. Both callbacks run on an IO thread, not the main thread.
     */
    @AnyThread
    fun createLoyaltyCardForGoogleWallet(cardNumber: String, listener: BasicStringListener?) {
        launch {
            val request = apiService.createLoyaltyCardForGooglePayForPasses(cardNumber)
            try {
                val response = request.await()
                with(response.body()) {
                    // `isNullOrEmpty` is called on the nullable body via `with`, so in the else
                    // branch `this` is a non-empty string.
                    if (isNullOrEmpty()) {
                        listener?.onFailed()
                    } else {
                        listener?.onSuccess(this)
                    }
                }
            } catch (e: Exception) {
                listener?.onFailed()
            }
        }
    }


    /**
     * `recaptchaHeader` may be null and is handed to the API unchanged. An empty or null body
     * reports `onFailed` without a message. A thrown exception shows a message and then reports
     * `onFailed`. Callbacks run on an IO thread.
     */
    fun getETicketCardForGoogleWallet(bookingId: String, context: Context, recaptchaHeader: String?,
                                      listener: BasicStringListener?
    ) {
        launch {
            val googleWalletKeyCall = apiService.getETicketForGooglePayForPasses(bookingId, recaptchaHeader)
            try {
                val googleWalletKey = googleWalletKeyCall.await()
                if (googleWalletKey.body().isNullOrEmpty()) {
                    listener?.onFailed()
                    return@launch
                }
                listener?.onSuccess(googleWalletKey.body()!!)
            } catch (e: Exception) {
                displayErrorMessage(context, e)
                listener?.onFailed()
            }
        }
    }

    /**
     * Sends the showtime id and the member's refresh token in one body. A successful feed passes
     * its single item's `url` to `onSuccess`; anything else, including exceptions, ends in
     * `onFailed`.
     */
    fun getTicketingUrlForMember(
        showtimeId: String, memberRefreshToken: String, context: Context,
            listener: BasicStringListener?) {
        launch {
            val ticketingUrlForMemberCall = apiService.getTicketingUrlForMember(
                BodyTicketingUrlForMember(
                   showtimeId,
                   memberRefreshToken
                ),
            )
            try {
                val ticketingUrlForMemberResponse = ticketingUrlForMemberCall.await()

                if (ticketingUrlForMemberResponse.body()?.isSuccess() == true) {
                    listener?.onSuccess(ticketingUrlForMemberResponse.body()!!.singleData().url)
                    return@launch
                }
                listener?.onFailed()
            } catch (e: Exception) {
                displayErrorMessage(context, e)
                listener?.onFailed()
            }
        }
    }

    /**
     * Only creates the Deferred request; `checkCompatibility` awaits it.
     */
    private fun requestCompatibility() = apiService.getCompatibilityAsync()

    /**
     * The flag starts true, so a network error, an error feed or a missing minimum version all let
     * the app continue. The listener is called on the main thread in `finally`, once per check,
     * with success or failure depending only on the version comparison.
     */
    fun checkCompatibility(context: Context, listener: CompatibilityListener) {
        launch {
            // The `async` only wraps creating the Deferred, and the inner `await` on the next
            // lines is what waits for the network.
            val getCompatibilityCall = async { requestCompatibility() }.await()
            var currentVersionIsHight = true
            try {
                val response = getCompatibilityCall.await()
                Log.d(TAG, "checkCompatibility $response")
                if (response.body() != null && response.body()!!.isSuccess()) {
                    val data = response.body()!!.singleData()
                    val minVersionApi = data.minimumVersion
                    // The comparison receives the API minimum first and the installed version name
                    // second. A true result is treated as the installed version being acceptable.
                    if (minVersionApi != null) {
                        //from buildConfig
                        Log.d(TAG, "checkCompatibility buildconfig -> ${AppsUtil.getVersionName(context)}")
                        //min version from the api
                        Log.d(TAG, "checkCompatibility apiParam -> $minVersionApi")

                        // check the current version against the min version of the api
                        currentVersionIsHight = Utils.compareVersions(minVersionApi, AppsUtil.getVersionName(context))
                    }

                } else {
                    // Shows the error but leaves the flag true, so the listener still reports
                    // completion.
                    handleError(context, response.body()?.error(), response.raw())
                }

            } catch (e: Exception) {
                displayErrorMessage(context, e)
            } finally {
                withContext(Dispatchers.Main) {
                    if (currentVersionIsHight) {
                        listener.onCompatibilityVerificationComplete(true)
                    } else {
                        listener.onCompatibilityVerificationFailed()
                    }
                }
            }
        }
    }

    /**
     * With no coordinates, `fetchTheaters` asks for the unfiltered theater list.
     */
    suspend fun fetchTheaters(context: Context) {
        fetchTheaters(context, null, null)
    }

    /**
     * `loadAppConfig` gets the listener. The inner `withContext(IO)` stays on the scope's
     * dispatcher.
     */
    fun getAppConfig(appConfigListener: AppConfigListener) {
        launch {
            withContext(Dispatchers.IO) {
                loadAppConfig(appConfigListener)
            }
        }
    }


    /**
     * Callers pass both coordinates or neither. With neither, the full list is requested. With
     * both, theaters are requested within `DISTANCE` of the point, and favourite ids are appended
     * when any exist. For example, favourites [3, 7] give "3,7". Successful data is upserted;
     * stored theaters missing from the feed are purged unless they are favourites.
     */
    suspend fun fetchTheaters(context: Context, latitude: Double?, longitude: Double?) {
        withContext(Dispatchers.IO) {
            Log.d(TAG, "=== fetchTheaters ===")
            val theatersId = getFavouriteIds()
            val idsProperty = theatersId.joinToString(",")
            // The request is built outside the `try`, so only awaiting it is covered by the catch
            // below.
            val theatersRequest = when {
                latitude == null && longitude == null -> apiService.getTheatersAsync()
                idsProperty.isEmpty() -> apiService.getTheatersAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, PAGE)
                else -> apiService.getTheatersAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, idsProperty, PAGE)
            }

            val theatersDao = database.theaterDao()
            try {
                val response: Response<DataNetworkFeed<TheaterFeed>> = theatersRequest.await()
                Log.d(TAG, response.toString())
                val theatersFeed = response.body()
                if (theatersFeed != null && theatersFeed.isSuccess()) {
                    // Starts from every stored id and removes each one the feed returns, leaving
                    // the stale ids. The DAO list must be an `ArrayList` at runtime, or the cast
                    // throws inside the `try`.
                    val ids = theatersDao.getExistingTheatersId() as ArrayList<Int>
                    theatersFeed.data().forEach {
                        theatersDao.insertOrUpdate(Theater(it))
                        ids.remove(it.id)
                    }
                    // Theaters no longer returned by the feed and not marked as favourite are obsolete
                    val obsoleteIds = ArrayList<Int>()
                    for (id in ids) {
                        // A count of 0 means the theater is not a favourite. Favourites stay
                        // stored even when the feed omits them.
                        if (database.favouriteDao().isActualFavourite(id) == 0) {
                            obsoleteIds.add(id)
                        }
                    }

                    // Rows that depend on a theater (attributes, showdates, showtimes and movie
                    // links) are deleted before the theaters themselves.
                    if (obsoleteIds.isNotEmpty()) {
                        database.theaterAttributeDao().deleteAttributesForOldTheaters(obsoleteIds)
                        database.showdateDao().deleteShowdatesForTheater(obsoleteIds)
                        database.showtimeDao().deleteShowtimesForTheater(obsoleteIds)
                        database.movieDao().deleteMovieTheaterByTheaterId(obsoleteIds)
                        theatersDao.deleteSpecificTheaters(obsoleteIds)
                    }
                } else {
                    // A null body leaves the feed error null, and `handleError` then falls back to
                    // the raw HTTP message and code.
                    val errorNetwork = theatersFeed?.error()
                    handleError(context, errorNetwork, response.raw())
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    suspend fun fetchNowPlayingMovies(context: Context) = fetchNowPlayingMovies(context, null, null)

    /**
     * Follows the same coordinate rule and request choice as `fetchTheaters`. Each returned movie
     * is upserted with the now-playing argument set to true, and stored now-playing movies the
     * feed no longer lists are deleted by id.
     */
    suspend fun fetchNowPlayingMovies(context: Context, latitude: Double?, longitude: Double?): Unit = withContext(Dispatchers.IO) {
        Log.d(TAG, "=== fetchNowPlayingMovies ===")
        val theatersId = getFavouriteIds()
        val idsProperty = theatersId.joinToString(",")
        val movieRequest = when {
            latitude == null && longitude == null -> apiService.getNowPlayingMoviesAsync()
            idsProperty.isEmpty() -> apiService.getNowPlayingMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, PAGE)
            else -> apiService.getNowPlayingMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, idsProperty, PAGE)
        }

        val moviesDao = database.movieDao()
        try {
            val response: Response<DataNetworkFeed<MovieFeed>> = movieRequest.await()
            Log.d(TAG, response.toString())
            val moviesFeed = response.body()
            if (moviesFeed != null && moviesFeed.isSuccess()) {
                // Stored now-playing ids, reduced below to the ones missing from the feed. The
                // cast to `ArrayList` must hold at runtime.
                val ids = moviesDao.getExistingNowPlayingMovies() as ArrayList<String>
                moviesFeed.data().forEach {
                    // The flag pair is (true, null) here and (null, true) in
                    // `fetchComingSoonMovies`, so each fetch passes only its own flag.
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



    // == Movies ===================================================================================

    suspend fun fetchComingSoonMovies(context: Context, latitude: Double?, longitude: Double?) {
        // Same pattern as `fetchNowPlayingMovies`, working on the coming-soon set.
        withContext(Dispatchers.IO) { // background thread

            Log.d("OptimusRepository", "=== fetchComingSoonMovies ===")

            val favoriteCinemaIds = getFavouriteIds()
            val pickedCinemaIds = favoriteCinemaIds.joinToString(",")
            // With neither coordinate the unfiltered list is requested. Otherwise both coordinates
            // are needed, since they are unwrapped with `!!`.
            val request = if (latitude == null && longitude == null) {
                apiService.getComingSoonMoviesAsync()
            } else {
                // if there is no favourite cinema yet, request the API without cinema ids
                if (pickedCinemaIds.isEmpty()) {
                    apiService.getComingSoonMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, PAGE)
                }
                else {
                    apiService.getComingSoonMoviesAsync(latitude!!, longitude!!, DISTANCE, Utils.distanceUnit, pickedCinemaIds, PAGE)
                }
            }

            val dao = database.movieDao()

            try {
                val response = request.await()

                Log.d("OptimusRepository", response.toString())

                val result = response.body()
                if (result == null || !result.isSuccess) {
                    handleError(context, result?.error(), response.raw())
                } else {
                    // Delete movies in data base that are no longer in the list
                    val goodResults = dao.getExistingComingSoonMovies() as ArrayList<String>
                    // `map` is used only for its side effects; its result is discarded.
                    result.data().map { movie ->
                        dao.insertOrUpdate(Movie(movie), movie.getMediaItems(), null, true)
                        goodResults.remove(movie.id)
                    }
                    // The ids left are coming-soon movies the API no longer returns.
                    if (goodResults.isNotEmpty()) {
                        dao.deleteAllByMovieId(goodResults)
                    }
                }

            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * Without coordinates, the emergencies request is made with no location.
     */
    fun fetchEmergencies(context: Context) {
        fetchEmergencies(context, null, null)
    }

    /**
     * Returns at once. Coordinates, context and any error handling go to
     * `fetchEmergenciesRequest`.
     */
    fun fetchEmergencies(context: Context, latitude: Double?, longitude: Double?) {
        // Runs on this scope's IO dispatcher.
        launch {
            fetchEmergenciesRequest(latitude, longitude, context)
        }
    }



    /**
     * Fetches a single theater with its showtimes and stores it in database, together with
     * the movies it shows. Movies that are not yet in database are fetched first.
     *
     * @param theaterId       A specific theater id to get data from.
     * @param listener        Listener that gets invoked once API call is done.
     */
    fun fetchSingleTheater(context: Context, theaterId: Int,
                           listener: BasicListener?) {
        // Runs on the repository scope. `listener.onFinish` fires in `finally` when this coroutine
        // ends, whether it succeeded or failed. Inserts started from `fetchSingleMovie` callbacks
        // run later, in their own coroutines.
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheater ===")

            val singleTheaterAsync = apiService.getSingleTheaterAsync(theaterId, true)
            try {
                val response = singleTheaterAsync.await()

                Log.d("OptimusRepository", response.toString())

                // `isSuccess` is read only after the body is known to be non-null. The body is
                // re-read with `!!` below.
                if (response.body() != null && response.body()!!.isSuccess) {
                    (response.body()!!.singleData() as TheaterDetailsFeed).movies?.apply {
                        forEach { movie ->
                            //We first check if the movie is already in database. If no, we call the movie API to fetch it.
                            val databaseMovie = database.movieDao().getMovieById(movie.id)
                            // A stored movie with a null or empty title counts as missing, so it
                            // is fetched before the theater is stored.
                            if (databaseMovie?.title.isNullOrEmpty()) {
                                fetchSingleMovie(
                                    context,
                                    movie.id,
                                    object : BasicListener {
                                        // `fetchSingleMovie` calls `onFinish` in its own
                                        // `finally`, so this insert also runs after a failed movie
                                        // fetch.
                                        override fun onFinish() {
                                            // Stores the theater once the missing movie has been fetched
                                            this@OptimusRepository.launch {
                                                database.theaterWithMoviesDao().insertTheaterWithShowdates(
                                                    context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, database)
                                            }
                                        }
                                    }
                                )
                            } else {
                                database.theaterWithMoviesDao().insertTheaterWithShowdates(
                                    context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, database)
                            }
                        }
                    }
                    // Runs after the loop whatever the movie list held, including when it is null.
                    database.theaterWithMoviesDao().insertTheaterWithShowdates(
                        context, theaterId, response.body()!!.singleData() as TheaterDetailsFeed, database)
                } else {
                    //Handle network error
                    handleError(
                        context,
                        response.body()?.error(),
                        response.raw()
                    )
                }

            } catch (e: Exception) {
                displayErrorMessage(
                    context,
                    e
                )
            } finally {
                listener?.onFinish()
            }
        }
    }


    /*
     * Launches coroutines that fetch theater showtimes for a date range or for a specific movie,
     * and stores the results.
     */


    fun fetchSingleTheaterWithDateRange(context: Context, theaterId: Int , dateStart: String, dateEnd: String, fetchMovies: Boolean) {
        // Raises `loadingShowtimes`, then requests the theater's showtimes between the two dates
        // with the "attribute" type filter. When `fetchMovies` is set, each movie that is not
        // stored yet is fetched first and its showtimes are inserted from the success callback.
        // Every exit path posts false.
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheaterWithDateRange ===")
            loadingShowtimes.postValue(true)
            val call = apiService.getSingleTheaterAsync(theaterId, "attribute",  dateStart, dateEnd)
            try {
                val response = call.await()

                Log.d("OptimusRepository", "$response")

                val dataNetworkFeedTheaterDetails: DataNetworkFeed<TheaterDetailsFeed>? = response.body()

                if(dataNetworkFeedTheaterDetails != null && dataNetworkFeedTheaterDetails.isSuccess){
                    // Without `fetchMovies`, the showtimes are inserted directly, whether or not
                    // their movies are stored.
                    if (fetchMovies) {
                        // Make sure each movie is known locally before inserting the showtimes
                        dataNetworkFeedTheaterDetails.singleData().movies?.map {
                            // A null entity or a null or empty title sends the movie to
                            // `fetchSingleMovie`.
                            val movieEntity = database.movieDao().getMovieById(it.id)
                            Log.d("MOVIE Title test" , "${movieEntity?.title} ms)")
                            //Check if exist in local
                            if(movieEntity?.title == null || movieEntity.title!!.isEmpty()){
                                fetchSingleMovie(context,it.id, object: BasicListener{
                                    // `fetchSingleMovie` calls `onSuccess(response)` only after a
                                    // successful store, so these showtimes are inserted only for
                                    // movies it managed to fetch.
                                    override fun onSuccess(response: okhttp3.Response) {
                                        // handleError is a suspend function, so callback work is
                                        // started as a new coroutine in the repository's scope,
                                        // as the surrounding coroutine has ended by then.
                                        this@OptimusRepository.launch {
                                            //Insert db
                                            database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, theaterId, dataNetworkFeedTheaterDetails.singleData(), database)
                                            loadingShowtimes.postValue(false)
                                        }
                                    }
                                    override fun onError(networkError: DataNetworkFeed.NetworkError<*>?, rawError: okhttp3.Response) {
                                        this@OptimusRepository.launch {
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
                        // Posted once the loop has started the fetches. Callbacks for missing
                        // movies post false again when they finish.
                        loadingShowtimes.postValue(false)
                    }
                    else{
                        //Insert db
                        database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(context, theaterId, dataNetworkFeedTheaterDetails.singleData(), database)
                        // Lowered right after the direct insert.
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
     * Requests the theater without a date range and stores only the showdates of `movieId`. Error
     * handling is the same as in the other theater fetches.
     */
    private fun fetchSingleTheaterWithSpecificMovie(context: Context,theaterId: Int, movieId: String) {
        launch {
            Log.d("OptimusRepository", "=== fetchSingleTheaterWithSpecificMovie ===")
            // The second argument is false here and true in `fetchSingleTheater`.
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


    /**
     * Passing the same `date` as both range ends limits the showtimes to one day. Otherwise it
     * behaves like `fetchSingleTheaterWithDateRange`: it raises `loadingShowtimes`, fetches
     * missing movies when `fetchMovies` is set, and lowers the flag on every exit.
     */
    fun fetchSingleTheaterWithSpecificDate(
        context: Context,
        theaterId: Int,
        date: String,
        fetchMovies: Boolean) {
        launch {
            Log.d(TAG, "=== fetchSingleTheaterWithSpecificDate ===")

            loadingShowtimes.postValue(true)
            val typeFilter: String = "attribute"
            val showtimeFrom: String = date
            val showtimeTo: String = date
            val deferred = apiService.getSingleTheaterAsync(theaterId, typeFilter, showtimeFrom, showtimeTo)

            try {
                var response = deferred.await()

                Log.d(TAG, response.toString())
                val data = response.body()
                if (data != null && data.isSuccess) {

                    // Without `fetchMovies`, the day's showtimes are stored straight away.
                    if (!fetchMovies) {

                        database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                context,
                                theaterId,
                                data.singleData(),
                                database
                        )

                    } else {

                        val movies = data.singleData().movies

                        movies?.forEach {

                            val movie = database.movieDao().getMovieById(it.id)
                            // A null or empty stored title means the movie must be fetched before
                            // its showtimes are stored.
                            if (movie?.title.isNullOrEmpty()) {

                                // The movie is not stored yet: fetch it first, then store the showtimes
                                fetchSingleMovie(
                                        context,
                                        it.id,
                                        object : BasicListener {
                                            // Only the no-argument `onSuccess` is overridden.
                                            // `fetchSingleMovie` calls it only after storing the
                                            // movie, so a failed movie fetch stores no showtimes.
                                            override fun onSuccess() {
                                                this@OptimusRepository.launch {
                                                    database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                                            context,
                                                            theaterId,
                                                            data.singleData(),
                                                            database
                                                    )
                                                }
                                            }

                                        })

                            } else {
                                database.theaterWithMoviesDao().insertShowtimesOnSpecificDate(
                                        context,
                                        theaterId,
                                        data.singleData(),
                                        database
                                )
                            }

                        }
                    }

                    // Lowered after the loop. Inserts started from callbacks may still be running.
                    loadingShowtimes.postValue(false)


                } else {
                    loadingShowtimes.postValue(false)
                    handleError(context, data?.error(), response.raw())
                }


            } catch (e: Exception) {
                loadingShowtimes.postValue(false)

                displayErrorMessage(context, e)

            }
        }
    }



    // Holds two movie fetches, one by internal id and one by boxoffice id. Each looks up
    // favourite ids and the last known location, requests the movie, stores it and reports
    // the outcome.

    fun fetchSingleInternalMovie(
        context: Context,
        internalId: String,
        movieListener: IdListener
    ){
        // Runs on the repository scope, and all listener calls happen on an IO thread. `ongetId`
        // receives the id from the response, not the internal id passed in, so callers get the id
        // under which the movie is stored.
        launch {
            Log.d(TAG, "=== fetchSingleInternalMovie ===")
            try {
                var awaitedRequest : Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>
                val favIds = this@OptimusRepository.getFavouriteIds()
                val favIdString = favIds.joinToString(",")

                // Reads the last posted value only, which is null if no location has been posted
                // yet.
                var gpsLocation = OptimusLocationManager.getLastLocation().value
                // The location and favourite ids are only sent when a valid location is known
                awaitedRequest =
                        if(gpsLocation != null && gpsLocation.error === LocationError.NO_ERROR && gpsLocation.location != null
                            && gpsLocation.location?.latitude != null && gpsLocation.location?.longitude != null) {
                            // Both coordinates were checked above, so the `!!` unwraps cannot fail
                            // here.
                            val lat: Double = gpsLocation.location!!.getLatitude()
                            val lng: Double = gpsLocation.location!!.getLongitude()
                            apiService.getSingleMovieInternalAsync(
                                internalId = internalId,
                                detailed = true,
                                lat = lat,
                                lng = lng,
                                locDist = DISTANCE,
                                unit = Utils.distanceUnit,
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

                // Awaiting here is where timeouts and network failures are thrown, and the catch
                // below handles them.
                val response = awaitedRequest.await()

                Log.d(TAG, response.toString())

                val networkFeed = response.body()

                // The listener hears of the failure before the error message is shown.
                if (networkFeed == null || !networkFeed.isSuccess()) {
                    Log.e(TAG, "fetchSingleInternalMovie error")
                    movieListener.onFailed()
                    handleError(context, networkFeed?.error(), response.raw())
                    return@launch
                }

                // Stored under the response's id, which is then reported.
                database.theaterWithMoviesDao().insertMovieWithShowdates(
                    context = context,
                    movieId = networkFeed.singleData().id,
                    movieDetailsFeed = networkFeed.singleData(),
                    database = database
                )
                movieListener.ongetId(networkFeed.singleData().id)

            } catch (e: Exception) {
                movieListener.onFailed()
                // Timeouts in Java's I/O stack, such as `SocketTimeoutException`, are subclasses
                // of `InterruptedIOException`. They get the long redirect message instead of the
                // generic exception display.
                if(e is InterruptedIOException){
                    displayErrorMessage(context, context.getString(R.string.redirect_to_homepage), Toast.LENGTH_LONG);
                }else{
                    displayErrorMessage(context, e)
                }
            }
        }
    }

    /**
     * Same flow as `fetchSingleInternalMovie`, but it looks the movie up by boxoffice id.
     * `ongetId` again receives the id found in the response.
     */
    fun fetchSingleBoxofficeMovie(
        context: Context,
        boxofficeId: String,
        movieListener: IdListener
    ){
        // Favourites and the last location are read inside the coroutine, so they reflect the
        // state when the request goes out.
        launch {
            Log.d(TAG, "=== fetchSingleBoxofficeMovie ===")
            try {
                var awaitedRequest : Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>
                val favIds = this@OptimusRepository.getFavouriteIds()
                val favIdString = favIds.joinToString(",")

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
                            locDist = DISTANCE,
                            unit = Utils.distanceUnit,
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

                // A null body or an unsuccessful feed reports `onFailed` and then shows the error.
                if (networkFeed == null || !networkFeed.isSuccess()) {
                    Log.e(TAG, "fetchSingleBoxofficeMovie error")
                    movieListener.onFailed()
                    handleError(context, networkFeed?.error(), response.raw())
                    return@launch
                }

                database.theaterWithMoviesDao().insertMovieWithShowdates(
                    context = context,
                    movieId = networkFeed.singleData().id,
                    movieDetailsFeed = networkFeed.singleData(),
                    database = database
                )
                // Reported only after `insertMovieWithShowdates` returns, so the id can be used to
                // read the stored movie.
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




    /**
     * Sends the location and favourites only when a location without error is known. On success
     * the movie is stored under the given `movieId`, then the listener gets `onSuccess(raw)`
     * followed by `onSuccess()`. On failure no success callback runs. `onFinish` always runs last.
     */
    fun fetchSingleMovie(context: Context, movieId: String, listener: BasicListener?) {
        launch {
            Log.d("OptimusRepository", "=== fetchSingleMovie ===")
            try {
                // For example, favourites [3, 7] become "3,7", and an empty list becomes an empty
                // string.
                val favouriteids = getFavouriteIds().joinToString(separator = ",")

                val result = OptimusLocationManager.getLastLocation().value
                val location = result?.location

                // Without a usable location the movie is requested without distance filtering
                val call = if (result != null && result.error == LocationError.NO_ERROR && location != null) {
                    apiService.getSingleMovieAsync(
                        movieId,
                        false,
                        location.latitude,
                        location.longitude,
                        DISTANCE,
                        Utils.distanceUnit,
                        1,
                        favouriteids
                    )
                } else {
                    // The second argument is false in both branches, unlike the movie fetches
                    // above, which pass `detailed = true`.
                    apiService.getSingleMovieAsync(movieId, false)
                }

                val response = call.await()

                Log.d("OptimusRepository", response.toString())

                val feed = response.body()
                if (feed != null && feed.isSuccess()) {
                    val dao = database.theaterWithMoviesDao()
                    val data = feed.singleData()
                    // Uses the caller's `movieId` as the key, not an id read from the response.
                    dao.insertMovieWithShowdates(context, movieId, data, database)
                    // Callers that store showtimes once the movie is known go on from here.
                    listener?.onSuccess(response.raw())
                    // Both overloads run in turn, so a listener that overrides both is notified
                    // twice.
                    listener?.onSuccess()
                } else {
                    handleError(context, feed?.error(), response.raw())
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            } finally {
                // Runs after success, error feed or exception. `fetchSingleTheater` relies on it
                // to store the theater even when the movie fetch fails.
                listener?.onFinish()
            }
        }
    }

    /**
     * Fetches one movie's showtimes for a single selected date and stores them. There is no
     * listener; errors are only shown to the user.
     */
    fun fetchSingleMovieWithSpecificDate(context: Context, movieId: String, date: String) {
        launch {

            val dao = database.theaterWithMoviesDao()

            val singleMovieRequest = apiService.getSingleMovieWithSpecificDateAsync(
                movieId = movieId,
                selectedDate = date
            )

            // A network failure is shown as in the other fetches instead of escaping launch.
            val response = try { singleMovieRequest.await() } catch (e: Exception) {
                displayErrorMessage(context, e)
                return@launch
            }
            Log.d("OptimusRepository", response.toString())

            val feed = response.body()
            // An unsuccessful feed is shown through `handleError` and nothing is stored.
            if (feed != null && feed.isSuccess()) {
                val data = feed.singleData()
                dao.insertMovieWithShowdates(context, movieId, data, database)
            } else {
                handleError(context, feed?.error(), response.raw())
            }
        }
    }

    /**
     * `Dispatchers.IO` matches the scope's default dispatcher. The listener receives exactly one
     * callback, from the `finally`, on an IO thread.
     */
    fun fetchSingleEvent(context: Context, eventId: String, listener: IdListener) {
        launch(Dispatchers.IO) {
            Log.d("OptimusRepository", "=== fetchSingleEvent ===")

            val call = apiService.getSingleEventAsync(eventId = eventId)

            // Stays null unless a successful feed arrives, which decides between `ongetId` and
            // `onFailed`.
            var id : String? = null
            try {
                val response = call.await()

                Log.d("OptimusRepository", response.toString())

                val feed = response.body()
                if (feed != null && feed.isSuccess()) {
                    val data = feed.singleData()
                    id = data.id
                    val dat = database.eventShowtimeDao()
                    // `deleteAll` is called without an event id before the fetched event is
                    // written.
                    dat.deleteAll()
                    val dao = database.eventDao()
                    dao.insertAll(context, id, data, database)

                } else {
                    handleError(context, feed?.error(), response.raw())
                }
            }catch (e: Exception){
                displayErrorMessage(context, e)
            } finally {
                // A null id means the request, the feed or the storing step did not get far enough
                // to set it.
                if (id != null)
                    listener.ongetId(id)
                else
                    listener.onFailed()
            }
        }
    }



    /**
     * A suspend function that switches dispatcher only for the awaited calls, so the DAO writes
     * run in the caller's context. On success it stores the movie with its showdates, stores the
     * event's showtimes for that movie, then records the movie id on the association.
     */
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
            // Raised inside the `try`, and every later path posts false.
            loadingShowtimes.postValue(true)
            val favoris = getFavouriteIds().joinToString(",")
            val location = OptimusLocationManager.getLastLocation().value
            // The location variant needs a known, error-free position with both coordinates.
            // Otherwise named arguments leave the coordinate parameters at their defaults.
            val response = if (location != null && location.error == LocationError.NO_ERROR && location.location != null
                && location.location?.latitude != null && location.location?.longitude != null) {
                apiService.getSingleEventShowtimesAsync(
                    eventId,
                    associatedMovie.boxofficeId,
                    location.location!!.latitude,
                    location.location!!.longitude,
                    DISTANCE,
                    Utils.distanceUnit,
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
            // `isSuccess` is read as a property here, while other methods call `isSuccess()`.
            if (body != null && body.isSuccess) {
                val feed = body.singleData()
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
                // Done after both inserts, so the association points to a movie row that now
                // exists.
                fixMovieAssociationId(associatedMovie, feed.id)

                loadingShowtimes.postValue(false)
            } else {
                loadingShowtimes.postValue(false)
                val error = body?.error()
                // The feed's code wins over the HTTP status. For example, a null body with HTTP
                // 404 gives 404, which is not shown.
                val errorCode = error?.code ?: response.raw().code

                // Every other error code is shown through `handleError`.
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

    /**
     * Mutates the caller's object and then writes it back, so the caller's copy also carries the
     * new `movieId`.
     */
    fun fixMovieAssociationId(movie: EventAssociatedMovie, movieId: String) {
        movie.movieId = movieId
        // A plain DAO call with no dispatcher switch. It runs on whatever thread calls
        // `fixMovieAssociationId`.
        database.movieAssociatedDao().update(movie)
    }

    /**
     * Returns the new booking session id, or null after showing an error when the feed fails or
     * the request throws. The theater id is sent as a string.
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
        // Reached on every path except the successful one.
        return null
    }

    /**
     * Returns immediately. The helper receives this repository as its scope.
     */
    fun cancelBookingSession(context: Context, sessionId: String) {
        launch {
            cancelBookingSessionCoroutine(sessionId, this@OptimusRepository, context)
        }
    }

    /**
     * Decides between failing at once and logging in again, and reports the outcome through the
     * two lambdas. `onSuccess` takes no data, so callers read the member from stored state.
     */
    fun logUserOrRefresh(
        context: Context,
        hasTriedToConnectToAccount: Boolean,
        onSuccess: () -> Unit,
        onFail: (Boolean) -> Unit,
        recaptchaHandle: RecaptchaHandle? = null,
        loginUserInfoInstance: LoginUserInfo? = null
    ) {
        Log.d(TAG, "=== logUserOrRefresh - hasTriedToConnect:$hasTriedToConnectToAccount ===")

        // The `UserManager` is kept so the failure callback below can disconnect through it.
        val userManager = UserManager(context)
        // True when either stored credential is empty or the member did not choose to stay
        // connected at reopen.
        val shouldConnectFromUserManager =
            userManager.identifier.isEmpty() ||
                    userManager.password.isEmpty() ||
                    !userManager.connectUserAtReopen

        // An explicit loginUserInfoInstance bypasses the stored-credential check, but a previous
        // attempt always ends in failure. onFail gets true only when a valid user was disconnected
        // below, so the caller can offer to log in again.
        if ((shouldConnectFromUserManager && loginUserInfoInstance == null) || hasTriedToConnectToAccount) {
            Log.d(TAG, "hasTriedToConnectToAccount and failed")
            onFail(false)
        } else {
            // Explicit login info wins over the stored identifier and password.
            val loginUserInfo = loginUserInfoInstance ?:
                    LoginUserInfo(
                        userManager.identifier,
                        userManager.password
                    )

            // The login goes through the repository returned by `InjectorUtils`, with a null
            // token, and the result comes back through the `LoginListener` below.
            InjectorUtils.provideRepository(context).loginUser(
                context,
                loginUserInfo,
                null,
                object : LoginListener {
                    override fun onSuccess(connexionData: ConnectionData) {
                        onSuccess()
                    }

                    // Invalid credentials keep the stored user. A failure despite valid
                    // credentials (the password has to change) disconnects the user before reporting.
                    override fun onFailed(hasToChangePassword: Boolean?) {
                        if (hasToChangePassword != true) {
                            onFail(false)
                            return
                        }

                        userManager.disconnectUser()
                        onFail(true)
                    }
                }
            )
        }
    }

    /**
     * Builds the request before launching. With the refresh token it logs in again; otherwise it
     * re-reads the profile with the current session id. The shared coroutine helper then handles
     * the response and the listener.
     */
    fun refreshUserSession(
        context: Context,
        usingRefreshToken: Boolean,
        loginListener: LoginListener?
    ) {
        Log.d(TAG, "=== refreshUserSession - RefreshToken:$usingRefreshToken ===")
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

    /**
     * Returns immediately. The token, which may be null, and the listener go to the coroutine
     * helper, which runs on this scope.
     */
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
        // Only local state is cleared, no API call is made: the session, and the member's bookings,
        // gift cards and reward orders, so that the next member sees only their own.
        UserManager(context).disconnectUser()
        // The three clears run in order in one coroutine. `clearOrders` removes movie reminders
        // before wiping bookings.
        launch {
            clearOrders(context)
            clearGiftCards(context)
            clearRewardOrders(context)
        }
    }

    /**
     * Returns the same instance on every call, so all observers share one event stream.
     */
    fun getFetchTickets(): SingleLiveEvent<Unit> {
        return fetchTickets
    }



    /**
     * Maps the feed's tickets to `SaleTicket`, and a null ticket list is passed on as null. Errors
     * become text through `getErrorMessage`. An `UnknownHostException` uses the localized
     * no-network string, and other exceptions use their message, which may be null. Every listener
     * call is switched to the main thread.
     */
    fun fetchAvailableTickets(context: Context, sessionId: String, ticketListener: TicketsListener) {
        launch {
            val deferredResponse: Deferred<Response<DataNetworkFeed<AvailableTicketsFeed>>> = apiService.getAvailableTickets(sessionId)
            try {
                val saleTicketResponse = deferredResponse.await()
                val dataNetworkFeed: DataNetworkFeed<AvailableTicketsFeed>? = saleTicketResponse.body()
                // Fires as soon as a response arrives, successful or not.
                call(fetchTickets)
                if (dataNetworkFeed != null && dataNetworkFeed.isSuccess) {
                    val response: AvailableTicketsFeed = dataNetworkFeed.singleData()
                    val ticketList = response.tickets?.map { SaleTicket(it) }
                    withContext(Dispatchers.Main) {
                        notifyTicketsLoaded(ticketListener, ticketList)
                    }
                } else {
                    val errormessage = getErrorMessage(dataNetworkFeed?.error(), saleTicketResponse.raw())
                    withContext(Dispatchers.Main) {
                        notifyTicketsError(ticketListener, errormessage)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifyTicketsError(ticketListener, if (e is UnknownHostException) {
                        context.getString(R.string.emptyView_no_network)
                    } else {
                        e.message
                    })
                }
            }
        }
    }

    /**
     * Hands the ticket quantities and session to the seat-map helper, which runs in this scope.
     */
    fun setSelectedTicketsWithSeatMap(context: Context, sessionId: String, selectedTickets: Map<SaleTicket, Int>, seatMapListener: SeatMapListener) {
        launch {
            selectTicketsWithSeatMap(selectedTickets, this@OptimusRepository, sessionId, context, seatMapListener)
        }
    }

    /**
     * Same hand-off for sessions without a seat map, reporting through a booking listener.
     */
    fun setSelectedTicketsWithNoSeatMap(context: Context, sessionId: String, selectedTickets: Map<SaleTicket, Int>, bookingListener: BookingFeedListener) {
        launch {
            selectTicketsWithNoSeatMap(selectedTickets, this@OptimusRepository, sessionId, context, bookingListener)
        }
    }

    /**
     * Passes the chosen seat layouts to `selectSeats`, which reports through `bookingListener`.
     */
    fun setSelectedSeats(context: Context, sessionId: String, selectedSeats: ArrayList<SeatLayout>, bookingListener: BookingFeedListener) {
        launch {
            selectSeats(selectedSeats, this@OptimusRepository, sessionId, context, bookingListener)
        }
    }

    /**
     * Starts payment for the session through `initPayment`, which reports to
     * `initPaymentListener`.
     */
    fun initializePayment(context: Context, sessionId: String, initPaymentListener: InitPaymentListener) {
        launch {
            initPayment(sessionId, this@OptimusRepository, context, initPaymentListener)
        }
    }

    /**
     * Success needs a 2xx status, a feed that reports success and a non-null order. The booking
     * with its seats, payment summaries and barcodes is stored, its receipt lines are replaced
     * when a charges summary exists, and the listener is notified on the main thread. Every
     * failure path reports an error string instead.
     */
    fun completeBooking(context: Context, paymentInfos: PaymentInfos, bookingListener: BookingListener) {
        launch {
            Log.d("OptimusRepository", "=== completeBooking ===")
            // The first argument is `true` and the payment details are sent as the body.
            val deferredOrder: Deferred<Response<DataNetworkFeed<SummaryFeed>>> = apiService.completeOrder(true, paymentInfos)
            try {
                val orderResponse = deferredOrder.await()
                Log.d("OptimusRepository", orderResponse.toString())
                val dataNetworkFeed: DataNetworkFeed<SummaryFeed>? = orderResponse.body()
                if (orderResponse.isSuccessful && dataNetworkFeed != null && dataNetworkFeed.isSuccess) {
                    val response: SummaryFeed = dataNetworkFeed.singleData()
                    if (response.order != null) {
                        // For example, seats A1 and A2 become the string "[A1, A2]", and a null
                        // seat list becomes an empty string.
                        val seats = response.order?.booking?.seats?.map { it.name }?.toString() ?: ""
                        val paymentsList = ArrayList<SummaryPayments>()
                        response.order?.payments?.summary?.forEach {
                            paymentsList.add(SummaryPayments(it))
                        }
                        val barcodes = ArrayList<Barcode>()
                        response.order?.booking?.barcodes?.forEach{
                            barcodes.add(Barcode(it))
                        }
                        // `order` was checked non-null above. The `!!` is needed because the
                        // property is re-read through the nullable chain.
                        val booking = Booking(response.order!!, seats, paymentsList, barcodes)
                        database.bookingDao().insert(booking)

                        // Old lines are removed only when a new charges summary exists, so a
                        // booking without one keeps its earlier receipt lines.
                        response.order?.charges?.chargesSummary?.let {
                            database.receiptLineDao().removeOldTicketLines(booking.bookingReference)
                        }

                        response.order?.charges?.chargesSummary?.forEach{
                            database.receiptLineDao().insert(ReceiptLine(booking.bookingReference, it.unitType, it.unitName, it.quantity, it.unitPrice, it.totalPrice))
                        }

                        withContext(Dispatchers.Main) {
                            notifyBookingCompleted(bookingListener, booking)
                        }
                    } else {
                        val errormessage = getErrorMessage(dataNetworkFeed.error(), orderResponse.raw())
                        withContext(Dispatchers.Main) {
                            notifyBookingError(bookingListener, errormessage)
                        }
                    }
                } else {
                    val errorMessage = getErrorMessage(dataNetworkFeed?.error(), orderResponse.raw())
                    withContext(Dispatchers.Main) {
                        notifyBookingError(bookingListener, errorMessage)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    notifyBookingError(bookingListener, if (e is UnknownHostException) {
                        context.getString(R.string.emptyView_no_network)
                    } else {
                        e.message
                    })
                }
            }
        }
    }


    /**
     * Returns immediately. The booking id is passed to the web-view helper, which reports to
     * `bookingListener`.
     */
    fun fetchTicketFromWebview(context: Context, bookingId: String, bookingListener: BookingWebviewListener) {
        launch {
            fetchTicketFromWebviewAsync(bookingId, this@OptimusRepository, context, bookingListener)
        }
    }

    /**
     * Does nothing for a null booking, or when the film reminder preference is off.
     */
    internal fun setReminderForTicket(context: Context, booking: Booking?) {
        if (booking != null && Prefs(context).filmReminder)
            createMovieReminder(context, booking)
    }

    // EVENTS

    suspend fun fetchEvents(context: Context) {
        // With no coordinates, the unfiltered event list is requested.
        fetchEvents(context, null, null)
    }

    /**
     * Uses the same coordinate and favourites rule as `fetchTheaters`, with each variant awaited
     * directly. Event types and events are upserted from the feed, and stored ones the feed no
     * longer lists are deleted.
     */
    suspend fun fetchEvents(context: Context, latitude: Double?, longitude: Double?) {
        withContext(Dispatchers.IO) {
            Log.d(TAG, "=== fetchEvents ===")
            val favouriteIds = getFavouriteIds()
            val favouritesString = favouriteIds.joinToString(",")

            try {
                // Passing only one coordinate reaches a `!!` on the null one and throws inside the
                // `try`.
                val jsonResponse =
                    if (latitude == null && longitude == null) {
                        apiService.getEventsAsync().await()
                    } else if (favouritesString.isEmpty()) {
                        apiService.getEventsAsync(
                            latitude!!,
                            longitude!!,
                            DISTANCE,
                            Utils.distanceUnit,
                            PAGE
                        )
                            .await()
                    } else {
                        apiService.getEventsAsync(
                            latitude!!,
                            longitude!!,
                            DISTANCE,
                            Utils.distanceUnit,
                            favouritesString,
                            PAGE
                        )
                            .await()
                    }

                Log.d(TAG, "$jsonResponse")
                val feed = jsonResponse.body()
                if (feed == null || !feed.isSuccess) {
                    handleError(context, feed?.error(), jsonResponse.raw())
                } else {
                    // Both id lists must be `ArrayList`s at runtime, because entries are removed
                    // from them as feed items arrive.
                    val allEventTypesIds = database.eventTypesDao().getIdTypes() as ArrayList<String>
                    val allEventsIds = database.eventDao().getEventsIds() as ArrayList<String>

                    feed.singleData().eventTypes?.forEach { eventTypeFeed ->
                        database.eventTypesDao().insert(EventType(eventTypeFeed))
                        allEventTypesIds.remove(eventTypeFeed.id)
                    }
                    // Only the types missing from the feed remain in the list.
                    if (allEventTypesIds.isNotEmpty()) {
                        database.eventTypesDao().deleteById(allEventTypesIds)
                    }

                    // Each event is built with its position in the feed.
                    feed.singleData().events?.forEachIndexed { index, eventFeed ->
                        database.eventDao().insertOrUpdate(
                            Event(eventFeed, index),
                            eventFeed.mediaItems
                        )
                        allEventsIds.remove(eventFeed.id)
                    }
                    // Deletes stored events the feed no longer returns.
                    if (allEventsIds.isNotEmpty()) {
                        database.eventDao().deleteByEventIds(allEventsIds)
                    }
                }

            } catch (exception: Exception) {
                displayErrorMessage(context, exception)
            }
        }
    }

    /**
     * Combines the HTTP reason phrase with the feed's error code, or the HTTP status when there is
     * no feed error. For example, a null feed error with "Not Found" and 404 gives "Not Found
     * 404".
     */
    internal fun getErrorMessage(errorNetwork: DataNetworkFeed.NetworkError<*>?, rawError: okhttp3.Response): String {
        return "${rawError.message} ${errorNetwork?.code ?: rawError.code}"
    }

    /**
     * Shows the error and logs the same text. The feed's message and code win over the raw
     * response's. For example, a feed error "Seat taken" with code 3 gives "Seat taken 3", and no
     * feed error with "Internal Server Error" and 500 gives "Internal Server Error 500".
     */
    internal suspend fun handleError(
        context: Context,
        errorNetwork: DataNetworkFeed.NetworkError<*>?,
        rawError: okhttp3.Response
    ) {
        val message = "${errorNetwork?.message ?: rawError.message} ${errorNetwork?.code ?: rawError.code}"
        displayErrorMessage(context, message)
        Log.d(TAG, "${errorNetwork?.message ?: rawError.message} ${errorNetwork?.code ?: rawError.code}")
    }

    /**
     * Same as `handleError`, except that a 404, taken from the feed or else from the HTTP status,
     * is silently ignored.
     */
    private suspend fun handleAssociatedMoviesShowtimesError(
        context: Context,
        errorNetwork: DataNetworkFeed.NetworkError<*>?,
        rawError: okhttp3.Response
    ) {
        val code = errorNetwork?.code ?: rawError.code
        if (code != 404)
            handleError(context, errorNetwork, rawError)
    }

    /**
     * An empty message is skipped. Otherwise it switches to the main thread to show the message
     * with the given `Toast` duration, short by default.
     */
    suspend fun displayErrorMessage(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        if (message.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                showErrorMessage(message, context, duration)
            }
        }
    }

    /**
     * Logs the full stack trace, then shows the exception on the main thread through
     * `showException`.
     */
    suspend fun displayErrorMessage(context: Context, e: Exception) {
        Log.e(TAG, "ErrorMessage: ${e.stackTraceToString()}")
        withContext(Dispatchers.Main) {
            showException(e, context)
        }
    }

    // SHOWTIMES

    suspend fun getNextShowdateForMovie(idMovie: String): List<String> {
        // Returns the days the DAO gives for the movie's next showings.
        return database.showdateDao().getNextShowdateForMovie(idMovie)
    }

    suspend fun getShowdatesForMovie(idMovie: String): List<String> {
        return database.showdateDao().getShowdatesForMovie(idMovie)
    }

    /**
     * Live form of the movie's show dates.
     */
    fun getLiveShowdatesForMovie(idMovie: String): LiveData<List<String>> {
        return database.showdateDao().getLiveShowdatesForMovie(idMovie)
    }

    fun getLiveShowdatesForTheater(idTheater: Int): LiveData<List<String>> {
        return database.showdateDao().getLiveShowdatesForTheater(idTheater)
    }

    /**
     * Null showtimes and null days are dropped and duplicates removed. The days are then sorted as
     * strings, so the order is chronological only when the day format sorts that way.
     */
    suspend fun getShowdatesForEvent(idEvent: String): List<String> {
        return database.eventShowtimeDao().getShowtimesForEvent(idEvent)
            .map {
                it?.day
            }.filterNotNull().distinct().sorted()
    }



    /**
     * Reads every booking first, so each one's reminder can be cancelled before the table is
     * cleared.
     */
    suspend fun clearOrders(context: Context): Unit = withContext(Dispatchers.IO) {
        val bookingDao = database.bookingDao()
        val tickets = bookingDao.getTickets()
        // Cancel the reminders of every stored booking before wiping them
        removeAllMovieReminders(context, tickets)
        bookingDao.clear()
    }

    /**
     * Clears only the local gift cards; no API call is made.
     */
    suspend fun clearGiftCards(context: Context): Unit = withContext(Dispatchers.IO) {
        database.giftCardsDao().clearGiftCard()
    }

    /**
     * Local delete only, on the caller's thread.
     */
    fun deleteCard(card: GiftCard) {
        database.giftCardsDao().delete(card)
    }


     /**
     * This method will request to the API for deleting the passed card. Then if the API returns a success,
     * it will remove it locally too.
     * @param context
     * @param card : the card to delete
     * @param listener : an interface with various methods according to the parameters received from the API
     */
    suspend fun deleteCardFromLoyaltyAccount(
            context: Context,
            card: GiftCard,
            listener: GenericListener
    ): Unit = withContext(Dispatchers.IO) {
        // The body carries the card id, its number and the current member session.
        val bodyDeleteGiftCard = BodyDeleteGiftCard()
        bodyDeleteGiftCard.cardId = card.id
        bodyDeleteGiftCard.number = card.number
        bodyDeleteGiftCard.memberSessionId = UserManager(context).sessionId
        val request = apiService.deleteCard(bodyDeleteGiftCard)
        try {
            val response = request.await()
            val body = response.body()
            if (body?.isSuccess == true) {
                // The local copy is deleted only when the response includes a gift card list.
                // `onSuccess` fires either way.
                if (body.singleData().giftCards != null) {
                    deleteCard(card)
                }
                withContext(Dispatchers.Main) { listener.onSuccess() }
            } else {
                withContext(Dispatchers.Main) { listener.onFailure() }
            }
        } catch (e: Exception) {
            // The listener hears of the error before the message is shown.
            withContext(Dispatchers.Main) { listener.onError() }
            displayErrorMessage(context, e)
        }
    }


    /**
     * Live balance stored for one card number, which `fetchCardBalance` writes.
     */
    fun getAmountOnCard(number: String): LiveData<AmountGiftCard?> =
            database.balanceGiftCardDao().getBalanceForCard(number)


    /**
     * A successful feed with a non-zero amount saves the balance, but only for a card stored
     * locally, then calls `onSuccess`. A null or zero amount, or a failed feed, deletes the stored
     * card unless its number is the member's loyalty card, shows a message and calls `onError`.
     * With no stored profile, no card counts as the loyalty card.
     */
    suspend fun fetchCardBalance(context: Context, cardNumber: String, listener: GenericListener) {
        withContext(Dispatchers.IO) {
            // Body
            val body = BodyCheckBalance()
            body.cardNumber = cardNumber

            // API call
            val request = apiService.checkCardBalance(body)
            val amountCardDao = database.balanceGiftCardDao()
            try {
                val data = request.await().body()

                // Check result
                if (data != null && data.isSuccess()) {
                    // A null single item throws here, and the catch below reports `onError` and
                    // shows the exception.
                    val singleData = data.singleData()!!
                    val amountGiftCard = AmountGiftCard(cardNumber, singleData.amount, singleData.fraction, singleData.currency)
                    // For example, amount 0 on a stored gift card that is not the loyalty card
                    // leads to the message, the deletion and `onError`.
                    val amount = amountGiftCard.amount

                    // Deal with result
                    if (amount != null && amount != 0) {

                        // Save balance for given card number
                        if (database.giftCardsDao().getCardByNumber(cardNumber) != null) {
                            // Balances are saved only for cards stored locally.
                            amountCardDao.insert(amountGiftCard)
                        }

                        // Send callback
                        withContext(Dispatchers.Main) {
                            listener.onSuccess()
                        }

                    } else {
                        // Drop the unusable card unless it is the user's loyalty card
                        if (cardNumber != UserManager(context).getProfile()?.loyaltyCard?.cardNumber) {
                            // Shown before the card is deleted. In the failed-feed branch below,
                            // the message comes after the deletion.
                            displayErrorMessage(
                                context,
                                context.getString(R.string.invalid_card_or_zero_credits)
                            )
                            val card = database.giftCardsDao().getCardByNumber(cardNumber)
                            if (card != null) {
                                database.giftCardsDao().delete(card)
                            }
                        }
                        withContext(Dispatchers.Main) {
                            listener.onError()
                        }
                    }

                } else {

                    // Delete card from list
                    if (cardNumber != UserManager(context).getProfile()?.loyaltyCard?.cardNumber) {
                        // The loyalty card is never deleted here, and no message is shown for it.
                        val card = database.giftCardsDao().getCardByNumber(cardNumber)
                        if (card != null) {
                            database.giftCardsDao().delete(card)
                        }
                        displayErrorMessage(context, context.getString(R.string.error_no_card_found))
                    }
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                }
            } catch (e: Exception) {
                // The listener is notified on the main thread before the message.
                withContext(Dispatchers.Main) {
                    listener.onError()
                }
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * Local insert only, on the caller's thread.
     */
    fun createCard(card: GiftCard) {
        database.giftCardsDao().insert(card)
    }

    /**
     * Sends the card number in upper case, with the security code and title and no type. On
     * success every card in the returned list is stored, not only the one added. Listener calls
     * switch to the main thread.
     */
    suspend fun addCardToLoyaltyAccount(context: Context, card: GiftCard, securityCode: String, checkListener: GenericListener) {
        withContext(Dispatchers.IO) {
            val giftCardDao = database.giftCardsDao()
            val body = BodyAddGiftCard()
            body.memberSessionId = UserManager(context).getSessionId()
            body.number = card.number.uppercase()
            body.securityCode = securityCode
            body.title = card.title
            body.type = null

            // API call
            val request = apiService.addCard(body)
            try {
                val data = request.await().body()

                // Check result
                if (data != null && data.isSuccess()) {
                    // The cast throws if the item has another type, and the catch then reports
                    // `onError`.
                    val singleData = data.singleData() as GiftCardListFeed
                    singleData.giftCards?.forEach { giftCardDao.insert(GiftCard(it)) }
                    withContext(Dispatchers.Main) {
                        checkListener.onSuccess()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        checkListener.onError()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    checkListener.onError()
                }
                displayErrorMessage(context, e)
            }
        }
    }




    /**
     * Makes local bookings match the account. Only bookings with a showtime summary and a movie
     * are stored and kept. Stored bookings whose reference is not returned lose their reminder and
     * are deleted, and reminders are updated for the kept list. For example, stored A, B, C
     * against returned B, D upserts B and D and deletes A and C.
     */
    suspend fun fetchBookingList(context: Context, sessionId: String) {
        Log.d(TAG, "=== fetchBookingList ===")
        withContext(Dispatchers.IO) {
            val bookingListCall =
                apiService.getBookingsFromAccount(BodyBookingListFromAccount(sessionId = sessionId))
            val bookingDAO = database.bookingDao()
            try {
                val data = bookingListCall.await().body()

                // An unsuccessful or null feed leaves local bookings untouched and shows nothing.
                if (data != null && data.isSuccess) {
                    // The DAO result must be mutable at runtime, because matched entries are
                    // removed from it below.
                    val bookings = bookingDAO.getTickets() as MutableList<Booking>
                    val newList = ArrayList<Booking>()

                    data.singleData().bookingListFeed?.map { booking ->
                        val bookingReference = booking.booking?.reference
                        // Seats are stored as the list's string form, e.g. "[A1, A2]". A null seat
                        // list becomes "", as in completeBooking.
                        val seats = booking.booking?.seats?.map { seat ->
                            seat.name
                        }?.toString() ?: ""
                        val summary = ArrayList<SummaryPayments>()
                        booking.payments?.summary?.map { summaryPayment ->
                            summary.add(SummaryPayments(summaryPayment))
                        }
                        val barcodes = ArrayList<Barcode>()
                        booking.booking?.barcodes?.map { barCode ->
                            barcodes.add(Barcode(barCode))
                        }

                        // Bookings without this summary are neither stored nor kept, so a stored
                        // booking with the same reference is deleted below.
                        if (booking.booking?.showtimeSummary != null && booking.booking?.showtimeSummary?.movie != null) {
                            newList.add(
                                Booking(
                                    booking,
                                    seats,
                                    summary,
                                    barcodes
                                )
                            )
                            bookingDAO.insert(
                                Booking(
                                    booking,
                                    seats,
                                    summary,
                                    barcodes
                                )
                            )

                            // Charges
                            if (booking.charges?.chargesSummary != null && bookingReference != null) {
                                // Old lines are removed only when new charges exist and the
                                // reference is known. Lines with a null reference are skipped.
                                database.receiptLineDao().removeOldTicketLines(bookingReference)
                            }
                            booking.charges?.chargesSummary?.map { chargeSummary ->
                                if (bookingReference != null) {
                                    database.receiptLineDao().insert(
                                        ReceiptLine(
                                            bookingReference,
                                            chargeSummary.unitType,
                                            chargeSummary.unitName,
                                            chargeSummary.quantity,
                                            chargeSummary.unitPrice,
                                            chargeSummary.totalPrice
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // Keep only the stored tickets that are no longer returned by the API
                    for (newBooking in newList) {
                        for (ticket in bookings) {
                            if (newBooking.bookingReference == ticket.bookingReference) {
                                // `break` right after `remove` leaves the inner loop before its
                                // iterator runs again, so the list is not changed under a running
                                // iteration.
                                bookings.remove(ticket)
                                break
                            }
                        }
                    }

                    // What remains are stored bookings the API no longer returns.
                    for (booking in bookings) {
                        removeMovieReminder(context, booking)
                        bookingDAO.delete(booking)
                    }

                    // Runs for the kept list only, after the deletions.
                    updateReminders(context, newList)
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * Stores every gift card the account returns. `onFinish` is called on the IO thread, before
     * the cards are inserted when the feed succeeds.
     */
    suspend fun fetchCardsForLoggedUser(context: Context, listener: BasicListener? = null) {
        withContext(Dispatchers.IO) {
            val cardsCall = apiService.getCards(MemberSessionId(UserManager(context).sessionId))
            val cardsDAO = database.giftCardsDao()
            try {
                val data = cardsCall.await().body()

                // An unsuccessful feed shows no message; only `onFinish` is called.
                if (data != null && data.isSuccess) {
                    listener?.onFinish()
                    data.singleData().giftCards?.map { card ->
                        cardsDAO.insert(GiftCard(card))
                    }
                } else {
                    listener?.onFinish()
                }
            } catch (e: Exception) {
                listener?.onFinish()
                displayErrorMessage(context, e)
            }
        }
    }



    /**
     * Get gift Cards
     */

    suspend fun fetchCardsDetailsForLoggedUser(context: Context, listener: BasicListener?) {
        withContext(Dispatchers.IO) {
            val deferred = apiService.getCardsDetails(MemberSessionId(UserManager(context).getSessionId()))
            val dao = database.giftCardsDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    // onFinish fires before the cards are stored; a null or unsuccessful body
                    // calls it too, below.
                    listener?.onFinish()
                    val singleData = responseFeed.singleData()
                    // Each detailed card is turned into a `GiftCard` and inserted.
                    singleData.giftCardsDetails?.map { dao.insert(GiftCard(it)) }
                } else {
                    listener?.onFinish()
                }
            } catch (e: Exception) {
                listener?.onFinish()
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * One-shot read of every stored gift card.
     */
    suspend fun getGiftCards(): List<GiftCard> {
        return database.giftCardsDao().getAll()
    }


    fun getLiveGiftCards(): LiveData<List<GiftCard>> {
        return database.giftCardsDao().getAllLive()
    }

    /**
     * Get available rewards for a user
     */

    fun fetchRewards(context: Context, sessionId: String) {
        // Launches on the repository scope, so `fetchAllAccountData` does not wait for it.
        this@OptimusRepository.launch {
            val deferred = apiService.getRewardsAvailable(BodyGetRewards(false, sessionId))
            val dao = database.rewardDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    val singleData = responseFeed.singleData()
                    // Clearing happens only after a successful feed, so a failed request keeps the
                    // previous rewards. An unsuccessful feed shows nothing.
                    dao.clear()
                    val userItems = RewardsDetails(singleData.rewardItems)
                    userItems.rewardItems?.let { it1 -> dao.insert(it1) }
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * Live list of the rewards that `fetchRewards` stores.
     */
    fun getRewards(): LiveData<List<RewardItems>> {
        return database.rewardDao().getRewards()
    }


    /**
     * Get transaction history
     */

    fun fetchTransactionHistory(context: Context, sessionId: String) {
        this@OptimusRepository.launch {
            // The first body argument is `1000`, passed as given.
            val deferred = apiService.getTransactionHistory(BodyGetTransactionHistory(1000,sessionId))
            val dao = database.rewardOrdersDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    // As with rewards, old orders are cleared only when a successful feed has
                    // arrived.
                    dao.clear()
                    val orders = responseFeed.data()
                    // The cast smart-casts `it`, so `paidAmount` can be read. Any element of
                    // another type throws, and the error is shown. Orders without `paidAmount` are
                    // skipped.
                    orders.map { (it) as RewardOrderFeed
                        if(it.paidAmount != null){
                            dao.insert(RewardOrderItem(it))
                        }
                    }
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * Live list of the stored reward orders.
     */
    fun getRewardOrders(): LiveData<List<RewardOrderItem>> {
        return database.rewardOrdersDao().getRewardOrders()
    }

    /**
     * Local only, on IO. `logoutUser` calls it.
     */
    suspend fun clearRewardOrders(context: Context) {
        withContext(Dispatchers.IO) {
            database.rewardOrdersDao().clear()
        }
    }


    /**
     * prepare concession offer
     */

    suspend fun prepareConcession(posBookingRef: String,cinemaId:String,startOrder: Boolean,listener: PrepareConcesssionListener) {
        // Runs in the caller's context. The listener receives the feed's data on success and null
        // otherwise, and errors are never shown to the user.
        val deferred = apiService.prepareConcession(BodyPrepareConcession(posBookingRef = posBookingRef, cinemaId =cinemaId, startOrder = startOrder))
        try {
            val response = deferred.await()
            val responseFeed = response.body()
            if (responseFeed != null && responseFeed.isSuccess()) {
                listener.onPrepareConcession(responseFeed.singleData())
            } else {
                // A refused request reports a null status, as a failed one does.
                listener.onPrepareConcession(null)
            }
        } catch (e: Exception) {
            // Exceptions are reported only through the null result.
            listener.onPrepareConcession(null)
        }
    }

}
