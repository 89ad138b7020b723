/*
 * Runs MainActivity under Robolectric to check the bottom bar and its tabs, deeplinks, the ticket
 * badge, the emergencies banner, silent login with its reconnect sheet, carrying over tickets and
 * a login left in the CCG_Prefs preferences, the location picker result, dark mode and the
 * required in-app update. The helpers at the top of the file launch the activity and idle the main
 * looper, poll a condition with waitFor, and drain started intents with started(); result calls
 * the activity's protected onActivityResult through reflection. MainActivityUpdateTest points
 * ServiceBuilder at a backend started from an edited data file before its test runs.
 * DeviceKeyStore registers an in-memory key store under the name AndroidKeyStore so that the
 * stored device key can be read.
 */
package com.gardenor.optimusprime.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.ServiceBuilder
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.movie.MovieActivity
import com.gardenor.optimusprime.ui.movie.PickLocationActivity
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.FragmentUtils
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import android.util.Base64
import com.google.gson.Gson
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so each use reads the application of the test that is running.
 */
private val app get() = ApplicationProvider.getApplicationContext<OptimusPrime>()

/**
 * setup runs create, start, resume and visible; the idle afterwards lets the work posted during
 * startup run.
 */
private fun launch(intent: Intent = MainActivity.newIntent(app)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }

/**
 * Up to 100 rounds of 20 ms looper time and 50 ms real sleep, stopping as soon as the condition
 * holds; the last check turns a timeout into a failed assertion.
 */
private fun waitFor(cond: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (cond()) return
        Thread.sleep(50)
    }
    assertTrue("condition not met in time", cond())
}

// The activities started since the last call (latest first)
private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

private fun MainActivity.bar() = findViewById<BottomNavigationView>(R.id.bottom_navigation)

/**
 * onActivityResult is protected, so it is looked up and called through reflection with the given
 * codes and data.
 */
private fun MainActivity.result(requestCode: Int, resultCode: Int, data: Intent?) =
    MainActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        .apply { isAccessible = true }.invoke(this, requestCode, resultCode, data)

class MainActivityTest : AppTest() {

    private fun deeplink(link: String): MainActivity = launch(MainActivity.newIntent(app, link)).get()

    @Test
    fun bottomBarSwitchesTabsWithTitlesAndOneFragmentPerTag() {
        val main = launch().get()
        // The fragment shown at launch, kept to check that reselecting Movies later returns the
        // same instance.
        val movies = FragmentUtils.currentFragment
        fun title() = main.supportActionBar!!.title.toString()

        main.bar().selectedItemId = R.id.action_theaters
        assertTrue(FragmentUtils.currentFragment is TheatersFragment)
        assertEquals(main.getString(R.string.action_theaters), title())
        main.bar().selectedItemId = R.id.action_events
        assertTrue(FragmentUtils.currentFragment is EventsFragment)
        assertEquals("Events", title())
        main.bar().selectedItemId = R.id.action_account
        assertTrue(FragmentUtils.currentFragment is AccountFragment)
        assertEquals(accountPageTitle(main), title())
        main.bar().selectedItemId = R.id.action_movies
        // Selecting the item that is already selected is a reselect: no new fragment is made.
        main.bar().selectedItemId = R.id.action_movies // reselect: scrolls up, same fragment
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(FragmentUtils.currentFragment === movies && movies!!.isVisible)
        assertEquals(main.getString(R.string.action_movies), title())
        // One fragment per tab, in the order they were first shown, each under its tag.
        assertEquals(listOf("movies", "theaters", "events", "account"), main.supportFragmentManager.fragments.map { it.tag })
        assertNull(main.bar().menu.findItem(R.id.action_custom_tab))
    }

