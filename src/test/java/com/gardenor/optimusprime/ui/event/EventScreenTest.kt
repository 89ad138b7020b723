/*
 * Drives the event screen inside MainActivity under Robolectric and reads it through Compose
 * semantics. nodes() walks the semantics tree of the fragment's ComposeView, labels gathers each
 * node's text and content descriptions, and click invokes a node's OnClick action. The
 * choreographer is paused, so frames advance only when idle() moves the clock. Each test provides
 * a location by picking a city, marking a favourite theater or supplying a device fix. It then
 * waits with waitFor until the expected labels appear and checks the intents, dialogs and toasts
 * that clicks produce.
 */
package com.gardenor.optimusprime.ui.event

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.ui.movie.PickLocationActivity
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.PermissionsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** The event screen (EventFragment and the showtime composables) as MainActivity opens it, against the backend stand-in. */
class EventScreenTest : AppTest() {
    /**
     * The cast reaches the application's location type and pickedLocation, which the tests set
     * directly.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>() as OptimusPrime
    private lateinit var main: MainActivity
    private lateinit var view: View

    // No device position left by an earlier test: the permission is granted but no fix is known.
    // Frames come only as the clock moves: the spinner's endless animation would otherwise keep idling busy.
    @Before
    fun noDeviceFix() {
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        OptimusLocationManager.requestLocation(Robolectric.buildActivity(Activity::class.java).get())
    }

    // The screen's spinner animates without end: left running, it would keep the next test class's frames coming
    @After
    fun closeScreen() {
        if (::view.isInitialized) (view as ComposeView).disposeComposition()
    }

    /**
     * Three 20 ms clock steps let a few frames and the work they post run; with the choreographer
     * paused, frames come only from these steps.
     */
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            // On timeout the message lists every label on screen, so a failure shows what was
            // displayed instead.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; shown: ${texts()}" }
            idle(); Thread.sleep(40)
        }
    }

    private fun openEvent(id: String): EventFragment {
        main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        idle()
        val fragment = EventFragment.instance(id)
        main.openFragment("event_$id", fragment) // as a row of the Events tab does
        idle()
        // The view is kept for nodes() and for disposing its composition after the test.
        view = fragment.requireView()
        return fragment
    }

    private fun nodes(): List<SemanticsNode> {
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { walk(it) }
        // The ComposeView's first child is the Compose root. Measuring and laying out first brings
        // the semantics tree up to date with the latest composition.
        val root = (view as ViewGroup).getChildAt(0) as ViewRootForTest
        root.measureAndLayoutForTest()
        return walk(root.semanticsOwner.rootSemanticsNode)
    }

    /**
     * Text and content descriptions are merged into one list, so images and icons can be matched
     * by their description just like text.
     */
    private fun labels(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes().flatMap { labels(it) }
    private fun shows(text: String) = texts().any { it.startsWith(text) }
    private fun clickable(n: SemanticsNode) = n.config.getOrNull(SemanticsActions.OnClick) != null
    private fun click(n: SemanticsNode) { n.config[SemanticsActions.OnClick].action!!.invoke(); idle() }
    /**
     * Matches by prefix, so a label may carry more after the given text; the first clickable match
     * in tree order wins.
     */
    private fun click(label: String) = click(nodes().first { n -> clickable(n) && labels(n).any { it.startsWith(label) } })
    private fun started(): Intent = shadowOf(main).nextStartedActivity
    /**
     * A showtime is a clickable node with a whole label like "7:30 PM". matches needs the entire
     * label to fit, so a date or title never counts.
     */
    private fun isTime(n: SemanticsNode) = clickable(n) && labels(n).any { Regex("\\d+:\\d\\d [AP]M").matches(it) }
    private fun times() = nodes().filter { isTime(it) }

    // Both movies of e1 with their showtimes (each section fills in on its own)
    private fun bothMoviesShown() = nodes().let { all ->
        val second = all.indexOfFirst { "Midnight Harbor" in labels(it) }
        second > 0 && all.take(second).any { isTime(it) } && all.drop(second).any { isTime(it) }
    }

    /**
     * Formats a day counted from today as a medium date in the default locale and zone, the same
     * way the screen labels its dates; day(0) is today.
     */
    private fun day(plus: Long) = DateFormat.getDateInstance(DateFormat.MEDIUM)
        .format(Date.from(LocalDate.now().plusDays(plus).atStartOfDay(ZoneId.systemDefault()).toInstant()))

    private fun pickAustin() {
        app.setTypeLocation(OptimusPrime.PICKED_LOCATION)
        app.pickedLocation.value = LocationHistory("city-austin", 30.2672, -97.7431, 1L, "Austin, TX, USA")
    }

    @Test
    fun eventDetailsWithBookingAndShare() {
        pickAustin()
        openEvent("e1")
        waitFor("details") { shows("Space on the big screen all week.") && shows("Book now") }
        // The event runs from yesterday, day(-1), to six days ahead, shown through the date_range
        // string.
        assertTrue(shows(app.getString(R.string.date_range, day(-1), day(6))))
        assertTrue(shows(app.getString(R.string.about_event)))
        // The long description is matched as a classic TextView in the view hierarchy rather than
        // through semantics, with surrounding whitespace trimmed.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        assertTrue(views(view).any { it is TextView && it.text.toString().trim() == "Orbits, harbors and late-night shows." })

        click("Book now")
        started().let { assertEquals("BookingWebviewActivity", it.component?.className?.substringAfterLast('.')); assertEquals("e1", it.getStringExtra("eventId")) }
        click("Share")
        val share = started()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the share intent, and the share text names the event.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sci-Fi Weekend"))
    }

    @Test
    fun pickersMovieHeaderAndShowtimeGridOpenTheirScreens() {
        pickAustin()
        openEvent("e1")
        waitFor("movies and showtimes") { bothMoviesShown() }
        assertTrue(shows("2h08") && shows("PG-13"))
        assertTrue(shows(app.getString(R.string.showtime_without_attribute))) // the group without attribute
        // Each theater's row, with its distance from the picked city, above its showtimes
        assertTrue(shows("Gardenor Austin Downtown") && shows("Gardenor Round Rock") && texts().any { Regex("\\d+\\.\\d km").matches(it) })

        click("Austin, TX, USA")
        // The city picker is started for a result, using PickLocationActivity's own request code.
        shadowOf(main).nextStartedActivityForResult.let {
            assertEquals(PickLocationActivity::class.java.name, it.intent.component?.className)
            assertEquals(PickLocationActivity.REQUEST_CODE, it.requestCode)
        }

        // Date picker: the six days with showtimes from today; on the last one only Round Rock's IMAX shows remain
        click(day(0))
        waitFor("date dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val days = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(6, days.adapter.count)
        // Clicks list position 5, the sixth entry, which is day(5), five days from today.
        days.performItemClick(null, 5, 5)
        waitFor("last day") { shows(day(5)) && !shows("Gardenor Austin Downtown") && times().size == 3 }

        // Poster, trailer and a showtime of The Last Orbit
        val all = nodes()
        val title = all.indexOfFirst { "The Last Orbit" in labels(it) }
        // Within the node list, the poster is the last clickable "Image" before The Last Orbit's
        // title, and the trailer is the first clickable "Trailer" after it.
        click(all.take(title).last { clickable(it) && "Image" in labels(it) })
        assertEquals("m1", started().getStringExtra("movieId"))
        click(all.drop(title).first { clickable(it) && "Trailer" in labels(it) })
        assertEquals("TrailerActivity", started().component?.className?.substringAfterLast('.'))
        click(times().first())
        started().let {
            assertEquals("WebviewActivity", it.component?.className?.substringAfterLast('.'))
            // The showtime link names theater 102, movie m1 and the imax attribute in its path.
            assertTrue(it.getStringExtra("url")!!.contains("/showtime/102-m1-imax-"))
        }
    }

    @Test
    fun filterChipLeavingNoShowtimeShowsTheEmptyFilterMessage() {
        pickAustin()
        val fragment = openEvent("e1")
        waitFor("chips") { shows(app.getString(R.string.filter_title)) && bothMoviesShown() }
        val before = times().size
        // The first chip is the first clickable node after the filter title. It is looked up again
        // for each click because the tree is rebuilt.
        fun chip(): SemanticsNode = nodes().let { all -> all.drop(all.indexOfFirst { app.getString(R.string.filter_title) in labels(it) }).first { clickable(it) } }

        click(chip())
        // One click leaves exactly one active filter; clicking the same chip again clears it.
        assertEquals(1, fragment.showtimeFiltersVM.activeFilters.value!!.size)
        // One of the two movies has no group with that attribute
        waitFor("empty-filter message") { texts().count { it.startsWith("No showtime matches") } == 1 && times().size < before }
        // That movie never plays with it on a later day of the event: no next dates are offered
        assertTrue(texts().none { it.contains(app.getString(R.string.next_showtimes_on)) })
        click(chip())
        waitFor("all showtimes back") { !shows("No showtime matches") && times().size == before }
    }

    @Test
    fun eachCityPickedStoresItsTheatersAndTheEventsShowtimesAgain() {
        pickAustin()
        openEvent("e2")
        waitFor("Austin's showtimes") { shows("Gardenor Austin Downtown") && times().isNotEmpty() }
        // Each city's theaters replace the other's, and their stored showtimes go with them:
        // the event's showtimes are fetched again, for the sections and the date picker alike
        app.pickedLocation.value = LocationHistory("city-houston", 29.7604, -95.3698, 1L, "Houston, TX, USA")
        // The distance is measured from the picked Houston coordinates.
        waitFor("Houston Galleria near Houston") { shows("Gardenor Houston Galleria") && shows("9.3 km") }
        pickAustin()
        // 0.4 km shows that Austin's theaters are back. The DAO is read directly so the wait also
        // covers the event's showtimes being stored again.
        waitFor("the event's showtimes stored again") { shows("0.4 km") && runBlocking { MyDatabase[app].eventShowtimeDao().getShowtimesForEvent("e2") }.isNotEmpty() }
        // The date picker's label may read today or tomorrow, so either is accepted.
        click(nodes().first { clickable(it) && labels(it).any { l -> l == day(0) || l == day(1) } })
        waitFor("date dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    }

    @Test
    fun withoutLocationThePromptAsksForItAndTheDeviceFixReloadsTheShowtimes() {
        // With fine location denied and no city or favourite set, the screen has no location to
        // use.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openEvent("e1")
        // No location: the location picker reads "Pick a location"
        waitFor("prompt") { shows(app.getString(R.string.choose_favorite_or_location)) && shows(app.getString(R.string.pick_location)) }
        assertFalse(shows("The Last Orbit"))
        click(app.getString(R.string.set_location_setttings))
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])

        // Granted, with a fix near Austin
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.27; longitude = -97.74; time = 1000L
        })
        // Only fine location is granted in the result and coarse is denied, yet the fix is still
        // used.
        main.onRequestPermissionsResult(PermissionsManager.LOCATION_REQUEST_CODE, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        waitFor("showtimes near the fix") { shows("The Last Orbit") && times().isNotEmpty() }
        assertFalse(shows(app.getString(R.string.choose_favorite_or_location)))
        assertTrue(shows(app.getString(R.string.current_location)))
    }

    @Test
    fun anEventWithoutMoviesListsItsTheatersWithoutPickers() {
        pickAustin()
        openEvent("e5")
        waitFor("theaters") { shows("Gardenor Marble Falls") && shows("Gardenor Round Rock") }
        // by name, not by id
        assertTrue(texts().indexOf("Gardenor Marble Falls") < texts().indexOf("Gardenor Round Rock"))
        // An event without movies offers no location picker, so the picked city's name never
        // shows.
        assertFalse(shows("Austin, TX, USA"))
    }

    @Test
    fun aFavouriteTheaterIsEnoughForTheShowtimesAndGetsItsStar() {
        // The favourite is written straight to the database before the screen opens, and no city
        // is picked.
        runBlocking { MyDatabase[app].favouriteDao().insertTheater(102) }
        openEvent("e1")
        waitFor("theater rows") { bothMoviesShown() }
        assertFalse(shows(app.getString(R.string.choose_favorite_or_location)))
        // The star follows the favourite's name, on each of its rows (both movies play there) only
        val shown = texts()
        // Each star is a node described "Icon with number". The nearest theater name before each
        // star must be Round Rock, and there is one star per Round Rock row.
        val stars = shown.withIndex().filter { it.value == "Icon with number" }
        assertEquals(shown.count { it == "Gardenor Round Rock" }, stars.size)
        assertTrue(stars.all { star -> shown.take(star.index).last { it.startsWith("Gardenor") } == "Gardenor Round Rock" })
    }

    @Test
    fun promptButtonOpensTheatersAndUnknownEventShowsTheError() {
        openEvent("e1")
        waitFor("prompt") { shows(app.getString(R.string.add_favorite_theater)) }
        click(app.getString(R.string.add_favorite_theater))
        // The prompt's button switches MainActivity's bottom navigation to the theaters tab.
        assertEquals(R.id.action_theaters, main.binding.bottomNavigation.selectedItemId)

        // A mistaken id: the stand-in answers 404, the message is shown and nothing is left loading
        val fragment = openEvent("e9")
        waitFor("error") { ShadowToast.getTextOfLatestToast()?.contains("404") == true }
        // The event view model's loading flag must settle to false after the error too.
        waitFor("loading ends") { fragment.eventVM.loading.value == false }
        // Neither the date picker nor the booking button appears for an event that failed to load.
        assertFalse(shows(app.getString(R.string.pick_date)) || shows("Book now"))
    }
}
