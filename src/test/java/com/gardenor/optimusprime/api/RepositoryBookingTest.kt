/*
 * Walks OptimusRepository's ticket purchase flows: the native flow from booking session to
 * tickets, seats, summary, payment and a stored booking; the flow without a seat map, with its
 * errors and cancellation; member ticketing URLs; a booking fetched from the webview with its
 * reminder alarm; and concession statuses. Each test takes a repository from InjectorUtils and
 * finds tomorrow's 19:30 showtime with showtimeId. Steps implements every step listener, so one
 * object follows a whole flow, each step in its own field and all errors in one shared field.
 */
package com.gardenor.optimusprime.api

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.api.feed.PrepareConcessionStatus
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.SaleTicket
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.BookingFeedListener
import com.gardenor.optimusprime.utils.BookingListener
import com.gardenor.optimusprime.utils.BookingWebviewListener
import com.gardenor.optimusprime.utils.InitPaymentListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.PrepareConcesssionListener
import com.gardenor.optimusprime.utils.SeatMapListener
import com.gardenor.optimusprime.utils.TicketsListener
import com.gardenor.optimusprime.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

class RepositoryBookingTest : AppTest() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repo: OptimusRepository

    @Before
    fun freshRepository() {
        repo = InjectorUtils.provideRepository(context)
    }

    // Tomorrow's 19:30 showtime of The Last Orbit at Austin Downtown
    private fun showtimeId(): String {
        var done = false
        // The theater's showtimes are fetched and the test waits for onFinish before reading them
        // from the repository.
        repo.fetchSingleTheater(context, 101, object : BasicListener { override fun onFinish() { done = true } })
        repoWait { done }
        val day = LocalDate.now().plusDays(1).toString()
        // first throws if no showtime of movie m1 ends in 19:30:00 on that day.
        return repoCall { repo.getDirectShowtimesForTheaterAndDay(101, day) }.first { it.movieId == "m1" && it.showtime!!.endsWith("19:30:00") }.id
    }

    /**
     * Each callback overwrites its field; a test resets error itself when it reuses the object
     * after a failure.
     */
    private class Steps : TicketsListener, SeatMapListener, BookingFeedListener, InitPaymentListener, BookingListener {
        var tickets: List<SaleTicket>? = null
        var seats: List<SeatLayout>? = null
        var summary: SummaryFeed? = null
        var url: String? = null
        var booking: Booking? = null
        var error: String? = null
        override fun onTicketsLoaded(tickets: List<SaleTicket>?) { this.tickets = tickets }
        override fun onTicketsError(message: String?) { error = message }
        override fun onSeatMapLoaded(seats: List<SeatLayout>) { this.seats = seats }
        override fun onSeatMapError(message: String?) { error = message }
        override fun onBookingFeedLoaded(summary: SummaryFeed) { this.summary = summary }
        override fun onBookingFeedError(message: String?) { error = message }
        override fun onPaymentInitialized(url: String) { this.url = url }
        override fun onPaymentError(message: String?) { error = message }
        override fun onBookingCompleted(booking: Booking) { this.booking = booking }
        override fun onBookingError(message: String?) { error = message }
    }

    @Test
    fun nativeBookingWithSeatMapEndsInAStoredBooking() {
        val showtime = showtimeId()
        // initBookingSession returns the session id, or null when the showtime does not belong to
        // the theater.
        val sessionId = repoCall { repo.initBookingSession(context, showtime, 101) }!!
        val s = Steps()
        repo.fetchAvailableTickets(context, sessionId, s)
        repoWait { s.tickets != null }
        val adult = s.tickets!!.first { it.id == "adult" }
        // The map gives each ticket type its count: two adult tickets.
        repo.setSelectedTicketsWithSeatMap(context, sessionId, mapOf(adult to 2), s)
        repoWait { s.seats != null }
        // one seat per ticket: a single seat is refused
        repo.setSelectedSeats(context, sessionId, arrayListOf(SeatLayout("A1")), s)
        repoWait { s.error != null }
        // The message carries the HTTP status 400 for the wrong seat count.
        assertTrue(s.error!!.contains("400"))
        repo.setSelectedSeats(context, sessionId, arrayListOf(SeatLayout("A1"), SeatLayout("A2")), s)
        repoWait { s.summary != null }
        repo.initializePayment(context, sessionId, s)
        repoWait { s.url != null }
        repo.completeBooking(context, PaymentInfos(sessionId, "PAY-1"), s)
        repoWait { s.booking != null }
        val stored = repoCall { repo.getBooking(s.booking!!.bookingReference) }!!
        // The seats are stored as the text of the list, in the order they were sent.
        assertEquals("[A1, A2]", stored.seats)
        // Two adult tickets total 2500, so 1250 each in the same unit.
        assertEquals(2500, stored.grandTotal)
        // The two tickets of one type make one receipt line with quantity 2.
        assertEquals(listOf(2), repoCall { repo.getReceiptLines(stored.bookingReference) }.map { it.quantity })
    }

    @Test
    fun bookingWithoutSeatMapErrorsAndCancel() {
        val showtime = showtimeId()
        // a showtime of another theater is refused
        assertNull(repoCall { repo.initBookingSession(context, showtime, 102) })
        val sessionId = repoCall { repo.initBookingSession(context, showtime, 101) }!!
        val s = Steps()
        // A ticket built locally with price 900 is enough for the flow without a seat map.
        repo.setSelectedTicketsWithNoSeatMap(context, sessionId, mapOf(SaleTicket("child", "Child", 900) to 1), s)
        repoWait { s.summary != null }
        // One child ticket gives a grand total of 900.
        assertEquals(900, s.summary!!.order!!.grandTotal)
        // completing before the payment is initialised fails
        repo.completeBooking(context, PaymentInfos(sessionId, "PAY-2"), s)
        repoWait { s.error != null }
        // The message carries HTTP status 409 for completing too early.
        assertTrue(s.error!!.contains("409"))

        repo.cancelBookingSession(context, sessionId)
        // Cleared so the loop below only stops on an error from the cancelled session.
        s.error = null
        repoWait {
            // Tickets are requested again only while no error has arrived, with 100 ms for the
            // answer, since the cancellation may not be effective at once.
            if (s.error == null) repo.fetchAvailableTickets(context, sessionId, s).also { Thread.sleep(100) }
            s.error != null
        }
        // After cancellation the session is unknown and the request fails with 404.
        assertTrue(s.error!!.contains("404"))
    }

    @Test
    fun memberTicketingUrlWebviewTicketWithReminderAndFoodOrder() {
        var connected = false
        repo.loginUser(context, LoginUserInfo("alex.rivera@example.com", "Popcorn#2024"), null, object : LoginListener {
            override fun onSuccess(connexionData: ConnectionData) { connected = true }
            override fun onFailed(hasToChangePassword: Boolean?) {}
        })
        repoWait { connected }
        val urls = mutableListOf<String?>()
        val urlListener = object : BasicStringListener {
            override fun onSuccess(value: String) { urls += value }
            override fun onFailed() { urls += null }
        }
        val showtime = showtimeId()
        // One valid refresh token and one invalid one, so the listener gets one URL and one null.
        repo.getTicketingUrlForMember(showtime, UserManager(context).memberRefreshToken, context, urlListener)
        repo.getTicketingUrlForMember(showtime, "not-a-token", context, urlListener)
        repoWait { urls.size == 2 }
        // The two answers can arrive in either order, so neither is read by position.
        assertTrue(urls.any { it != null && it.contains(showtime) })
        assertTrue(urls.contains(null))

        // With the film reminder on, the fetched booking schedules an alarm.
        Prefs(context).filmReminder = true
        var booking: Booking? = null
        var error: String? = null
        val webview = object : BookingWebviewListener {
            override fun onTicketFetched(booking0: Booking) { booking = booking0 }
            override fun onTicketError(message: String?) { error = message }
        }
        repo.fetchTicketFromWebview(context, "GR7001", webview)
        repoWait { booking != null }
        assertNotNull(repoCall { repo.getBooking("GR7001") })
        assertEquals(4, repoCall { repo.getReceiptLines("GR7001") }.size)
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertNotNull(alarms.nextScheduledAlarm)
        // An unknown reference reaches onTicketError.
        repo.fetchTicketFromWebview(context, "GR0000", webview)
        repoWait { error != null }

        val statuses = mutableListOf<PrepareConcessionStatus?>()
        val food = object : PrepareConcesssionListener {
            override fun onPrepareConcession(status: PrepareConcessionStatus?) { statuses += status }
        }
        // false gives notCollected and true gives collected for the same booking.
        repoCall { repo.prepareConcession("GR7001", "101", false, food) }
        repoCall { repo.prepareConcession("GR7001", "101", true, food) }
        // GR7002 has no food order
        repoCall { repo.prepareConcession("GR7002", "102", true, food) }
        // The statuses follow call order because each repoCall returns after its callback.
        assertEquals(listOf(PrepareConcessionStatus.notCollected, PrepareConcessionStatus.collected, null), statuses)
    }
}
