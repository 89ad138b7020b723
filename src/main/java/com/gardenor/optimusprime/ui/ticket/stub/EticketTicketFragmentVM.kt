/*
 * Turns one Booking into display values and LiveData for an e-ticket screen: its wallet-pass
 * button, loader and lock text. Most fields are computed once, at construction, from the booking.
 * clickOnSaveOnGooglePlay puts the external order id into saveOnGooglePay, which feeds
 * visibilityGooglePlayButton and visibilityLoader. requestUnlockTicket waits half a second, then
 * updates isLocked, which lockTicketText follows.
 */
package com.gardenor.optimusprime.ui.ticket.stub

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.ParsePosition

class EticketTicketFragmentVM(application: Application, val booking: Booking) :
    BaseViewModel(application) {

    var premiumVisibility = false
        private set
    /**
     * Starts as "" so the loader reads GONE and the button sees no request yet; a non-empty value
     * means a save was asked for.
     */
    var saveOnGooglePay: SingleLiveEvent<String> =
        SingleLiveEvent<String>().apply { value = "" }

    fun clickOnSaveOnGooglePlay() {
        saveOnGooglePay.value = booking.externalOrderId
    }

    // True while the showtime is still at least 30 minutes away
    fun is30minutesBeforeShowtime(): Boolean {
        // A null completeDate means no known showtime, so this returns false. The margin is
        // 1000*60*30 = 1,800,000 ms: for a 20:00 show, 19:29 gives true and 19:31 gives false.
        completeDate?.time?.let { time ->
            return System.currentTimeMillis() <= time - 1000 * 60 * 30
        }
        return false
    }

    // Declared before visibilityGooglePlayButton: its switchMap runs at once and reads them.
    val lockerIsLoading = MutableLiveData<Boolean>(false)
    val triggerAnimation = MutableLiveData<Boolean>(false)
    private val isLocked = MutableLiveData<Boolean>(true)
    val ticketIsLocked: LiveData<Boolean> = isLocked.map {
        return@map false
    }

    var visibilityGooglePlayButton: LiveData<Int> =
        saveOnGooglePay.switchMap { gPay ->
            ticketIsLocked.map {
                // GONE when there is no order id to save or the ticket is past, whatever the lock
                // or request state.
                return@map if (booking.externalOrderId.isNullOrEmpty() || booking.isPastTicket) {
                    View.GONE
                } else {
                    // Keeps its space but is hidden once a pass was requested or the ticket is locked
                    if (gPay.isNotEmpty() || it) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }

    /**
     * The loader shows only while saveOnGooglePay holds a non-empty order id.
     */
    var visibilityLoader: LiveData<Int> = saveOnGooglePay.map { gPay ->
        return@map if (gPay.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
    var visibilityCancelButton = !booking.cancellationUrl.isNullOrEmpty()
    val title = booking.movieTitle
    val textBarCode = getString(application, R.string.ticket_scan_for_entry)
    // A ticket migrated from the old app without a date ("") has none, and shows no time or date
    val completeDate = Utils.roomDateFormat.parse(booking.showtimeDate, ParsePosition(0))
    val posterLarge = booking.moviePoster
    val poster = booking.moviePoster
    val pegi = booking.movieCertification
    val startTime = completeDate?.let { Utils.hourUSticket.format(it) }
    val pm = completeDate?.let { Utils.pmOrAm.format(it) }
    val screen = booking.screenName
    val seats =
        if (booking.seats == null) "" else Utils.getFormattedSeats(booking.seats)
    val seatsVisibility = seats.isNotEmpty()

    val date = completeDate?.let { Utils.displayDateMonthUSFormat.format(it) }
    val theater = booking.theaterName

    /**
     * Prefers the e-ticket code from the barcodes; when there is none, or it is empty, this falls
     * back to the booking reference.
     */
    val number = (Utils.getEticketCode(booking.barcodes)?.code ?: "").ifEmpty {
        booking.bookingReference
    }

    val isBarcode = Utils.isBarcode(Utils.getEticketCode(booking.barcodes))

    /**
     * While the showtime is still over 30 minutes away the locked-before text wins, whatever the
     * lock state. Only after that does isLocked choose between the locked and unlocked text.
     */
    val lockTicketText: LiveData<String> = isLocked.map {
        return@map if (is30minutesBeforeShowtime()) {
            getString(application, R.string.locker_description_locked_before)
        } else {
            if (it) {
                getString(application, R.string.locker_description_locked)
            } else {
                getString(application, R.string.locker_description_unlocked)
            }
        }
    }

    fun requestUnlockTicket() {
        // Uses value, so this must run on the main thread; inside the IO coroutine only postValue
        // is used.
        lockerIsLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            lockerIsLoading.postValue(false)
            // Still more than 30 minutes out, the ticket stays locked and no animation runs;
            // otherwise it unlocks and fires triggerAnimation.
            if (is30minutesBeforeShowtime()) {
                isLocked.postValue(true)
            } else {
                isLocked.postValue(false)
                triggerAnimation.postValue(true)
            }
        }
    }
}
