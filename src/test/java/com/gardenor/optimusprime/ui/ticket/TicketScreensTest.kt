/*
 * Robolectric tests of the eticket and food ticket screens, built around bookings made by the
 * booking helper. The first test stores a booking in MyDatabase, launches TicketStubActivity for
 * its reference and reads the bound views. The other two hand bookings straight to the stub view
 * models and check their LiveData outputs, each of which gets an empty observer so that it stays
 * active and computes. Since these values arrive later, waitFor drains the main looper between
 * checks until a condition holds.
 */
package com.gardenor.optimusprime.ui.ticket

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.databinding.FragmentTicketEticketAndFoodBinding
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.ui.common.OrderItem
import com.gardenor.optimusprime.ui.ticket.stub.EticketFoodFragmentVM
import com.gardenor.optimusprime.ui.ticket.stub.EticketTicketFragmentVM
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date

class TicketScreensTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Polls at most 100 times, idling the main looper and sleeping 50 ms each round, so a
     * condition gets roughly five seconds. The final assertTrue fails the test if the condition
     * still does not hold.
     */
    private fun waitFor(condition: () -> Boolean) {
        var tries = 100
        while (!condition() && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /**
     * The showtime is inMinutes from now, formatted with Utils.roomDateFormat. For example, 24 *
     * 60 gives this time tomorrow and 10 gives a show ten minutes away. The order id is always
     * ORDER- followed by the reference.
     */
    private fun booking(ref: String, theaterId: Int, inMinutes: Int, barcodes: List<Barcode>, food: Boolean = false) = Booking(
        ref, "", "ORDER-$ref", "Alex Rivera", "", theaterId, "Gardenor Austin Downtown", "The Last Orbit", "", "PG-13",
        "Screen 1", Utils.roomDateFormat.format(Date(System.currentTimeMillis() + inMinutes * 60_000L)), "$", 2600, 100, "2 x Adult",
        seats = "[F7, F8]", barcodes = barcodes, isPrepareConcessionActive = food
    )

    @Test
    fun eticketShowsTheBookingAndTheErrorOfAPassThatCantBeHad() {
        val tomorrow = booking("GR7001", 101, 24 * 60, listOf(Barcode("ET-123", "eticket", "qrcode")))
        runBlocking(Dispatchers.IO) { MyDatabase[app].bookingDao().insert(tomorrow) }
        // The reference in the intent must match the row inserted just above.
        val activity = Robolectric.buildActivity(TicketStubActivity::class.java, TicketStubActivity.newIntent(app, "GR7001", false)).setup().get()
        // Reads the binding from the first child of the content view, so the screen's root must be
        // this binding's layout; otherwise the !! fails.
        val binding = DataBindingUtil.getBinding<FragmentTicketEticketAndFoodBinding>((activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0))!!
        // The view model may not be bound yet when setup() returns, so every read of bound text
        // waits for it first.
        waitFor { binding.viewModel != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The Last Orbit", binding.title.text.toString())
        // Checks against the view model's own completeDate, so the assertion does not depend on
        // the time of day the test runs.
        assertEquals(Utils.hourUSticket.format(binding.viewModel!!.completeDate), binding.start.text.toString())
        assertEquals("Gardenor Austin Downtown", binding.theater.text.toString())
        assertEquals("ET-123", binding.ticketCodeNumber.text.toString())
        // An unlocked ticket shows its code, not the lock
        assertEquals(View.VISIBLE, binding.ticketCodeNumber.visibility)
        assertEquals(View.GONE, binding.lockedTicketIcon.visibility)
        // Seats are stored as the text [F7, F8] and shown without the brackets.
        assertEquals("F7, F8", binding.screen.text.toString())
        assertEquals(View.VISIBLE, binding.addGooglePay.visibility)
        // the backend knows no order ORDER-GR7001: no pass comes, the error shows and the button comes back
        binding.addGooglePay.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.generic_error) }
        waitFor { binding.addGooglePay.visibility == View.VISIBLE }
    }

    @Test
    fun ticketUnlocksOnlyCloseToTheShowtimeAndCodeFallsBackToTheReference() {
        // A show one day away with no barcodes: the number falls back to the booking reference,
        // and an unlock request loads, stops and never starts the animation.
        val later = EticketTicketFragmentVM(app, booking("GR7001", 101, 24 * 60, emptyList()))
        assertEquals("GR7001", later.number)
        val text = later.lockTicketText.also { it.observeForever {} }
        assertEquals(app.getString(R.string.locker_description_locked_before), text.value)
        later.triggerAnimation.observeForever {}
        later.requestUnlockTicket()
        assertEquals(true, later.lockerIsLoading.value)
        waitFor { later.lockerIsLoading.value == false }
        assertEquals(false, later.triggerAnimation.value)

        // A show ten minutes away whose barcode code is blank; the number still falls back to the
        // reference, and the "barcode" format is what makes isBarcode true.
        val soon = EticketTicketFragmentVM(app, booking("GR7001", 101, 10, listOf(Barcode("", "eticket", "barcode"))))
        soon.lockTicketText.observeForever {}
        soon.triggerAnimation.observeForever {}
        assertEquals(app.getString(R.string.locker_description_locked), soon.lockTicketText.value)
        soon.requestUnlockTicket()
        waitFor { soon.triggerAnimation.value == true }
        assertEquals(app.getString(R.string.locker_description_unlocked), soon.lockTicketText.value)
        assertEquals("GR7001", soon.number)
        assertTrue(soon.isBarcode)
    }

    @Test
    fun foodTicketListsTheOrderAndStartsIt() {
        val food = booking("GR7001", 101, 24 * 60, listOf(Barcode("FB-9", "food", "qrcode")), food = true)
        runBlocking(Dispatchers.IO) {
            // Two receipt lines are stored, but the expected list holds only the popcorn and a
            // total of $8.50. So the 2 x Adult line at 1300 appears in neither the list nor the
            // total.
            MyDatabase[app].receiptLineDao().insert(listOf(ReceiptLine("GR7001", "Concession", "Large popcorn", 1, 0, 850), ReceiptLine("GR7001", "Adult", "", 2, 0, 1300)))
        }
        val vm = EticketFoodFragmentVM(app, food)
        assertEquals("FB-9", vm.number)
        listOf(vm.orderLineList, vm.startMyOrderButtonEnabled, vm.orderStatusDisplayed, vm.visibilityGooglePlayButton, vm.visibilityLoader).forEach { it.observeForever {} }
        waitFor { vm.orderLineList.value?.isNotEmpty() == true }
        assertEquals(listOf(OrderItem("Large popcorn", 1, "$8.50"), OrderItem(app.getString(R.string.total), 0, "$8.50")), vm.orderLineList.value)

        // Without startOrder the button becomes enabled with the one-hour status. With startOrder
        // = true it turns disabled and the status changes to in progress.
        vm.prepareConcession()
        waitFor { vm.startMyOrderButtonEnabled.value == true }
        assertEquals(app.getString(R.string.send_my_order_1h_before_showtime), vm.orderStatusDisplayed.value)
        vm.prepareConcession(startOrder = true)
        waitFor { vm.startMyOrderButtonEnabled.value == false }
        assertEquals(app.getString(R.string.send_my_order_in_progress), vm.orderStatusDisplayed.value)

        vm.clickOnSaveOnGooglePlay()
        // Checked without waiting: the click switches the button (INVISIBLE, so it keeps its
        // space) and the loader at once.
        assertEquals(View.INVISIBLE, vm.visibilityGooglePlayButton.value)
        assertEquals(View.VISIBLE, vm.visibilityLoader.value)

        // A booking asked at the wrong theater: the backend refuses and the button stays disabled
        val wrong = EticketFoodFragmentVM(app, food.copy(theaterId = 104))
        wrong.startMyOrderButtonEnabled.observeForever {}
        wrong.prepareConcession()
        // A fixed pause gives the refused request time to answer before the value is read once.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, wrong.startMyOrderButtonEnabled.value)
    }
}
