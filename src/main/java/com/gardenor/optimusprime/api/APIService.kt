/*
 * Declares the cinema API as Retrofit methods. Each one returns a Deferred that the coroutine call
 * adapter completes with the Response, so callers await it and then read the DataNetworkFeed
 * envelope through isSuccess, data or singleData, and error. Member calls POST a body that carries
 * a session id or a refresh token. Catalogue calls are GETs, and their overloads differ only in
 * the location, favourites and page queries they add. The booking calls share the sessionId
 * answered by createBookingSession, which goes into the path of each later call.
 */
package com.gardenor.optimusprime.api

import com.gardenor.optimusprime.api.feed.AmountGiftCardFeed
import com.gardenor.optimusprime.api.feed.AvailableTicketsFeed
import com.gardenor.optimusprime.api.feed.BookingListFeed
import com.gardenor.optimusprime.api.feed.BookingSessionFeed
import com.gardenor.optimusprime.api.feed.CompatibilityFeed
import com.gardenor.optimusprime.api.feed.ConnexionDataFeed
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.EventFeed
import com.gardenor.optimusprime.api.feed.EventListFeed
import com.gardenor.optimusprime.api.feed.GiftCardListFeed
import com.gardenor.optimusprime.api.feed.GiftCardsDetailsFeed
import com.gardenor.optimusprime.api.feed.MovieDetailsFeed
import com.gardenor.optimusprime.api.feed.MovieFeed
import com.gardenor.optimusprime.api.feed.PrepareConcessionStatus
import com.gardenor.optimusprime.api.feed.RewardOrderFeed
import com.gardenor.optimusprime.api.feed.RewardsFeed
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.api.feed.TheaterDetailsFeed
import com.gardenor.optimusprime.api.feed.TheaterFeed
import com.gardenor.optimusprime.api.feed.UrlFeed
import com.gardenor.optimusprime.model.BodyCheckBalance
import com.gardenor.optimusprime.model.Emergency
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The cinema API. Lists near a place take latitude, longitude, radius (in distanceUnit), page and
 * optionally favourites, the comma-separated favourite theater ids. A null query value is not sent.
 */
interface APIService {

    // Member
    @POST("member/login")
    fun loginUser(@Body loginUserInfo: LoginUserInfo, @Header("X-Recaptcha-Token") token: String?): Deferred<Response<DataNetworkFeed<ConnexionDataFeed>>>

    /**
     * Answers the same ConnexionDataFeed type as loginUser and getProfile, so
     * refreshUserSessionCoroutine can await any of these requests with one handler.
     */
    @POST("member/refresh")
    fun loginWithRefreshSession(@Body memberRefreshToken: MemberRefreshToken): Deferred<Response<DataNetworkFeed<ConnexionDataFeed>>>

    /**
     * The session id travels in a POST body, not in the URL or a header; the answer carries the
     * session, refresh token and profile like a login.
     */
    @POST("member/profile")
    fun getProfile(@Body memberSessionId: MemberSessionId): Deferred<Response<DataNetworkFeed<ConnexionDataFeed>>>

    /**
     * Needs the member session id that a login, refresh or profile answer delivered; an ended
     * session comes back as a failed envelope.
     */
    @POST("member/bookings")
    fun getBookingsFromAccount(@Body body: BodyBookingListFromAccount): Deferred<Response<DataNetworkFeed<BookingListFeed>>>

    /**
     * Answers GiftCardListFeed.giftCards, the same list type that addCard and deleteCard answer.
     */
    @POST("member/cards/list")
    fun getCards(@Body memberSessionId: MemberSessionId): Deferred<Response<DataNetworkFeed<GiftCardListFeed>>>

    /**
     * Same items as getCards (GiftCardFeed), read from giftCardsDetails instead of giftCards.
     */
    @POST("member/cards/details")
    fun getCardsDetails(@Body memberSessionId: MemberSessionId): Deferred<Response<DataNetworkFeed<GiftCardsDetailsFeed>>>

    /**
     * The answer is a GiftCardListFeed, the card list type that getCards answers.
     */
    @POST("member/cards/add")
    fun addCard(@Body body: BodyAddGiftCard): Deferred<Response<DataNetworkFeed<GiftCardListFeed>>>

