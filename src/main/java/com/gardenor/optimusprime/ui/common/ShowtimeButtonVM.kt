package com.gardenor.optimusprime.ui.common

import android.content.Context
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.utils.Utils
import java.util.Date

/**
 * One showtime button: its start time, and the booking page once it can still be booked.
 */
class ShowtimeButtonVM(private val showtime: Showtime, private val context: Context) {
    private val start: Date? = showtime.showtime?.let { runCatching { Utils.apiDateFormat.parse(it) }.getOrNull() }

    fun getTime(): String = start?.let { Utils.hourUSticket.format(it) + " " + Utils.pmOrAm.format(it) } ?: ""

    // Bookable while it has not started and has a booking page
    fun isClickable(): Boolean = start != null && start.after(Date()) && !showtime.bookingUrl.isNullOrEmpty()

    fun openBookingTunnel() {
        context.startActivity(
            WebviewActivity.newIntent(context, context.getString(R.string.booking), showtime.bookingUrl ?: "", true)
        )
    }
}
