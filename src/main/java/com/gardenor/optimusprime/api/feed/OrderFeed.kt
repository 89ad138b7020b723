/*
 * Plain classes, not data classes, so they compare by identity and get no generated copy or
 * toString. When built without arguments, each field takes its default, which is null everywhere
 * except ChargeSummaryFeed. SummaryFeed wraps one order and BookingListFeed a list of them. An
 * order holds its booking, payments and charges, and a booking holds its seats, barcodes and a
 * showtime summary that names the movie.
 */
package com.gardenor.optimusprime.api.feed

// An order (a booking with its payments and charges), as the booking and account APIs send it

class SummaryFeed(val order: OrderFeed? = null)

/**
 * The list itself may be null as well as empty, so a reader must handle both.
 */
class BookingListFeed(val bookingListFeed: List<OrderFeed>? = null)

class OrderFeed(
    val booking: BookingFeed? = null,
    val payments: PaymentsFeed? = null,
    val charges: ChargesFeed? = null,
    val externalOrderId: String? = null,
    val customerName: String? = null,
    val clientName: String? = null,
    val currencySymbol: String? = null,
    val grandTotal: Int? = null,
    val donation: Int? = null,
    val ticketsString: String? = null,
    val cancellationUrl: String? = null,
    val prepareConcessionActive: Boolean? = null
)

class BookingFeed(
    val reference: String? = null,
    val seats: List<SeatFeed>? = null,
    val barcodes: List<BarcodeFeed>? = null,
    val showtimeSummary: ShowtimeSummaryFeed? = null
)

class SeatFeed(val name: String? = null)

class BarcodeFeed(val code: String? = null, val type: String? = null, val format: String? = null)

class ShowtimeSummaryFeed(
    val movie: MovieSummaryFeed? = null,
    val theaterId: Int? = null,
    val theaterName: String? = null,
    val screenName: String? = null,
    val showtime: String? = null
)

class MovieSummaryFeed(val title: String? = null, val posterPicture: String? = null, val certification: String? = null)

class PaymentsFeed(val summary: List<PaymentSummaryFeed>? = null)

class PaymentSummaryFeed(val method: String? = null, val amount: Int? = null)

class ChargesFeed(val chargesSummary: List<ChargeSummaryFeed>? = null)

/**
 * Unlike the other types, its fields are non-null, defaulting to empty text or 0.
 */
class ChargeSummaryFeed(
    val unitType: String = "",
    val unitName: String = "",
    val quantity: Int = 0,
    val unitPrice: Int = 0,
    val totalPrice: Int = 0
)
