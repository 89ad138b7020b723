package com.gardenor.optimusprime

import android.content.Context
import com.gardenor.optimusprime.db.MyDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Drops the stored showdates and showtimes of the days before today; they can no longer be booked.
 */
suspend fun cleanShowdates(context: Context) {
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    val database = MyDatabase.get(context)
    database.showdateDao().deleteOlderThan(today)
    database.showtimeDao().deleteOlderThan(today)
}