    /**
     * Like addCard, answers a GiftCardListFeed rather than a plain status.
     */
    @POST("member/cards/delete")
    fun deleteCard(@Body body: BodyDeleteGiftCard): Deferred<Response<DataNetworkFeed<GiftCardListFeed>>>

    /**
     * BodyGetRewards.usedRewards picks whether rewards already used are included.
     */
    @POST("member/rewards")
    fun getRewardsAvailable(@Body body: BodyGetRewards): Deferred<Response<DataNetworkFeed<RewardsFeed>>>

    /**
     * maxResults in the body caps how many transactions come back.
     */
    @POST("member/transactions")
    fun getTransactionHistory(@Body body: BodyGetTransactionHistory): Deferred<Response<DataNetworkFeed<RewardOrderFeed>>>

    /**
     * Answers an AmountGiftCardFeed with amount, fraction and currency instead of a card list.
     */
    @POST("cards/balance")
    fun checkCardBalance(@Body body: BodyCheckBalance): Deferred<Response<DataNetworkFeed<AmountGiftCardFeed>>>

    // Google Wallet: the body is the pass token, a JSON string
    @GET("wallet/loyalty/{cardNumber}")
    fun createLoyaltyCardForGooglePayForPasses(@Path("cardNumber") cardNumber: String): Deferred<Response<String>>

    /**
     * Retrofit leaves out a null header, so a missing reCAPTCHA token sends no X-Recaptcha-Token
     * at all; bookingId is URL-encoded into the path.
     */
    @GET("wallet/eticket/{bookingId}")
    fun getETicketForGooglePayForPasses(@Path("bookingId") bookingId: String, @Header("X-Recaptcha-Token") recaptchaHeader: String?): Deferred<Response<String>>

    /**
     * The feed carries minimumVersion, which may be null.
     */
    @GET("compatibility")
    fun getCompatibilityAsync(): Deferred<Response<DataNetworkFeed<CompatibilityFeed>>>

    // Theaters
    @GET("theaters")
    fun getTheatersAsync(): Deferred<Response<DataNetworkFeed<TheaterFeed>>>

