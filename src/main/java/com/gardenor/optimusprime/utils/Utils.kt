package com.gardenor.optimusprime.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.ui.common.OrderItem
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Utils {
    private const val API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"
    private const val CONTACT_US_URL = "https://www.cinema.example/contact-us"

    // A new formatter on each read: SimpleDateFormat is not thread-safe and callers run on IO too.
    // The database stores dates in the API's form, so the two formats are one pattern and stored
    // dates compare as strings.
    val apiDateFormat get() = SimpleDateFormat(API_DATE_PATTERN, Locale.US)
    val roomDateFormat get() = SimpleDateFormat(API_DATE_PATTERN, Locale.US)
    val displayDateWithDashFormat get() = SimpleDateFormat("MM-dd-yyyy", Locale.US)
    val displayDateMonthUSFormat get() = SimpleDateFormat("EEE, MMM d", Locale.US)
    val hourUSticket get() = SimpleDateFormat("h:mm", Locale.US)
    val pmOrAm get() = SimpleDateFormat("a", Locale.US)

    // Unit of the distances the API takes and returns: miles where the device's country uses them
    val distanceUnit: String
        get() = if (Locale.getDefault().country in listOf("US", "GB", "LR", "MM")) "mi" else "km"

    /**
     * True when currentVersion is at least minVersion, comparing dotted numbers part by part
     * ("1.10.0" is above "1.9.2"); a missing or non-numeric part counts as 0.
     */
    fun compareVersions(minVersion: String, currentVersion: String): Boolean {
        val min = minVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val current = currentVersion.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(min.size, current.size)) {
            val diff = current.getOrElse(i) { 0 } - min.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return true
    }

    fun contactUs(context: Context) {
        context.startActivity(WebviewActivity.newIntent(context, context.getString(R.string.contact_us), CONTACT_US_URL, false))
    }

    fun openAppOnPlayStore(activity: Activity) {
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            // No store app: the store page opens in the browser
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    // An API date shown as "12-31-2024"; a date that does not parse is shown as it is.
    fun displayDateWithDash(date: String): String =
        runCatching { displayDateWithDashFormat.format(apiDateFormat.parse(date)!!) }.getOrDefault(date)

    // An API date shown as its time, "7:30 PM"
    fun displayTime(date: String): String =
        runCatching { SimpleDateFormat("h:mm a", Locale.US).format(apiDateFormat.parse(date)!!) }.getOrDefault(date)

    // Seats are stored as the seat list's text, "[A1, A2]" ("null" or "" when there are none)
    private fun seatList(seats: String) =
        seats.removePrefix("[").removeSuffix("]").split(",").map { it.trim() }.filter { it.isNotEmpty() && it != "null" }

    // The number of seats as text, null when there is no seat
    fun getSeatsQuantity(seats: String): String? = seatList(seats).size.takeIf { it > 0 }?.toString()

    fun getFormattedSeats(seats: String): String = seatList(seats).joinToString(", ")

    fun now(dayOffset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, dayOffset) }

    /**
     * Distance in metres between two points; 0 when the second point is unknown.
     */
    fun getDistanceBetweenLocations(lat1: Double, lon1: Double, lat2: Double?, lon2: Double?): Double {
        if (lat2 == null || lon2 == null) return 0.0
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lon1, lat2, lon2, result)
        return result[0].toDouble()
    }

    fun simpleDialog(activity: Activity, message: String, onCancel: () -> Unit, positiveLabel: String, onPositive: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setPositiveButton(positiveLabel) { _, _ -> onPositive() }
            .show()
    }

    fun getCardCreditLeftLabel(context: Context): String = context.getString(R.string.card_credit_left)

    // Barcodes of a booking are told apart by their type ("eticket", "food"); format is "qrcode" or "barcode"
    fun getEticketCode(barcodes: List<Barcode>?): Barcode? = barcodes?.firstOrNull { it.type.equals("eticket", true) }

    fun getFoodBeverageCode(barcodes: List<Barcode>?): Barcode? = barcodes?.firstOrNull { it.type.equals("food", true) }

    fun isBarcode(barcode: Barcode?): Boolean = barcode?.format.equals("barcode", true)

    /**
     * The food and beverage lines of a booking's receipt ("Concession" lines), then their total.
     * Prices are stored in cents.
     */
    fun getFoodReceiptAsList(application: Application, booking: Booking, lines: List<ReceiptLine>): Iterable<OrderItem> {
        val food = lines.filter { it.ticketName.equals("Concession", true) }
        if (food.isEmpty()) return emptyList()
        val price = { cents: Int -> booking.currencySymbol + String.format(Locale.US, "%.2f", cents / 100.0) }
        return food.map { OrderItem(it.concession, it.quantity, price(it.price)) } +
                OrderItem(application.getString(R.string.total), 0, price(food.sumOf { it.price }))
    }
}