    @Test
    fun deeplinksOpenTheirTab() {
        deeplink("theater").let { assertEquals(R.id.action_theaters, it.bar().selectedItemId) }
        assertTrue(FragmentUtils.currentFragment is TheatersFragment)
        deeplink("events").let { assertEquals(R.id.action_events, it.bar().selectedItemId) }
        assertTrue(FragmentUtils.currentFragment is EventsFragment)
        deeplink("app/movielist/comingsoon").let {
            assertEquals(R.id.action_movies, it.bar().selectedItemId)
            // The Movies page opens on the pager tab whose index is the ordinal of the movie type.
            assertEquals(MoviesPagerAdapter.MoviesType.COMING_SOON.ordinal, it.selectedTabInMovies)
        }
        // The ICE now-playing intent opens Now Playing (this build's Movies tab has no ICE page)
        launch(MainActivity.newIntentForIceNowPlayingMovies(app)).get().let {
            assertEquals(R.id.action_movies, it.bar().selectedItemId)
            assertEquals(MoviesPagerAdapter.MoviesType.NOW_PLAYING.ordinal, it.selectedTabInMovies)
        }
        // An unknown link opens Movies
        deeplink("unknown").let { assertEquals(R.id.action_movies, it.bar().selectedItemId) }
        assertTrue(FragmentUtils.currentFragment is MoviesFragment)
        // None of these links starts another screen.
        assertTrue(started().isEmpty())
    }

    @Test
    fun accountDeeplinksOpenAccountFeatures() {
        deeplink("cards")
        assertTrue(FragmentUtils.currentFragment is AccountFragment)
        // The cards link starts exactly one screen, the card holder.
        assertEquals(listOf(CardHolderActivity::class.java.name), started().map { it.component?.className })
        deeplink("myaccount/ticket/AB12")
        assertEquals(R.id.action_account, (FragmentUtils.currentFragment!!.activity as MainActivity).bar().selectedItemId)
        val ticket = started().single()
        assertEquals(TicketStubActivity::class.java.name, ticket.component?.className)
        // Some extra of the ticket intent holds the reference taken from the link, whatever its
        // key.
        assertTrue(ticket.extras!!.keySet().any { ticket.extras!!.get(it) == "AB12" })
        // Logged out, "shop" and "login" only show the account tab
        deeplink("shop"); deeplink("login")
        assertTrue(FragmentUtils.currentFragment is AccountFragment)
        // Logged out, neither link starts a screen.
        assertTrue(started().isEmpty())
    }

    @Test
    fun movieDeeplinksOpenTheMovieButNotFromRecents() {
        deeplink("app/movie/m2")
        deeplink("app/movie?internalCode=m3")
        deeplink("app/movie/nowplaying")
        // Each started screen must be MovieActivity; only the two links with a code start one, and
        // the nowplaying link does not.
        assertEquals(setOf("m2", "m3"), started().map {
            assertEquals(MovieActivity::class.java.name, it.component?.className)
            it.getStringExtra("internalCode")
        }.toSet())
        assertTrue(FragmentUtils.currentFragment is MoviesFragment)

        // Relaunched from Recents with the same intent: the link is not followed again
        val fromRecents = MainActivity.newIntent(app, "app/movie/m2").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        // An intent flagged as launched from history stays on Movies and starts nothing.
        assertEquals(R.id.action_movies, launch(fromRecents).get().bar().selectedItemId)
        assertTrue(started().isEmpty())
    }

    // Only the reference and the showtime, written in Utils.roomDateFormat, vary between bookings.
    private fun booking(reference: String, date: Date) = Booking(reference, "", "", "", "", 101, "", "", "", "", "",
        Utils.roomDateFormat.format(date), "$", 0, 0, "")

    @Test
    fun accountBadgeCountsUpcomingTickets() {
        val now = System.currentTimeMillis()
        runBlocking {
            // One booking a day in the past and two in the next two days.
            MyDatabase[app].bookingDao().insert(listOf(booking("past", Date(now - 86_400_000)),
                booking("soon", Date(now + 86_400_000)), booking("later", Date(now + 2 * 86_400_000))))
        }
        val main = launch().get()
        // The badge counts only the two future bookings.
        waitFor { main.bar().getBadge(R.id.action_account)?.number == 2 }
    }

    private fun locateAt(location: Location?) {
        // Permission is granted first so the location request can go ahead; with null no position
        // is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        location?.let { shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(it) }
        // The request is made through a bare activity that is built but never started.
        OptimusLocationManager.requestLocation(Robolectric.buildActivity(Activity::class.java).get())
    }