    /**
     * All five queries are non-null here, so every one is always sent; this overload is the one
     * without favourites.
     */
    @GET("theaters")
    fun getTheatersAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                         @Query("distanceUnit") distanceUnit: String, @Query("page") page: Int): Deferred<Response<DataNetworkFeed<TheaterFeed>>>

    /**
     * favourites is a non-null String here, so this overload always sends it; use the one above
     * when there are none.
     */
    @GET("theaters")
    fun getTheatersAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                         @Query("distanceUnit") distanceUnit: String, @Query("favourites") favourites: String,
                         @Query("page") page: Int): Deferred<Response<DataNetworkFeed<TheaterFeed>>>

    /**
     * One theater by numeric id; detailed is always sent, true or false.
     */
    @GET("theaters/{theaterId}")
    fun getSingleTheaterAsync(@Path("theaterId") theaterId: Int, @Query("detailed") detailed: Boolean): Deferred<Response<DataNetworkFeed<TheaterDetailsFeed>>>

    // Showtimes from dateFrom to dateTo (API dates); extraField "attribute" adds the showtime attributes
    @GET("theaters/{theaterId}")
    fun getSingleTheaterAsync(@Path("theaterId") theaterId: Int, @Query("extraField") extraField: String, @Query("dateFrom") dateFrom: String,
                              @Query("dateTo") dateTo: String): Deferred<Response<DataNetworkFeed<TheaterDetailsFeed>>>

    // Movies
    @GET("movies/nowplaying")
    fun getNowPlayingMoviesAsync(): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    /**
     * Location overload of the now-playing list, with no favourites query.
     */
    @GET("movies/nowplaying")
    fun getNowPlayingMoviesAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                                 @Query("distanceUnit") distanceUnit: String, @Query("page") page: Int): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    /**
     * Adds favourites to the location overload; it is always sent because the parameter is
     * non-null.
     */
    @GET("movies/nowplaying")
    fun getNowPlayingMoviesAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                                 @Query("distanceUnit") distanceUnit: String, @Query("favourites") favourites: String,
                                 @Query("page") page: Int): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    /**
     * No query at all, so the server's own defaults apply.
     */
    @GET("movies/comingsoon")
    fun getComingSoonMoviesAsync(): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    /**
     * Same location queries as the now-playing overload.
     */
    @GET("movies/comingsoon")
    fun getComingSoonMoviesAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                                 @Query("distanceUnit") distanceUnit: String, @Query("page") page: Int): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    /**
     * With favourites, always sent.
     */
    @GET("movies/comingsoon")
    fun getComingSoonMoviesAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                                 @Query("distanceUnit") distanceUnit: String, @Query("favourites") favourites: String,
                                 @Query("page") page: Int): Deferred<Response<DataNetworkFeed<MovieFeed>>>

    // A movie with its theaters and showtimes; preSort 1 sorts the theaters by distance
    @GET("movies/{id}")
    fun getSingleMovieAsync(@Path("id") id: String, @Query("detailed") detailed: Boolean): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * Every location query and favourites are required here, so none can be left out.
     */
    @GET("movies/{id}")
    fun getSingleMovieAsync(@Path("id") id: String, @Query("detailed") detailed: Boolean, @Query("latitude") latitude: Double,
                            @Query("longitude") longitude: Double, @Query("radius") radius: Int, @Query("distanceUnit") distanceUnit: String,
                            @Query("preSort") preSort: Int, @Query("favourites") favourites: String): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * The second argument is sent as extraField. The location arguments default to null, so a call
     * with only id, extraField and the two dates sends just those four values.
     */
    @GET("movies/{id}")
    fun getSingleMovieAsync(@Path("id") id: String, @Query("extraField") _trackingId: String, @Query("dateFrom") dateFrom: String,
                            @Query("dateTo") dateTo: String, @Query("latitude") latitude: Double? = null,
                            @Query("longitude") longitude: Double? = null, @Query("radius") radius: Int? = null,
                            @Query("distanceUnit") distanceUnit: String? = null, @Query("preSort") preSort: Int? = null,
                            @Query("favourites") favourites: String? = null): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * The showtimes of the movie on one API date, sent as the date query.
     */
    @GET("movies/{movieId}")
    fun getSingleMovieWithSpecificDateAsync(@Path("movieId") movieId: String, @Query("date") selectedDate: String): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * The Kotlin names lat, lng, locDist, unit, locMax and favIds differ from the query keys; the
     * annotations decide what is sent. Nulls are left out.
     */
    @GET("movies/internal/{internalId}")
    fun getSingleMovieInternalAsync(@Path("internalId") internalId: String, @Query("detailed") detailed: Boolean,
                                    @Query("latitude") lat: Double? = null, @Query("longitude") lng: Double? = null,
                                    @Query("radius") locDist: Int? = null, @Query("distanceUnit") unit: String? = null,
                                    @Query("preSort") locMax: Int? = null, @Query("favourites") favIds: String? = null): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * Same queries as the internal-id lookup, but the movie is found by its boxoffice id.
     */
    @GET("movies/boxoffice/{boxOfficeId}")
    fun getSingleMovieBoxofficeAsync(@Path("boxOfficeId") boxOfficeId: String, @Query("detailed") detailed: Boolean,
                                     @Query("latitude") lat: Double? = null, @Query("longitude") lng: Double? = null,
                                     @Query("radius") locDist: Int? = null, @Query("distanceUnit") unit: String? = null,
                                     @Query("preSort") locMax: Int? = null, @Query("favourites") favIds: String? = null): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    // Events
    @GET("events")
    fun getEventsAsync(): Deferred<Response<DataNetworkFeed<EventListFeed>>>

    /**
     * Location overload of the event list, without favourites.
     */
    @GET("events")
    fun getEventsAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                       @Query("distanceUnit") distanceUnit: String, @Query("page") page: Int): Deferred<Response<DataNetworkFeed<EventListFeed>>>

    /**
     * With favourites, always sent.
     */
    @GET("events")
    fun getEventsAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                       @Query("distanceUnit") distanceUnit: String, @Query("favourites") favourites: String,
                       @Query("page") page: Int): Deferred<Response<DataNetworkFeed<EventListFeed>>>

    /**
     * A single event also lists its movies and theaters (EventFeed), which feed
     * getSingleEventShowtimesAsync's locationId.
     */
    @GET("events/{eventId}")
    fun getSingleEventAsync(@Path("eventId") eventId: String): Deferred<Response<DataNetworkFeed<EventFeed>>>

    // The showtimes of one movie of an event (token: the event id, locationId: the movie's boxoffice id)
    @GET("events/{token}/showtimes")
    fun getSingleEventShowtimesAsync(@Path("token") token: String, @Query("locationId") locationId: String,
                                     @Query("latitude") latitude: Double? = null, @Query("longitude") longitude: Double? = null,
                                     @Query("radius") radius: Int? = null, @Query("distanceUnit") distanceUnit: String? = null,
                                     @Query("preSort") preSort: Int? = null, @Query("favourites") myFavoritesids: String,
                                     @Query("extraField") extraField: String): Deferred<Response<DataNetworkFeed<MovieDetailsFeed>>>

    /**
     * Without location the server picks which emergencies to answer.
     */
    @GET("emergencies")
    fun getEmergenciesAsync(): Deferred<Response<DataNetworkFeed<Emergency>>>

    /**
     * There is no favourites overload for emergencies.
     */
    @GET("emergencies")
    fun getEmergenciesAsync(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("radius") radius: Int,
                            @Query("distanceUnit") distanceUnit: String, @Query("page") page: Int): Deferred<Response<DataNetworkFeed<Emergency>>>

    // Booking tunnel
    @POST("ticketing/url")
    fun getTicketingUrlForMember(@Body body: BodyTicketingUrlForMember): Deferred<Response<DataNetworkFeed<UrlFeed>>>

    /**
     * The sessionId answered here goes into the path of every later booking call, from ticket
     * choice to payment.
     */
    @POST("booking/session")
    fun createBookingSession(@Body bookingSessionItem: BookingSessionItem): Deferred<Response<DataNetworkFeed<BookingSessionFeed>>>

    /**
     * Ends a booking session with DELETE; the answer type is the same as the one the session was
     * created with.
     */
    @DELETE("booking/session/{sessionId}")
    fun cancelBookingSession(@Path("sessionId") sessionId: String): Deferred<Response<DataNetworkFeed<BookingSessionFeed>>>

    /**
     * Lists the sale tickets of the session, each with id, name and price in cents.
     */
    @GET("booking/session/{sessionId}/tickets")
    fun getAvailableTickets(@Path("sessionId") sessionId: String): Deferred<Response<DataNetworkFeed<AvailableTicketsFeed>>>

    // The body maps each sale ticket id to its quantity
    @POST("booking/session/{sessionId}/tickets")
    fun setTicketsAsync(@Path("sessionId") sessionId: String, @Body tickets: Map<String, Int>): Deferred<Response<DataNetworkFeed<SummaryFeed>>>

    /**
     * Answers SeatLayout items read through data(), not singleData(); the helpers call it only
     * after setTicketsAsync succeeds.
     */
    @GET("booking/session/{sessionId}/seats")
    fun getSeatMapAsync(@Path("sessionId") sessionId: String): Deferred<Response<DataNetworkFeed<SeatLayout>>>

    // The body lists the picked seat ids
    @POST("booking/session/{sessionId}/seats")
    fun setSeatsAsync(@Path("sessionId") sessionId: String, @Body seatIds: List<String>): Deferred<Response<DataNetworkFeed<SummaryFeed>>>

    // Answers the url of the payment page
    @POST("booking/session/{sessionId}/payment")
    fun initPaymentAsync(@Path("sessionId") sessionId: String): Deferred<Response<DataNetworkFeed<UrlFeed>>>

    /**
     * confirm is always sent as a query; a null paymentReference in the body is left out by Gson.
     */
    @POST("booking/order")
    fun completeOrder(@Query("confirm") confirm: Boolean, @Body paymentInfos: PaymentInfos): Deferred<Response<DataNetworkFeed<SummaryFeed>>>

    /**
     * Answers the SummaryFeed whose order fetchTicketFromWebviewAsync stores.
     */
    @GET("booking/{bookingId}")
    fun getBookingAsync(@Path("bookingId") bookingId: String): Deferred<Response<DataNetworkFeed<SummaryFeed>>>

    /**
     * The answer is one of the two PrepareConcessionStatus names, matched by Gson to the enum
     * constant's exact spelling.
     */
    @POST("concession/prepare")
    fun prepareConcession(@Body body: BodyPrepareConcession): Deferred<Response<DataNetworkFeed<PrepareConcessionStatus>>>
}
