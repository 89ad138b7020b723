/*
 * Checks the app's start: what the application's onCreate prepares, how SplashActivity chooses
 * between the device position and a stored picked place, the order of permission requests, the
 * D-day minimum splash time, the location-type rules held by OptimusPrime, the MainActivity
 * restart when location permission disappears, and the effects of favourite changes and old
 * showdates. Every test reads the application from ApplicationProvider and its Prefs. Background
 * work is moved on by idling the main looper, either once or through waitFor's polling loop.
 */
package com.gardenor.optimusprime

import android.Manifest
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.batch.android.Batch
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Showdate
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.ui.splash.SplashActivity
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.LocationOrError
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.Prefs
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartupTest : AppTest() {
    /**
     * A getter, so each use fetches the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<OptimusPrime>()
    /**
     * Uses the same yyyy-MM-dd form the tests store in Prefs.ddayDate and in Showdate rows, so
     * "today" compares equal to those values.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * Builds a GPS fix stamped with the current time from the given coordinates.
     */
    private fun fix(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; time = System.currentTimeMillis()
    }

    // Idles the main looper while background work (database, network) finishes, until cond holds
    private fun waitFor(cond: () -> Boolean) {
        // Up to 100 rounds of an idle followed by a 50 ms sleep, so at most about 5 seconds of
        // sleeping; the condition is checked after each idle, so work posted back to the main
        // thread has run before it is tested.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(50)
        }
        // Runs the condition one last time, so a timeout fails with this message instead of
        // passing silently.
        assertTrue("condition not met in time", cond())
    }

    /**
     * Peeks instead of taking, so the started intent stays queued and the check can be repeated,
     * as the D-day test does before and after the delay.
     */
    private fun startedMain(splash: SplashActivity): Boolean =
        shadowOf(splash).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    @Test
    fun startUpWithDeviceLocationOpensTheMainScreen() {
        // Done by the application's onCreate: theme, channels, location type read from the preferences
        val channels = app.getSystemService(NotificationManager::class.java)
        // The channel ids must match the ones the application creates; a missing channel returns
        // null and this line would throw instead of failing the assertion.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channels.getNotificationChannel("channel_infos_id").importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels.getNotificationChannel("channel_reminder_id").importance)
        // With nothing stored in the preferences, no location type is chosen and the D-day theme
        // is off.
        assertEquals(OptimusPrime.NONE, app.selectedLocationType.value)
        assertFalse(app.currentTheme.dDay)

        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        // The location manager already holds a fix when the splash starts, so one idle is enough
        // for it to locate and move on.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(30.5083, -97.6789))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(startedMain(splash))
        assertTrue(splash.isFinishing)
        // The device fix becomes the picked location: its type is saved in Prefs and its label is
        // the current_location string.
        assertEquals(OptimusPrime.CURRENT_LOCATION, app.selectedLocationType.value)
        assertEquals(OptimusPrime.CURRENT_LOCATION, Prefs(app).pickedLocation)
        assertEquals(30.5083, app.pickedLocation.value!!.latitude, 1e-6)
        assertEquals(app.getString(R.string.current_location), app.pickedLocation.value!!.label)
    }

    @Test
    fun pickedLocationFromTheDatabaseIsUsedWithoutAskingForTheDevicePosition() {
        // The type is set before the splash starts, so the splash reads the database instead of
        // the device.
        app.setTypeLocation(OptimusPrime.PICKED_LOCATION)
        runBlocking { MyDatabase[app].locationHistoryDao().insert(LocationHistory("houston", 29.76, -95.37, 5L, "Houston")) }
        grant(Manifest.permission.POST_NOTIFICATIONS)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The database read happens off the main thread, so a single idle could check too early.
        waitFor { startedMain(splash) }

        assertEquals("houston", app.pickedLocation.value?.placeId)
        // Only the notification permission is granted and it is already held, so a null here shows
        // that no permission request was made at all.
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun onDdayTheSplashStaysAtLeast1200Ms() {
        // Storing today's date as the D-day date turns the D-day theme on from the application's
        // state.
        Prefs(app).ddayDate = today
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix(30.5, -97.7))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(app.currentTheme.dDay)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.logo_dday).visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.logo).visibility)
        // Located at once, but the main screen waits for the rest of the 1200 ms since onCreate
        shadowOf(Looper.getMainLooper()).idle()
        // The fix is already known, but the main screen is still held back by the minimum time.
        assertFalse(startedMain(splash))
        // Advancing the clock 1200 ms covers what is left of the minimum time since onCreate, so
        // the start happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        assertTrue(startedMain(splash))
    }

    @Test
    fun permissionResultsMoveTheStartOn() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        // Notifications are asked for first, before location.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])

        // An interrupted request (no permissions in the result) leaves the start waiting
        splash.onRequestPermissionsResult(PermissionsManager.NOTIFICATION_REQUEST_CODE, arrayOf(), intArrayOf())
        // Pausing and resuming runs the resume check again, and the notification request is made
        // once more because an empty result did not count as an answer.
        controller.pause().resume()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])

        // Notifications refused: the start goes on to the location permission
        splash.onRequestPermissionsResult(PermissionsManager.NOTIFICATION_REQUEST_CODE,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        controller.pause().resume()
        // A refusal still moves the start on to the next permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        assertFalse(startedMain(splash))

        // Location granted but no position known yet: the main screen opens anyway
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is granted on the shadow first, so the app's own permission check agrees
        // with the result passed in.
        splash.onRequestPermissionsResult(PermissionsManager.LOCATION_REQUEST_CODE,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller.pause().resume()
        // The idle lets the work posted after the result run, including the start of the main
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(startedMain(splash))
    }

    @Test
    fun locationTypeRulesForPickedAndDeviceLocations() {
        val houston = LocationHistory("houston", 29.76, -95.37, 5L, "Houston")
        // A device error is kept but chooses nothing
        app.setDeviceLocation(LocationOrError(null, LocationError.GPS_INACTIVE))
        // The error is stored on currentLocation, while the type and the picked location stay
        // unset.
        assertEquals(LocationError.GPS_INACTIVE, app.currentLocation.error)
        assertEquals(OptimusPrime.NONE, app.selectedLocationType.value)
        assertNull(app.pickedLocation.value)

        // The first picked place sets the type; device fixes then leave it alone
        app.setPickedLocation(houston)
        // The first pick stores PICKED_LOCATION in Prefs as well as in the live value.
        assertEquals(OptimusPrime.PICKED_LOCATION, Prefs(app).pickedLocation)
        app.setDeviceLocation(LocationOrError(fix(1.0, 2.0), LocationError.NO_ERROR))
        // A later device fix does not replace the picked place.
        assertEquals(houston, app.pickedLocation.value)

        // With the current location chosen, picks are ignored and each fix becomes the location
        app.setTypeLocation(OptimusPrime.CURRENT_LOCATION)
        app.setPickedLocation(LocationHistory("austin", 30.27, -97.74, 6L, "Austin"))
        // The new pick is dropped and the earlier place stays.
        assertEquals(houston, app.pickedLocation.value)
        app.setDeviceLocation(LocationOrError(fix(1.0, 2.0), LocationError.NO_ERROR))
        // The fix's longitude, 2.0, shows the device position replaced the place.
        assertEquals(2.0, app.pickedLocation.value!!.longitude, 1e-9)
        assertEquals(OptimusPrime.CURRENT_LOCATION, Prefs(app).pickedLocation)
    }

    @Test
    fun locationPermissionSwitchedOffRestartsTheAppOnResume() {
        // The permission was on at the last check and is off now
        Prefs(app).lastGeolocationPermission = true
        // The stored flag says the permission was on, yet it is not granted here, so MainActivity
        // sends the app back to the splash.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
        // The stored flag is updated to the current state, so the next start does not restart
        // again.
        assertFalse(Prefs(app).lastGeolocationPermission)

        // Switched back on: remembered, no restart
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        val again = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        // With the permission granted and the stored flag off, no activity is started.
        assertNull(shadowOf(again).nextStartedActivity)
        assertTrue(Prefs(app).lastGeolocationPermission)
    }

    @Test
    fun favouritesChangeUpdatesBatchAndTheWidgets() {
        // Cleared first so the wait below only matches a value written during this test.
        Batch.User.attributes.clear()
        fun widgetUpdates() = shadowOf(app).broadcastIntents.count { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        // An empty string is the initial favourites sync; waiting for it keeps that sync out of
        // the widget count taken next.
        waitFor { Batch.User.attributes["favorite_theaters"] == "" }
        val before = widgetUpdates()

        runBlocking { MyDatabase[app].favouriteDao().insertTheater(102) }
        waitFor { Batch.User.attributes["favorite_theaters"] == "102" }
        // One favourites change gives exactly one widget update broadcast.
        assertEquals(before + 1, widgetUpdates())
    }

    @Test
    fun showdatesOfPastDaysAreCleanedAtStart() = runBlocking {
        val showdates = MyDatabase[app].showdateDao()
        // One row from a past day and one from today for the same theater and movie.
        showdates.insert(listOf(Showdate(101, "m1", "2020-01-01"), Showdate(101, "m1", today)))
        cleanShowdates(app)
        // cleanShowdates drops the past day and keeps today's row.
        assertEquals(listOf(today), showdates.getShowdatesForMovie("m1"))
    }
}
