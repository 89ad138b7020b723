/*
 * Backs a food-and-beverage e-ticket screen with observable state derived from a single Booking.
 * Two sources drive most outputs. startMyOrderResponse is filled by the repository callback in
 * prepareConcession and feeds button enabling and the order status text. saveOnGooglePay is set by
 * clickOnSaveOnGooglePlay and feeds the wallet button and loader visibility. Receipt lines come
 * from a database LiveData keyed by booking reference and are mapped into order items, while the
 * remaining fields are fixed values computed once at construction.
 */
package com.gardenor.optimusprime.ui.ticket.stub

import android.app.Application
import android.util.Log
import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.OptimusRepository
import com.gardenor.optimusprime.api.feed.PrepareConcessionStatus
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.ui.common.OrderItem
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.PrepareConcesssionListener
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EticketFoodFragmentVM(application: Application, val booking: Booking) : BaseViewModel(application) {
    val repository: OptimusRepository = InjectorUtils.provideRepository(application.applicationContext)

    /**
     * Seeded with an empty string so that, before any click, the button maps to VISIBLE (when an
     * external order exists) and the loader maps to GONE.
     */
    var saveOnGooglePay = SingleLiveEvent<String>().apply {
        value = ""
    }

    /**
     * Stays null until the first callback; while null the button is disabled and the status text
     * falls through to the empty branch unless the ticket is past or inactive.
     */
    val startMyOrderResponse = MutableLiveData<PrepareConcessionStatus?>(null)

    val startMyOrderButtonEnabled = startMyOrderResponse.map {
        booking.isPrepareConcessionActive && it == PrepareConcessionStatus.notCollected
    }

    /**
     * Branch order matters: a past ticket shows the collected text even when the status is
     * notCollected, and an inactive booking ignores the status entirely.
     */
    val orderStatusDisplayed = startMyOrderResponse.map {
        when {
            booking.isPastTicket -> getString(application.applicationContext, R.string.send_my_order_collected)
            !booking.isPrepareConcessionActive -> getString(application.applicationContext, R.string.send_my_order_1h_before_showtime)
            it == PrepareConcessionStatus.collected -> getString(application.applicationContext, R.string.send_my_order_in_progress)
            it == PrepareConcessionStatus.notCollected -> getString(application.applicationContext, R.string.send_my_order_1h_before_showtime)
            else -> ""
        }
    }

    // Hidden when there is no external order or the ticket is past; invisible once a save was requested
    var visibilityGooglePlayButton = saveOnGooglePay.map {
        if (booking.externalOrderId.isNullOrEmpty() || booking.isPastTicket) {
            View.GONE
        } else {
            if (it.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    val receiptLines: LiveData<List<ReceiptLine>> = MyDatabase.get(application).receiptLineDao().getLiveLinesByBookingReference(booking.bookingReference)

    val orderLineList: LiveData<List<OrderItem>> = receiptLines.map {
        // A null list is logged and replaced with an empty one, so observers always receive a
        // list.
        if (it != null) {
            Utils.getFoodReceiptAsList(getApplication<Application>(), booking, it).toList()
        } else {
            Log.e("ReceiptTicketFragmentVM", "Found booking:$booking, receiptLines:$it")
            emptyList()
        }
    }

    var visibilityLoader = saveOnGooglePay.map {
        if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun clickOnSaveOnGooglePlay() {
        saveOnGooglePay.value = booking.externalOrderId
    }

    fun prepareConcession(startOrder: Boolean = false) {
        // The callback may arrive off the main thread, which is why postValue is used rather than
        // assigning value.
        viewModelScope.launch(Dispatchers.IO) {
            repository.prepareConcession(booking.bookingReference, booking.theaterId.toString(), startOrder, object : PrepareConcesssionListener {
                override fun onPrepareConcession(status: PrepareConcessionStatus?) {
                    startMyOrderResponse.postValue(status)
                }
            })
        }
    }

    val title = booking.movieTitle

    val textBarCode: String = getString(application, R.string.food_and_beverage)
    /**
     * showtimeDate must match roomDateFormat; otherwise parse throws and the view model cannot be
     * constructed.
     */
    val completeDate: Date = Utils.roomDateFormat.parse(booking.showtimeDate)
    val posterLarge: String = getUriStringFromResourceDrawable(application, R.drawable.popcorn)
    val poster = booking.moviePoster

    /**
     * Declared after completeDate because property initializers run in order; placing it earlier
     * would read an uninitialized value.
     */
    val pm: String = Utils.pmOrAm.format(completeDate)
    val screen: String = booking.screenName
    val theater: String = booking.theaterName

    // Food code first, then e-ticket code, falling back to the booking reference
    val number: String = (Utils.getFoodBeverageCode(booking.barcodes)?.code
        ?: Utils.getEticketCode(booking.barcodes)?.code
        ?: "").let { if (it.isEmpty()) booking.bookingReference else it }
    /**
     * Only the food code is checked here, even when number fell back to the e-ticket code or the
     * booking reference.
     */
    val isBarcode: Boolean = with(booking.barcodes) {
        Utils.isBarcode(Utils.getFoodBeverageCode(this))
    }
}