    @Test
    fun emergenciesBannerFetchedByLocationWithPreviousNextAndClose() {
        // No position known: every visible emergency
        locateAt(null)
        val main = launch().get()
        val pager = main.findViewById<ViewPager>(R.id.emergencies)
        fun MainActivity.arrows() = listOf(R.id.previous, R.id.next).map { findViewById<View>(it).visibility }
        // Two of the three stored are visible: the arrows follow those two pages, from the first one shown
        waitFor { pager.adapter?.count == 2 }
        assertEquals(View.VISIBLE, pager.visibility)
        // On the first page the previous arrow is hidden and the next arrow shows.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), main.arrows())
        main.findViewById<View>(R.id.next).performClick()
        main.findViewById<View>(R.id.next).performClick()
        // Two clicks on next stop at index 1, the last page.
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), main.arrows())
        main.findViewById<View>(R.id.previous).performClick()
        // Two clicks on previous stop at index 0.
        main.findViewById<View>(R.id.previous).performClick()
        assertEquals(0, pager.currentItem)
        main.findViewById<View>(R.id.close).performClick()
        // Closing hides the pager and its indicator.
        assertEquals(View.GONE, pager.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.pager_indicator).visibility)

        // Near Round Rock: only the notice of that place
        locateAt(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.51; longitude = -97.68; time = 1L })
        val nearMain = launch().get()
        waitFor { nearMain.findViewById<ViewPager>(R.id.emergencies).adapter?.count == 1 }
        // With a single page both arrows are hidden.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), nearMain.arrows())
    }

    private fun storeLogin(email: String, password: String) = UserManager(app).apply {
        // connectUserAtReopen makes the next launch log in with the stored identifier and
        // password.
        identifier = email; this.password = password; connectUserAtReopen = true
    }

    @Test
    fun silentLoginAtLaunch() {
        storeLogin("alex.rivera@example.com", "Popcorn#2024")
        val main = launch().get()
        // loadingUserAccount goes back to false once the silent login has ended, successfully or
        // not.
        waitFor { main.loadingUserAccount.value == false }
        assertTrue(UserManager(app).isConnected)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun reconnectSheetAfterFailedSilentLogin() {
        // A wrong stored password is only a failed attempt: no sheet
        storeLogin("jordan.lee@example.com", "wrong")
        launch().get().let { main -> waitFor { main.loadingUserAccount.value == false } }
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(UserManager(app).isConnected)

        // A password that must change disconnects the user and offers to log in again
        storeLogin("casey.morgan@example.com", "Reset-Me-1")
        launch().get()
        waitFor { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val later = ShadowDialog.getLatestDialog()
        // The later button closes the sheet and leaves the member logged out.
        later.findViewById<View>(R.id.dialog_disconnect_user_later).performClick()
        assertFalse(later.isShowing)
        assertFalse(UserManager(app).isConnected)

        // The login is stored again before the next launch so that the same sheet comes back.
        storeLogin("casey.morgan@example.com", "Reset-Me-1")
        val main = launch().get()
        // Waits for a new sheet that is showing, not the one closed before.
        waitFor { ShadowDialog.getLatestDialog() !== later && ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_disconnect_user_go_to_login).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(FragmentUtils.currentFragment is AccountFragment)
        // Going to login closes the sheet and opens the Account tab.
        assertEquals(R.id.action_account, main.bar().selectedItemId)
    }

    @Test
    fun ticketsFromTheOldAppAreMigratedOnce() {
        val inTwoDays = Utils.roomDateFormat.format(Date(System.currentTimeMillis() + 2 * 86_400_000))
        val old = app.getSharedPreferences("CCG_Prefs", 0)
        // Two stored orders, the second one without a film, plus a third order in the list of
        // unsynced orders.
        old.edit().putString("order", """{"orders":[{"bookedFilm":{"title":"Old movie","imageUrl":"//img/p.jpg","rating":"PG"},
            "codeUsedInBarcode":"OLD1","cinemaName":"Round Rock","actualSessionDate":"$inTwoDays","grandTotal":12.5,"bookingFee":1.5,
            "tickets":[{"displayName":"Adult","quantity":2,"price":550}],"donationValue":2},{"noFilm":true}]}""")
            .putString("failed_synch_order", """{"users":[{"orders":[{"bookedFilm":{"title":"Unsynced"},"codeUsedInBarcode":"OLD2",
            "tickets":[],"donationValue":0}]}]}""").commit()

        val main = launch().get()
        val dao = MyDatabase[app].bookingDao()
        waitFor { runBlocking { dao.getTickets().size } == 2 }
        val booking = runBlocking { dao.getTicketByReference("OLD1")!! }
        // The protocol-relative image path gets http: in front, and amounts written in units are
        // stored in hundredths: 12.5 gives 1250.
        assertEquals(listOf("Old movie", "http://img/p.jpg", "PG", 1250, 150), listOf(booking.movieTitle, booking.moviePoster,
            booking.movieCertification, booking.grandTotal, booking.donation))
        val lines = runBlocking { MyDatabase[app].receiptLineDao().getLinesByBookingReference("OLD1") }
        // The ticket line keeps its price of 550 without multiplying by its quantity of 2; the
        // donation of 2 becomes a line of 200.
        assertEquals(listOf("Adult" to 550, "Donation" to 200), lines.map { it.concession to it.price })
        assertTrue(Prefs(app).hasMigratedTicketsFromBumble)
        // The ticket without a date counts as no upcoming ticket
        waitFor { main.bar().getBadge(R.id.action_account)?.number == 1 }
        // and opens with no time or date
        val undated = Robolectric.buildActivity(TicketStubActivity::class.java, TicketStubActivity.newIntent(app, "OLD2", false)).setup().get()
        // The undated ticket still opens and shows its title.
        waitFor { undated.findViewById<TextView>(R.id.title)?.text.toString() == "Unsynced" }

        // A second start does not migrate again
        old.edit().putString("order", """{"orders":[{"bookedFilm":{"title":"New"},"codeUsedInBarcode":"OLD3","tickets":[],"donationValue":0}]}""").commit()
        launch()
        Thread.sleep(300)
        // After the 300 ms wait the order written after the first migration has not been added.
        assertNull(runBlocking { dao.getTicketByReference("OLD3") })
    }

    @Test
    fun loginFromTheOldAppIsTakenOverWithItsDeviceKey() {
        // The AES key is stored under the alias CCG_Key, where the key store lookup finds it.
        val key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        DeviceKeyStore.keys["CCG_Key"] = key
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        // Gson writes the encrypted bytes as a JSON array of numbers, which goes unquoted into the
        // credentials JSON.
        val encrypted = Gson().toJson(cipher.doFinal("Popcorn#2024".toByteArray()))
        app.getSharedPreferences("CCG_Prefs", 0).edit()
            .putString("credentials", """{"email":"alex.rivera@example.com","encryptedPassword":$encrypted}""")
            .putString("encryption", Base64.encodeToString(cipher.iv, Base64.DEFAULT)).commit()
        // Inserted at position 1 so that a lookup of the AndroidKeyStore type finds this provider
        // first.
        Security.insertProviderAt(DeviceKeyStore.Provider(), 1)
        try {
            val main = launch().get()
            waitFor { main.loadingUserAccount.value == false }
            assertEquals("alex.rivera@example.com", UserManager(app).identifier)
            assertTrue(UserManager(app).isConnected)
        } finally {
            // Removed by its name so the provider is gone for the tests that follow.
            Security.removeProvider("AndroidKeyStore")
        }
    }

    @Test
    fun locationPickerResultSetsTheLocationType() {
        val main = launch().get()
        // Picking the string of the current location sets the type to CURRENT_LOCATION.
        main.result(PickLocationActivity.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("pickedLocation", main.getString(R.string.current_location)))
        assertEquals(OptimusPrime.CURRENT_LOCATION, app.selectedLocationType.value)
        // Any other picked name stores PICKED_LOCATION in the preferences.
        main.result(PickLocationActivity.REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra("pickedLocation", "pickedLocation"))
        assertEquals(OptimusPrime.PICKED_LOCATION, Prefs(app).pickedLocation)
        // A cancelled picker changes nothing
        main.result(PickLocationActivity.REQUEST_CODE, Activity.RESULT_CANCELED, Intent().putExtra("pickedLocation", main.getString(R.string.current_location)))
        // The cancelled result leaves the type as the previous call set it.
        assertEquals(OptimusPrime.PICKED_LOCATION, app.selectedLocationType.value)
    }

    @Test
    fun darkModeChangeReopensTheAccountTab() {
        val controller = launch()
        controller.get().bar().selectedItemId = R.id.action_account
        val account = FragmentUtils.currentFragment as AccountFragment
        // Choosing the mode already set is refused
        account.viewModel.clickOnDarkMode(Prefs(app).darkMode, controller.get())
        // Asking for the mode already stored only shows the feature_disabled toast.
        assertEquals(app.getString(R.string.feature_disabled), ShadowToast.getTextOfLatestToast())

        account.viewModel.clickOnDarkMode(2, controller.get())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, Prefs(app).darkMode)
        val recreated = controller.get()
        assertTrue(FragmentUtils.currentFragment is AccountFragment)
        // After the change the controller holds the new activity, and the Account tab is shown in
        // it.
        assertTrue(FragmentUtils.currentFragment!!.activity === recreated)
    }
}

