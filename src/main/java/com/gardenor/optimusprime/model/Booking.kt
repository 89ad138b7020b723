package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.BarcodeFeed
import com.gardenor.optimusprime.api.feed.OrderFeed
import com.gardenor.optimusprime.api.feed.PaymentSummaryFeed
import com.gardenor.optimusprime.utils.Utils

/**
 * A booked ticket. Amounts are in cents, showtimeDate is in the API form. seats is the text of
 * the seat names list, e.g. "[A1, A2]".
 */
@Entity(tableName = "booking")
data class Booking(
    @PrimaryKey val bookingReference: String,
    val barcode: String,
    val externalOrderId: String,
    val customerName: String,
    val clientName: String,
    val theaterId: Int,
    val theaterName: String,
    val movieTitle: String,
    val moviePoster: String,
    val movieCertification: String,
    val screenName: String,
    val showtimeDate: String,
    val currencySymbol: String,
    val grandTotal: Int,
    val donation: Int,
    val ticketsString: String,
    val cancellationUrl: String? = "",
    val seats: String? = null,
    val payments: List<SummaryPayments>? = null,
    val barcodes: List<Barcode>? = null,
    val isPrepareConcessionActive: Boolean = false
) {
    @Ignore
    constructor(order: OrderFeed, seats: String, payments: ArrayList<SummaryPayments>, barcodes: ArrayList<Barcode>) : this(
        bookingReference = order.booking?.reference ?: "",
        barcode = barcodes.firstOrNull()?.code ?: "",
        externalOrderId = order.externalOrderId ?: "",
        customerName = order.customerName ?: "",
        clientName = order.clientName ?: "",
        theaterId = order.booking?.showtimeSummary?.theaterId ?: 0,
        theaterName = order.booking?.showtimeSummary?.theaterName ?: "",
        movieTitle = order.booking?.showtimeSummary?.movie?.title ?: "",
        moviePoster = order.booking?.showtimeSummary?.movie?.posterPicture ?: "",
        movieCertification = order.booking?.showtimeSummary?.movie?.certification ?: "",
        screenName = order.booking?.showtimeSummary?.screenName ?: "",
        showtimeDate = order.booking?.showtimeSummary?.showtime ?: "",
        currencySymbol = order.currencySymbol ?: "",
        grandTotal = order.grandTotal ?: 0,
        donation = order.donation ?: 0,
        ticketsString = order.ticketsString ?: "",
        cancellationUrl = order.cancellationUrl,
        seats = seats,
        payments = payments,
        barcodes = barcodes,
        isPrepareConcessionActive = order.prepareConcessionActive == true
    )

    // A ticket whose showtime has begun (or whose date can't be read) is past
    val isPastTicket: Boolean
        get() = (runCatching { Utils.roomDateFormat.parse(showtimeDate)?.time }.getOrNull() ?: 0L) < System.currentTimeMillis()
}

// type is "eticket" or "food", format "qrcode" or "barcode"
data class Barcode(val code: String?, val type: String?, val format: String?) {
    constructor(feed: BarcodeFeed) : this(feed.code, feed.type, feed.format)
}

// One payment of an order: method (card, gift card...) and amount in cents
data class SummaryPayments(val method: String?, val amount: Int?) {
    constructor(feed: PaymentSummaryFeed) : this(feed.method, feed.amount)
}

/**
 * One line of an order's receipt: ticketName is the kind of line ("Tickets", "Concession",
 * "Donation"...), concession what it is. donation and price are in cents.
 */
@Entity(tableName = "receipt_line")
data class ReceiptLine(
    val bookingReference: String,
    val ticketName: String,
    val concession: String,
    val quantity: Int,
    val donation: Int,
    val price: Int
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
