/*
 * Drives the location picker and the movie page under Robolectric and checks their views, results
 * and shared app state against the app's movie, city and showtime data. The picker tests type into
 * the search field, read or tap rows by binding them straight through the list's adapter, and
 * check both the result intent and the pickedLocation value held by the OptimusPrime application.
 * The movie tests open MovieActivity by movie id, by internal code or through a link handled by
 * MainActivity. Asynchronous loads are awaited by waitFor, which keeps draining the main looper
 * until its condition holds.
 */
package com.gardenor.optimusprime.ui.movie

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.ui.video.TrailerActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MovieScreensTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Stops polling at the deadline and then asserts, so a timeout fails as an AssertionError
     * rather than an exception. Each round runs every task queued on the main looper and sleeps 50
     * ms so database work on other threads can finish.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        assertTrue(condition())
    }

    /**
     * The idle() call runs the work the picker posts while starting, such as its first list,
     * before the test reads anything.
     */
    private fun openPicker() = Robolectric.buildActivity(PickLocationActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.list(id: Int = R.id.list_recent) = findViewById<RecyclerView>(id)

    /** Binds row [position] of a list of text rows and taps it; returns the row text. */
    private fun tapRow(list: RecyclerView, position: Int, tap: Boolean = true): String {
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        if (tap) holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (holder.itemView as TextView).text.toString()
    }

    /**
     * Depth-first search for the first EditText. runCatching turns a leaf that is not a ViewGroup
     * (ClassCastException) or a subtree without one (NoSuchElementException) into null. Only the
     * top call throws when nothing is found.
     */
    private fun editText(view: View): EditText =
        if (view is EditText) view else (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf {
            runCatching { editText(view.getChildAt(it)) }.getOrNull()
        }

    @Test
    fun searchingACityAndChoosingItReturnsThePickedLocation() {
        val picker = openPicker()
        editText(picker.findViewById(R.id.container)).setText("Aust")
        shadowOf(Looper.getMainLooper()).idle()
        // Two rows: the current-location row at position 0 and the single match at position 1.
        assertEquals(2, picker.list().adapter!!.itemCount)
        assertEquals("Austin, TX, USA", tapRow(picker.list(), 1))

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals("pickedLocation", result.getStringExtra("pickedLocation"))
        // The full location, with its place id and coordinates, is read from the application's
        // pickedLocation rather than from the result intent.
        val picked = (app as OptimusPrime).pickedLocation.value!!
        assertEquals("city-austin", picked.placeId)
        assertEquals(30.2672, picked.latitude, 1e-4)

        // The choice is kept: the next picker lists it after the current-location row, and choosing it returns it again
        (app as OptimusPrime).pickedLocation.value = null
        val again = openPicker()
        // The recent locations load asynchronously, so the test polls instead of reading the count
        // at once.
        waitFor { again.list().adapter!!.itemCount == 2 }
        assertEquals("Austin, TX, USA", tapRow(again.list(), 1))
        assertTrue(again.isFinishing)
        assertEquals("pickedLocation", shadowOf(again).resultIntent.getStringExtra("pickedLocation"))
        assertEquals("city-austin", (app as OptimusPrime).pickedLocation.value!!.placeId)
    }

    @Test
    fun recentLocationsCurrentLocationAndACityOutsideTheCountry() {
        // runBlocking returns only once the insert has finished, so the picker opened next can
        // already find the row.
        runBlocking(Dispatchers.IO) { MyDatabase[app].locationHistoryDao().insert(LocationHistory("city-boston", 0.0, 0.0, 1L, "Boston, MA, USA")) }
        val picker = openPicker()
        // Empty search: the recent locations follow the current-location row
        waitFor { picker.list().adapter!!.itemCount == 2 }
        // tap = false only binds the row to read its text and leaves the picker open.
        assertEquals(picker.getString(R.string.current_location), tapRow(picker.list(), 0, tap = false))
        assertEquals("Boston, MA, USA", tapRow(picker.list(), 1, tap = false))

        // A city outside the US is not suggested (only the current-location row stays)
        editText(picker.findViewById(R.id.container)).setText("Paris")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, picker.list().adapter!!.itemCount)
        assertFalse(picker.isFinishing)

        // Current location with a device fix returns the localized label
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        // With the permission granted, an enabled GPS provider and a last known fix, the
        // current-location row can resolve at once.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.3; longitude = -97.7; time = 1000L
        })
        val second = openPicker()
        tapRow(second.list(), 0)
        assertTrue(second.isFinishing)
        // For the current location the result extra carries the localized current_location string.
        assertEquals(second.getString(R.string.current_location), shadowOf(second).resultIntent.getStringExtra("pickedLocation"))
    }

    private fun openMovie(intent: Intent) = Robolectric.buildActivity(MovieActivity::class.java, intent).setup().get()

    /**
     * Only constructed, with no lifecycle calls; it serves as the Context for building the intent.
     */
    private fun caller() = Robolectric.buildActivity(Activity::class.java).get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun moviePageShowsTheMovieDetailsAndShowtimes() {
        val page = openMovie(MovieActivity.newIntent(caller(), "m3", true))
        // The title is set only after the movie has loaded.
        waitFor { page.title == "Midnight Harbor" }
        assertEquals("1h57", page.text(R.id.duration))
        assertEquals("Contains flashing lights", page.text(R.id.warning))
        assertEquals("R", page.text(R.id.cert_text))
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_trailer).visibility)
        assertTrue(page.text(R.id.long_synosis).startsWith("A dock worker uncovers"))

        // Opened on the showtimes: the next day's times of m3 in every theater
        assertEquals(View.VISIBLE, page.list(R.id.showtimes_recycler).visibility)
        waitFor { page.list(R.id.showtimes_recycler).adapter!!.itemCount > 0 }
        // Binds each showtime row without tapping it and collects the row texts.
        val times = (0 until page.list(R.id.showtimes_recycler).adapter!!.itemCount).map { tapRow(page.list(R.id.showtimes_recycler), it, tap = false) }
        // Passing times.toString() as the message prints the actual list if any time falls outside
        // the set.
        assertTrue(times.toString(), times.all { it in setOf("5:45 PM", "7:00 PM", "8:15 PM") })
    }

    @Test
    fun releaseDateAndDurationReadOnTheDarkBandUnderTheTrailer() {
        // The movie's link opened in the app (created only: its Movies tab's spinner would keep idle() busy)
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, "app/movie/INT-501")).create()
        // nextStartedActivity returns the MovieActivity intent that MainActivity started for the
        // link, and the page is opened from it.
        val page = openMovie(shadowOf(app).nextStartedActivity)
        waitFor { page.title == "The Last Orbit" && page.text(R.id.release_date_movie).isNotEmpty() }
        // Requires bg_blur's background to be a ColorDrawable; its color is the band both text
        // colors are measured against.
        val band = (page.findViewById<View>(R.id.bg_blur).background as ColorDrawable).color
        for (id in listOf(R.id.release_date_movie, R.id.duration)) {
            // A ratio of at least 4.5:1 is the usual minimum contrast for normal-size text.
            assertTrue(ColorUtils.calculateContrast(page.findViewById<TextView>(id).currentTextColor, band) >= 4.5)
        }
    }

    @Test
    fun moviePageTabsTrailerAndInternalCodes() {
        // Opened on the details; the showtimes tab switches the pages
        val page = openMovie(MovieActivity.newIntent(caller(), "m1", false))
        waitFor { page.title == "The Last Orbit" }
        assertEquals(View.GONE, page.list(R.id.showtimes_recycler).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.details_scrollview).visibility)
        // Tab 0 is the showtimes tab; idle() lets the page switch run before the visibility
        // checks.
        page.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, page.list(R.id.showtimes_recycler).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.details_scrollview).visibility)

        // The trailer button plays the movie's trailer
        val trailer = page.findViewById<View>(R.id.btn_trailer)
        assertEquals(View.VISIBLE, trailer.visibility)
        trailer.performClick()
        // The click starts the trailer activity, and the shadow application records that intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TrailerActivity::class.java.name, started.component?.className)

        // By internal code; an unknown code closes the page
        val byCode = openMovie(MovieActivity.newIntentWithExternalId(app, "INT-502"))
        waitFor { byCode.title == "Paper Lanterns" }
        val unknown = openMovie(MovieActivity.newIntentWithExternalId(app, "INT-999"))
        // An unknown internal code ends with the page finishing itself, so the test waits for
        // isFinishing rather than a title.
        waitFor { unknown.isFinishing }
    }
}
