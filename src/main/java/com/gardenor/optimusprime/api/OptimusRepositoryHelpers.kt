/*
 * Each suspend function awaits one or two APIService calls, unwraps the DataNetworkFeed envelope
 * and passes the outcome either to a listener or to the repository. The login and cancel paths
 * report failures through repo.handleError and repo.displayErrorMessage. The booking paths instead
 * turn failures into a message with repo.getErrorMessage or errorText and hand it to their
 * listener. Login results are kept through UserManager and fetched bookings through repo.database,
 * so those two stores are the state shared with the rest of the app. The notify and show functions
 * at the end do not switch dispatchers.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import android.widget.Toast
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.feed.ConnexionDataFeed
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.SaleTicket
import com.gardenor.optimusprime.model.SummaryPayments
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import com.gardenor.optimusprime.utils.BookingFeedListener
import com.gardenor.optimusprime.utils.BookingListener
import com.gardenor.optimusprime.utils.BookingWebviewListener
import com.gardenor.optimusprime.utils.InitPaymentListener
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.SeatMapListener
import com.gardenor.optimusprime.utils.TicketsListener
import com.gardenor.optimusprime.utils.UserManager
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

// The work OptimusRepository launches for login, the native booking tunnel and webview tickets.
// Each runs in the repository's coroutine and calls its listener on the main thread.

internal suspend fun cancelBookingSessionCoroutine(sessionId: String, repo: OptimusRepository, context: Context) {
    // Nothing is returned or told to a listener; failures are only reported through the
    // repository.
    try {
        val response = repo.apiService.cancelBookingSession(sessionId).await()
        val feed = response.body()
        // body() is null for a non-2xx status, so then feed?.error() is null and handleError has
        // only the raw response to go on.
        if (feed == null || !feed.isSuccess()) repo.handleError(context, feed?.error(), response.raw())
    } catch (e: Exception) {
        repo.displayErrorMessage(context, e)
    }
}

/**
 * The request is already made by the caller, and usingRefreshToken says which kind it is. With
 * false, a refused answer retries once through repo.refreshUserSession with true. With true, the
 * function does not retry again and logs the user out instead.
 */
internal suspend fun refreshUserSessionCoroutine(
    request: Deferred<Response<DataNetworkFeed<ConnexionDataFeed>>>,
    usingRefreshToken: Boolean,
    context: Context,
    repo: OptimusRepository,
    loginListener: LoginListener?
) {
    try {
        val response = request.await()
        val feed = response.body()
        if (feed != null && feed.isSuccess()) {
            val connectionData = ConnectionData(feed.singleData())
            UserManager(context).connectUser(connectionData)
            // The connection is stored through UserManager before the listener hears of it, so the
            // listener can read it back.
            withContext(Dispatchers.Main) { loginListener?.onSuccess(connectionData) }
            return
        }
        if (!usingRefreshToken) {
            // The stored session is over: try again with the refresh token
            repo.refreshUserSession(context, true, loginListener)
            return
        }
        // The refresh token is refused as well, so the user has to log in again
        UserManager(context).disconnectUser()
        repo.handleError(context, feed?.error(), response.raw())
        // false tells the listener that no password change is asked for; only loginUserCoroutine
        // can pass true.
        withContext(Dispatchers.Main) { loginListener?.onFailed(false) }
    } catch (e: Exception) {
        repo.displayErrorMessage(context, e)
        // Unlike a refused refresh token, an exception such as no network does not call
        // disconnectUser, so the stored connection stays.
        withContext(Dispatchers.Main) { loginListener?.onFailed(false) }
    }
}

/**
 * token is sent as the X-Recaptcha-Token header and left out when null.
 */