/** The in-app update, against a backend whose app config requires an immediate update. */
class MainActivityUpdateTest : AppTest() {
    companion object {
        @JvmStatic @BeforeClass
        fun pointAppAtBackendRequiringUpdate() {
            // The flags are changed by replacing their exact text, so the data file has to contain
            // that exact text for the update to be required.
            val data = File("stubs/backend/data.json").readText()
                .replace("\"isUpdateRequired\": false, \"updateMode\": 0", "\"isUpdateRequired\": true, \"updateMode\": 1")
            val file = File.createTempFile("data", ".json").apply { writeText(data); deleteOnExit() }
            // The edited copy is served by a new BackendServer on a local port that the app is
            // pointed at.
            ServiceBuilder.baseUrl = "http://127.0.0.1:${BackendServer(file).start()}/"
        }
    }


    @Test
    fun requiredUpdateStartsTheImmediateFlowAndRetriesOnFailure() {
        // Only create runs at first, so the update manager is replaced before start and resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).create()
        val main = controller.get()
        // Reports available version code 2 with the immediate update type.
        val updates = FakeAppUpdateManager(main).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        main.appUpdateManager = updates
        controller.start().resume().visible()
        waitFor { updates.isImmediateFlowVisible }
        assertEquals(AppUpdateType.IMMEDIATE, main.mAppConfig?.updateMode)

        updates.userRejectsUpdate()
        // A failed result for request code 258 makes the activity start the immediate flow again.
        main.result(258, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null)
        waitFor { updates.isImmediateFlowVisible }
    }
}

/** The device's key store (Robolectric has none), in memory: only what reading a key needs. */
class DeviceKeyStore : KeyStoreSpi() {
    /**
     * Registers this class as the KeyStore implementation for the AndroidKeyStore type.
     */
    class Provider : java.security.Provider("AndroidKeyStore", 1.0, "in-memory device key store") {
        init { put("KeyStore.AndroidKeyStore", DeviceKeyStore::class.java.name) }
    }
    /**
     * Shared by every instance and kept across tests in the same JVM; keys put here can be read
     * from any instance.
     */
    companion object { val keys = mutableMapOf<String, Key>() }
    /**
     * The password is ignored; an unknown alias gives null.
     */
    override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
    /**
     * Loading reads nothing, so KeyStore.load with a null stream succeeds.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(alias: String) = alias in keys
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = alias in keys
    override fun engineIsCertificateEntry(alias: String) = false
    /**
     * No certificates are kept: every certificate query gives null.
     */
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
    /**
     * Raw key bytes and certificate entries cannot be stored and throw.
     */
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
}
