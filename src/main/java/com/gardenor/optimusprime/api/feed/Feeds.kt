package com.gardenor.optimusprime.api.feed

import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Profile
import com.gardenor.optimusprime.model.RewardItems

// The API's objects, as Gson reads them. Dates are "yyyy-MM-dd'T'HH:mm:ss", amounts in cents.

class MediaItemFeed(val url: String = "")

open class TheaterFeed(
    var id: Int = 0,
    var boxofficeId: String? = null,
    var name: String? = null,
    var address: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var premium: Boolean? = null
)

// A theater with its attributes and, per movie, its showtimes
class TheaterDetailsFeed(var attributes: List<Attribute>? = null, var movies: List<TheaterMovieFeed>? = null) : TheaterFeed()

class TheaterMovieFeed(val id: String = "", val showtimes: List<ShowtimeFeed>? = null)

// Showtimes of one groupingId share the attributes listed with them
class ShowtimeFeed(
    val id: String = "",
    val movieId: String = "",
    val theaterId: Int = 0,
    val showtime: String? = null,
    val bookingUrl: String? = null,
    val groupingId: String = "",
    val attributes: List<Attribute>? = null
)

// A movie with the theaters that show it and their showtimes
class MovieDetailsFeed(var theaters: List<TheaterFeed>? = null, var showtimes: List<ShowtimeFeed>? = null) : MovieFeed()

class EventListFeed(val eventTypes: List<EventTypeFeed>? = null, val events: List<EventFeed>? = null)

class EventTypeFeed(val id: String = "", val name: String? = null)

// An event; a single event also lists its movies (by boxoffice id) and theaters
class EventFeed(
    val id: String = "",
    val typeId: String? = null,
    val title: String? = null,
    val poster: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val shortSynopsis: String? = null,
    val longSynopsis: String? = null,
    val bookingUrl: String? = null,
    val buttonLabel: String? = null,
    val mediaItems: List<MediaItemFeed>? = null,
    val movies: List<EventMovieFeed>? = null,
    val theaters: List<TheaterFeed>? = null
)

class EventMovieFeed(val boxofficeId: String = "", val title: String? = null)

class CompatibilityFeed(val minimumVersion: String? = null)

class UrlFeed(val url: String = "")

class BookingSessionFeed(val sessionId: String? = null)

class AvailableTicketsFeed(val tickets: List<TicketFeed>? = null)

class TicketFeed(val id: String = "", val name: String? = null, val price: Int = 0)

class ConnexionDataFeed(val sessionId: String? = null, val refreshToken: String? = null, val profile: Profile? = null)

// The profile is stored as the API sends it
typealias ProfileFeed = Profile

class GiftCardFeed(
    val number: String = "",
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val balance: Int? = null,
    val expiracy: String? = null
)

class GiftCardListFeed(val giftCards: List<GiftCardFeed>? = null)

class GiftCardsDetailsFeed(val giftCardsDetails: List<GiftCardFeed>? = null)

class AmountGiftCardFeed(val amount: Int? = null, val fraction: Int? = null, val currency: String? = null)

class RewardsFeed(val rewardItems: List<RewardItems>? = null)

class RewardOrderFeed(val id: String = "", val description: String? = null, val date: String? = null, val paidAmount: Double? = null)

enum class PrepareConcessionStatus { notCollected, collected }