internal suspend fun loginUserCoroutine(
    loginUserInfo: LoginUserInfo,
    repo: OptimusRepository,
    token: String?,
    loginListener: LoginListener?,
    context: Context
) {
    try {
        val response = repo.apiService.loginUser(loginUserInfo, token).await()
        val feed = response.body()
        if (feed != null && feed.isSuccess()) {
            val connectionData = ConnectionData(feed.singleData())
            // The credentials are kept for the silent login at the next launch (logUserOrRefresh)
            with(UserManager(context)) {
                identifier = loginUserInfo.identifier
                password = loginUserInfo.password
                connectUserAtReopen = true
                connectUser(connectionData)
            }
            withContext(Dispatchers.Main) { loginListener?.onSuccess(connectionData) }
        } else {
            // handleError runs before the listener is told, both still on this coroutine's
            // dispatcher.
            repo.handleError(context, feed?.error(), response.raw())
            // The API answers 403 for valid credentials whose password has to be changed
            val hasToChangePassword = (feed?.error()?.code ?: response.code()) == 403
            // The envelope's error code wins over the HTTP status. HTTP 400 with error code 403
            // gives true; a null body with HTTP 403 gives true; HTTP 403 with error code 401 gives
            // false.
            withContext(Dispatchers.Main) { loginListener?.onFailed(hasToChangePassword) }
        }
    } catch (e: Exception) {
        repo.displayErrorMessage(context, e)
        withContext(Dispatchers.Main) { loginListener?.onFailed(false) }
    }
}

/**
 * Chains two requests, setting the tickets and then fetching the seat map, and stops at the first
 * failure with onSeatMapError.
 */
internal suspend fun selectTicketsWithSeatMap(
    selectedTickets: Map<SaleTicket, Int>,
    repo: OptimusRepository,
    sessionId: String,
    context: Context,
    seatMapListener: SeatMapListener
) {
    try {
        // mapKeys sends ticket ids, so {ticketA→2, ticketB→1} becomes {"idA":2,"idB":1}. If two
        // SaleTickets share an id, only the last one's quantity is kept.
        val response = repo.apiService.setTicketsAsync(sessionId, selectedTickets.mapKeys { it.key.id }).await()
        val feed = response.body()
        if (feed == null || !feed.isSuccess()) {
            val message = repo.getErrorMessage(feed?.error(), response.raw())
            withContext(Dispatchers.Main) { seatMapListener.onSeatMapError(message) }
            return
        }
        // The tickets are set, the seats can be picked now
        val seatsResponse = repo.apiService.getSeatMapAsync(sessionId).await()
        val seats = seatsResponse.body()
        // The whole data() list is passed on, and it is empty rather than null when the envelope
        // has no data.
        if (seats != null && seats.isSuccess()) {
            withContext(Dispatchers.Main) { seatMapListener.onSeatMapLoaded(seats.data()) }
        } else {
            val message = repo.getErrorMessage(seats?.error(), seatsResponse.raw())
            withContext(Dispatchers.Main) { seatMapListener.onSeatMapError(message) }
        }
    } catch (e: Exception) {
        // errorText gives null for an exception without a message, and onSeatMapError then
        // receives null.
        withContext(Dispatchers.Main) { seatMapListener.onSeatMapError(errorText(context, e)) }
    }
}

/**
 * Without a seat map a single request is enough, and its summary goes straight to the booking
 * listener.
 */
internal suspend fun selectTicketsWithNoSeatMap(
    selectedTickets: Map<SaleTicket, Int>,
    repo: OptimusRepository,
    sessionId: String,
    context: Context,
    bookingListener: BookingFeedListener
) {
    try {
        // Same id mapping as selectTicketsWithSeatMap, with the same last-wins rule for duplicate
        // ids.
        val response = repo.apiService.setTicketsAsync(sessionId, selectedTickets.mapKeys { it.key.id }).await()
        notifyBookingFeed(bookingListener, response, repo)
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { bookingListener.onBookingFeedError(errorText(context, e)) }
    }
}

internal suspend fun selectSeats(
    selectedSeats: ArrayList<SeatLayout>,
    repo: OptimusRepository,
    sessionId: String,
    context: Context,
    bookingListener: BookingFeedListener
) {
    try {
        // Gson sends the ids as a JSON array in the order of selectedSeats.
        val response = repo.apiService.setSeatsAsync(sessionId, selectedSeats.map { it.id }).await()
        notifyBookingFeed(bookingListener, response, repo)
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { bookingListener.onBookingFeedError(errorText(context, e)) }
    }
}

/**
 * Shared by the ticket and seat paths; the success check and the listener call both run on the
 * main dispatcher.
 */
private suspend fun notifyBookingFeed(
    bookingListener: BookingFeedListener,
    response: Response<DataNetworkFeed<SummaryFeed>>,
    repo: OptimusRepository
) {
    val feed = response.body()
    withContext(Dispatchers.Main) {
        if (feed != null && feed.isSuccess()) bookingListener.onBookingFeedLoaded(feed.singleData())
        else bookingListener.onBookingFeedError(repo.getErrorMessage(feed?.error(), response.raw()))
    }
}

