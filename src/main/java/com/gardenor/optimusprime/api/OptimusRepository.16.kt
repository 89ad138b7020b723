package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.SummaryPayments
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.notifications.removeMovieReminder
import com.gardenor.optimusprime.utils.notifications.updateReminders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class OptimusRepository(val context: Context) : CoroutineScope {

    companion object {
        private const val TAG = "OptimusRepository"
    }

    /**
     * Create an instance of [APIService]
     */
    private val apiService: APIService = ServiceBuilder(context).buildService(APIService::class.java)

    suspend fun fetchBookingList(context: Context, sessionId: String) {
        Log.d(TAG, "=== fetchBookingList ===")
        withContext(Dispatchers.IO) {
            val bookingListCall =
                apiService.getBookingsFromAccount(BodyBookingListFromAccount(sessionId = sessionId))
            val bookingDAO = database.bookingDao()
            try {
                val data = bookingListCall.await().body()

                // A null body or a non-success response leaves stored tickets and reminders
                // untouched.
                if (data != null && data.isSuccess) {
                    // Cast to a mutable list so the matching loop below can drop entries that the
                    // API still returns.
                    val bookings = bookingDAO.getTickets() as MutableList<Booking>
                    val newList = ArrayList<Booking>()

                    data.singleData().bookingListFeed?.map { booking ->
                        val bookingReference = booking.booking?.reference
                        // Seats are stored as the list's string form, e.g. "[A1, A2]". A null seat
                        // list becomes "null".
                        val seats = booking.booking!!.seats?.map { seat ->
                            seat.name
                        }.toString()
                        val summary = ArrayList<SummaryPayments>()
                        booking.payments?.summary?.map { summaryPayment ->
                            summary.add(SummaryPayments(summaryPayment))
                        }
                        val barcodes = ArrayList<Barcode>()
                        booking.booking?.barcodes?.map { barCode ->
                            barcodes.add(Barcode(barCode))
                        }

                        // Bookings without a showtime summary or movie are neither stored nor
                        // added to newList. A stored ticket with the same reference therefore
                        // counts as gone and is deleted below.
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
                                // Old receipt lines for this reference are cleared before the
                                // fresh charges are inserted, so repeated fetches don't pile up
                                // duplicate lines.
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
                    for (index in newList) {
                        // Removing an element and breaking straight away keeps the iterator from
                        // running on after a structural change. Bookings are matched only by
                        // bookingReference.
                        for (ticket in bookings) {
                            if (index.bookingReference == ticket.bookingReference) {
                                bookings.remove(ticket)
                                break
                            }
                        }
                    }

                    // Each reminder is cancelled before its booking row is deleted.
                    for (booking in bookings) {
                        removeMovieReminder(context, booking)
                        bookingDAO.delete(booking)
                    }

                    // Reminders are rescheduled only for bookings accepted from this response.
                    updateReminders(context, newList)
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    suspend fun fetchCardsForLoggedUser(context: Context, listener: BasicListener? = null) {
        withContext(Dispatchers.IO) {
            val cardsCall = apiService.getCards(MemberSessionId(UserManager(context).sessionId))
            val cardsDAO = database.giftCardsDao()
            try {
                val data = cardsCall.await().body()

                if (data != null && data.isSuccess) {
                    // The listener is notified before the cards are written to the DAO.
                    listener?.onFinish()
                    data.singleData().giftCards?.map { card ->
                        cardsDAO.insert(GiftCard(card))
                    }
                }
            } catch (e: Exception) {
                // The listener is also notified on failure, so callers stop waiting either way.
                listener?.onFinish()
                displayErrorMessage(context, e)
            }
        }
    }

}
