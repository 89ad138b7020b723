/*
 * Schedules, cancels and delivers one alarm per booking. reminderIntent builds the broadcast the
 * alarm fires, keyed by the booking reference in its data URI, so creating and removing a reminder
 * for one booking reach the same PendingIntent. When the alarm fires, MovieReminderReceiver reads
 * the booking fields back from the extras and posts the notification. updateReminders schedules
 * only while the filmReminder setting is on.
 */
package com.gardenor.optimusprime.utils.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.Utils

// A movie reminder is an alarm, one per booking reference, that posts a notification an hour
// before the showtime.
private const val REMINDER_DELAY_BEFORE_SHOWTIME = 60 * 60 * 1000L
private const val EXTRA_REFERENCE = "booking_reference"
private const val EXTRA_TITLE = "movie_title"
private const val EXTRA_THEATER = "theater_name"
private const val EXTRA_SHOWTIME = "showtime_date"

private fun reminderIntent(context: Context, booking: Booking): PendingIntent {
    // The data URI is what tells bookings apart: every booking shares request code 0, and extras
    // are ignored when PendingIntents are matched, so without it each booking would overwrite the
    // same alarm.
    val intent = Intent(context, MovieReminderReceiver::class.java)
        .setData(Uri.fromParts("reminder", booking.bookingReference, null))
        .putExtra(EXTRA_REFERENCE, booking.bookingReference)
        .putExtra(EXTRA_TITLE, booking.movieTitle)
        .putExtra(EXTRA_THEATER, booking.theaterName)
        .putExtra(EXTRA_SHOWTIME, booking.showtimeDate)
    // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a changed title or
    // showtime is picked up.
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

// A booking whose reminder time is already past, or whose showtime does not parse, gets none.
fun createMovieReminder(context: Context, booking: Booking) {
    // Parsed in the device's time zone with the API pattern.
    val showtime = booking.showtimeDate?.let { runCatching { Utils.roomDateFormat.parse(it) }.getOrNull() } ?: return
    // One hour earlier: a 20:00 showtime fires at 19:00.
    val triggerAt = showtime.time - REMINDER_DELAY_BEFORE_SHOWTIME
    if (triggerAt <= System.currentTimeMillis()) return
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Setting an alarm with the same PendingIntent replaces the earlier one, so scheduling again
    // adds no duplicate. This alarm may also fire during Doze.
    AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, reminderIntent(context, booking))
}

fun removeMovieReminder(context: Context, booking: Booking) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Cancel finds the alarm through the same reference URI.
    alarmManager.cancel(reminderIntent(context, booking))
}

fun createAllMovieReminders(context: Context, tickets: List<Booking>) = tickets.forEach { createMovieReminder(context, it) }

fun removeAllMovieReminders(context: Context, tickets: List<Booking>) = tickets.forEach { removeMovieReminder(context, it) }

// Schedules (again) the reminders of these bookings when the user wants film reminders.
fun updateReminders(context: Context, tickets: ArrayList<Booking>) {
    // With the setting off, alarms that are already scheduled stay.
    if (Prefs(context).filmReminder) createAllMovieReminders(context, tickets)
}

/**
 * Posts the reminder on the reminders channel; a tap opens the ticket.
 */
class MovieReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without the notification permission the reminder is dropped, not retried.
        if (!PermissionsManager.isNotificationPermissionGranted(context)) return
        val reference = intent.getStringExtra(EXTRA_REFERENCE) ?: return
        // An unparsable showtime is shown as its raw text, and a missing one as empty.
        val showtime = intent.getStringExtra(EXTRA_SHOWTIME)?.let { Utils.displayTime(it) } ?: ""
        val openTicket = PendingIntent.getActivity(
            context, 0, MainActivity.newIntent(context, "myaccount/ticket/$reference"),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, "channel_reminder_id")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
            .setContentText(context.getString(R.string.movie_reminder_text, showtime, intent.getStringExtra(EXTRA_THEATER) ?: ""))
            .setContentIntent(openTicket)
            .setAutoCancel(true)
            .build()
        // The reference's hash is the notification id, so a booking's new notification replaces
        // its own earlier one.
        @Suppress("MissingPermission")
        NotificationManagerCompat.from(context).notify(reference.hashCode(), notification)
    }
}