internal suspend fun initPayment(
    sessionId: String,
    repo: OptimusRepository,
    context: Context,
    initPaymentListener: InitPaymentListener
) {
    try {
        val response = repo.apiService.initPaymentAsync(sessionId).await()
        val feed = response.body()
        withContext(Dispatchers.Main) {
            // Passes on only the url string of the answered UrlFeed.
            if (feed != null && feed.isSuccess()) initPaymentListener.onPaymentInitialized(feed.singleData().url)
            else initPaymentListener.onPaymentError(repo.getErrorMessage(feed?.error(), response.raw()))
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { initPaymentListener.onPaymentError(errorText(context, e)) }
    }
}

/**
 * Once the webview tunnel has booked, fetches the booking, stores it with its receipt lines and
 * sets its reminder, as completeBooking does for the native tunnel.
 */
internal suspend fun fetchTicketFromWebviewAsync(
    bookingId: String,
    repo: OptimusRepository,
    context: Context,
    bookingListener: BookingWebviewListener
) {
    try {
        val response = repo.apiService.getBookingAsync(bookingId).await()
        // order is null when the body is missing, not successful, has no data, or its summary has
        // no order; each of these cases ends in onTicketError.
        val order = response.body()?.takeIf { it.isSuccess() }?.singleData()?.order
        if (order == null) {
            val message = repo.getErrorMessage(response.body()?.error(), response.raw())
            withContext(Dispatchers.Main) { bookingListener.onTicketError(message) }
            return
        }
        // The seat names' list is printed with toString, so seats A1 and A2 give "[A1, A2]". No
        // booking or no seats gives "".
        val seats = order.booking?.seats?.map { it.name }?.toString() ?: ""
        // Missing payment or barcode lists become empty ArrayLists rather than null.
        val payments = ArrayList(order.payments?.summary.orEmpty().map { SummaryPayments(it) })
        val barcodes = ArrayList(order.booking?.barcodes.orEmpty().map { Barcode(it) })
        val booking = Booking(order, seats, payments, barcodes)
        repo.database.bookingDao().insert(booking)
        order.charges?.chargesSummary?.let { lines ->
            repo.database.receiptLineDao().removeOldTicketLines(booking.bookingReference)
            lines.forEach {
                repo.database.receiptLineDao().insert(ReceiptLine(booking.bookingReference, it.unitType, it.unitName, it.quantity, it.unitPrice, it.totalPrice))
            }
        }
        // The reminder is set only after the booking is stored, and before the listener hears of
        // it.
        repo.setReminderForTicket(context, booking)
        withContext(Dispatchers.Main) { bookingListener.onTicketFetched(booking) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { bookingListener.onTicketError(errorText(context, e)) }
    }
}

/**
 * Calls the listener on the caller's thread; unlike the suspend functions it does not switch to
 * Dispatchers.Main.
 */
internal fun notifyTicketsLoaded(ticketListener: TicketsListener, tickets: List<SaleTicket>?) {
    ticketListener.onTicketsLoaded(tickets)
}

/**
 * Also called on the caller's thread; message may be null.
 */
internal fun notifyTicketsError(ticketListener: TicketsListener, message: String?) {
    ticketListener.onTicketsError(message)
}

/**
 * No dispatcher switch here either.
 */
internal fun notifyBookingCompleted(bookingListener: BookingListener, booking: Booking) {
    bookingListener.onBookingCompleted(booking)
}

/**
 * No dispatcher switch; the message passes through unchanged, null included.
 */
internal fun notifyBookingError(bookingListener: BookingListener, message: String?) {
    bookingListener.onBookingError(message)
}

/**
 * Toast.makeText needs a thread with a Looper, so this is called from the main thread.
 */
internal fun showErrorMessage(message: String, context: Context, duration: Int) {
    Toast.makeText(context, message, duration).show()
}

internal fun showException(e: Exception, context: Context) {
    // When errorText gives null (an exception without a message), e.toString() is shown instead,
    // i.e. at least the exception's class name.
    Toast.makeText(context, errorText(context, e) ?: e.toString(), Toast.LENGTH_SHORT).show()
}

// As in completeBooking: no network gets the no-network text, other failures their message
private fun errorText(context: Context, e: Exception): String? =
    if (e is UnknownHostException) context.getString(R.string.emptyView_no_network) else e.message
