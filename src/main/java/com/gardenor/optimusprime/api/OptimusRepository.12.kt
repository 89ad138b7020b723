package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.feed.AvailableTicketsFeed
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.SaleTicket
import com.gardenor.optimusprime.model.SummaryPayments
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import com.gardenor.optimusprime.utils.BookingFeedListener
import com.gardenor.optimusprime.utils.BookingListener
import com.gardenor.optimusprime.utils.InitPaymentListener
import com.gardenor.optimusprime.utils.SeatMapListener
import com.gardenor.optimusprime.utils.TicketsListener
import com.gardenor.optimusprime.utils.livedata.call
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.net.UnknownHostException

/**
 * Each public method launches work in this scope and reports the result only through its listener,
 * switching to Dispatchers.Main first.
 */
class OptimusRepository : CoroutineScope {
    private val apiService: APIService

    fun fetchAvailableTickets(context: Context, sessionId: String, ticketListener: TicketsListener) {
        launch {
            val deferredResponse: Deferred<Response<DataNetworkFeed<AvailableTicketsFeed>>> = apiService.getAvailableTickets(sessionId)
            try {
                // Network failures surface when awaiting, inside the try, so they reach the catch
                // below and are reported as errors.
                val saleTicketResponse = deferredResponse.await()
                val dataNetworkFeed: DataNetworkFeed<AvailableTicketsFeed>? = saleTicketResponse.body()
                call(fetchTickets)
                if (dataNetworkFeed != null && dataNetworkFeed.isSuccess) {
                    val response: AvailableTicketsFeed = dataNetworkFeed.singleData()
                    // A null tickets list stays null rather than becoming empty, so the listener
                    // must accept null.
                    val ticketList = response.tickets?.map { SaleTicket(it) }
                    withContext(Dispatchers.Main) {
                        notifyTicketsLoaded(ticketListener, ticketList)
                    }
                } else {
                    // When the body is missing, getErrorMessage gets a null feed error together
                    // with the raw HTTP response.
                    val errormessage = getErrorMessage(dataNetworkFeed?.error(), saleTicketResponse.raw())
                    withContext(Dispatchers.Main) {
                        notifyTicketsError(ticketListener, errormessage)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // An unknown host is shown as the localized no-network text; any other
                    // exception passes its message, which may be null.
                    notifyTicketsError(ticketListener, if (e is UnknownHostException) {
                        context.getString(R.string.emptyView_no_network)
                    } else {
                        e.message
                    })
                }
            }
        }
    }

    fun setSelectedTicketsWithSeatMap(context: Context, sessionId: String, selectedTickets: Map<SaleTicket, Int>, seatMapListener: SeatMapListener) {
        launch {
            // The repository itself is passed as the coroutine scope for the helper's own launches
            // and context switches.
            selectTicketsWithSeatMap(selectedTickets, this@OptimusRepository, sessionId, context, seatMapListener)
        }
    }

    fun setSelectedTicketsWithNoSeatMap(context: Context, sessionId: String, selectedTickets: Map<SaleTicket, Int>, bookingListener: BookingFeedListener) {
        launch {
            selectTicketsWithNoSeatMap(selectedTickets, this@OptimusRepository, sessionId, context, bookingListener)
        }
    }

    fun setSelectedSeats(context: Context, sessionId: String, selectedSeats: ArrayList<SeatLayout>, bookingListener: BookingFeedListener) {
        launch {
            selectSeats(selectedSeats, this@OptimusRepository, sessionId, context, bookingListener)
        }
    }

    fun initializePayment(context: Context, sessionId: String, initPaymentListener: InitPaymentListener) {
        launch {
            initPayment(sessionId, this@OptimusRepository, context, initPaymentListener)
        }
    }

    fun completeBooking(context: Context, paymentInfos: PaymentInfos, bookingListener: BookingListener) {
        launch {
            Log.d("OptimusRepository", "=== completeBooking ===")
            val deferredOrder: Deferred<Response<DataNetworkFeed<SummaryFeed>>> = apiService.completeOrder(true, paymentInfos)
            try {
                val orderResponse = deferredOrder.await()
                Log.d("OptimusRepository", orderResponse.toString())
                val dataNetworkFeed: DataNetworkFeed<SummaryFeed>? = orderResponse.body()
                // Completion needs HTTP success, a non-null body and the feed's own success flag
                // together.
                if (orderResponse.isSuccessful && dataNetworkFeed != null && dataNetworkFeed.isSuccess) {
                    val response: SummaryFeed = dataNetworkFeed.singleData()
                    if (response.order != null) {
                        // The seat names list is turned into text by its toString, e.g. ["A1",
                        // "A2"] becomes "[A1, A2]". It is an empty string when there are no seats.
                        val seats = response.order?.booking?.seats?.map { it.name }?.toString() ?: ""
                        val paymentsList = ArrayList<SummaryPayments>()
                        response.order?.payments?.summary?.forEach {
                            paymentsList.add(SummaryPayments(it))
                        }
                        val barcodes = ArrayList<Barcode>()
                        response.order?.booking?.barcodes?.forEach{
                            barcodes.add(Barcode(it))
                        }
                        // order was already checked non-null by the enclosing if.
                        val booking = Booking(response.order!!, seats, paymentsList, barcodes)
                        // The booking is stored before the receipt lines, which are keyed by its
                        // bookingReference.
                        database.bookingDao().insert(booking)

                        // Old lines for this reference are cleared only when a charges summary
                        // exists, so the new lines below replace them instead of adding to them.
                        response.order?.charges?.chargesSummary?.let {
                            database.receiptLineDao().removeOldTicketLines(booking.bookingReference)
                        }

                        response.order?.charges?.chargesSummary?.forEach{
                            database.receiptLineDao().insert(ReceiptLine(booking.bookingReference, it.unitType, it.unitName, it.quantity, it.unitPrice, it.totalPrice))
                        }

                        // The listener runs only after the database writes above, so it sees the
                        // booking already saved.
                        withContext(Dispatchers.Main) {
                            notifyBookingCompleted(bookingListener, booking)
                        }
                    } else {
                        val errormessage = getErrorMessage(dataNetworkFeed.error(), orderResponse.raw())
                        withContext(Dispatchers.Main) {
                            notifyBookingError(bookingListener, errormessage)
                        }
                    }
                } else if (!orderResponse.isSuccessful) {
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

}
