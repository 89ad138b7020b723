/*
 * Tests the repository against its backend under Robolectric. Each test calls a fetch method, then
 * waits until the work has reached the database or a listener, toast or LiveData has fired. It
 * then reads the stored rows back through the repository's getters. The top-level helpers let the
 * blocking test thread wait while the shadowed main looper keeps draining, because the repository
 * posts toasts and listener calls to Main. The repository comes from InjectorUtils before each
 * test. The only static state the tests touch is ServiceBuilder.baseUrl, which one test swaps and
 * restores.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.model.AppConfig
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.AppConfigListener
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.CompatibilityListener
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.InjectorUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

// Runs a suspend call off the main thread while the main looper keeps turning (the repository
// switches to Main for toasts and listeners), then returns its result.
internal fun <T> repoCall(block: suspend () -> T): T {
    // The block runs on the IO dispatcher so this thread stays free to idle the main looper; a
    // block that switches to Main can only finish once this thread idles that looper.
    val d = CoroutineScope(Dispatchers.IO).async { block() }
    repoWait { d.isCompleted }
    // getCompleted is only reached after isCompleted is true, and it rethrows the block's
    // exception if the block failed, so a failing fetch fails the test here.
    @Suppress("OPT_IN_USAGE") return d.getCompleted()
}

/**
 * Polls the condition every 20 ms, idling the main looper between polls, and throws "timed out"
 * after 8000 ms. The last idle runs whatever the final step posted to Main before the caller
 * asserts.
 */
internal fun repoWait(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 8000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The empty forever-observer makes the LiveData active, so a source that only loads while observed
 * starts loading. The value is then polled until it is non-null. A LiveData that only ever holds
 * null ends in the timeout.
 */
internal fun <T> LiveData<T>.awaitValue(): T {
    val observer = androidx.lifecycle.Observer<T> {}
    observeForever(observer)
    repoWait { value != null }
    removeObserver(observer)
    return value!!
}

class RepositoryTheatersTest : AppTest() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repo: OptimusRepository

    @Before
    fun freshRepository() {
        repo = InjectorUtils.provideRepository(context)
    }
    private val db get() = repo.database

    /**
     * The first fetch has no location and stores all four feed theaters. Near Austin, 104 is
     * fetched by id because it is a favourite, 999 is dropped as absent from the feed, and 998
     * survives only because it is a favourite. Removing 103's favourite leaves it in place,
     * because it is near.
     */
    @Test
    fun fetchTheatersStoresTheFeedAndDropsGoneTheatersUnlessFavourite() {
        repoCall { repo.fetchTheaters(context) }
        assertEquals(listOf(101, 102, 103, 104), repoCall { repo.getTheaters() }.map { it.id }.sorted())

        // 104 is far from Austin but favourite: asked for by id; 999 is gone, 998 gone but favourite
        repoCall {
            db.theaterDao().insertOrUpdate(Theater(999, "BO-X", "Closed", null, 0.0, 0.0, false))
            db.theaterDao().insertOrUpdate(Theater(998, "BO-Y", "Fav", null, 0.0, 0.0, false))
            repo.addFavorite(context, Theater(998, "BO-Y", "Fav", null, 0.0, 0.0, false))
            repo.addFavorite(context, Theater(104, null, null, null, null, null, null))
            repo.removeFavorite(context, Theater(103, null, null, null, null, null, null))
            repo.fetchTheaters(context, 30.2650, -97.7467)
        }
        assertEquals(listOf(101, 102, 103, 104, 998), repoCall { repo.getTheaters() }.map { it.id }.sorted())
        assertEquals(listOf(104, 998), repoCall { repo.getFavouriteIds() }.sorted())

        // Far from every theater and no favourite: only the favourite 998 stays
        repoCall {
            repo.removeFavorite(context, Theater(104, null, null, null, null, null, null))
            repo.fetchTheaters(context, 40.0, -75.0)
        }
        assertEquals(listOf(998), repoCall { repo.getTheaters() }.map { it.id })
    }

    @Test
    fun singleTheaterStoresItsMoviesAndShowtimesAndAnUnknownOneReportsTheError() {
        var finished = 0
        // fetchSingleTheater reports completion only through the listener, so the counter is
        // awaited rather than the call. The same counter tells the failing second fetch apart from
        // the first one.
        repo.fetchSingleTheater(context, 102, object : BasicListener { override fun onFinish() { finished++ } })
        repoWait { finished == 1 }
        val showtimes = repoCall { repo.getShowtimesForTheaterId(102) }
        assertEquals(setOf("m1", "m2", "m3"), showtimes.map { it.movieId }.toSet())
        // the missing movie is fetched in its own coroutine, which the listener doesn't wait for
        repoWait { repoCall { repo.getMovieById("m3") } != null }
        // The attribute list is awaited through awaitValue because it is a LiveData that fills in
        // only while observed.
        assertTrue(repo.getAttributesInfosForTheater(102).awaitValue().map { it.id }.contains("imax"))
        // A showtime links to its attributes through groupingId; m1's group at 102 holds imax
        // alone.
        val grouping = showtimes.first { it.movieId == "m1" }.groupingId
        assertEquals(listOf("imax"), repoCall { repo.getAttributesForGroupingId(grouping) }.map { it.id })

        // The backend does not know 999. The listener still fires once, and the 404 reaches the
        // user as a toast.
        repo.fetchSingleTheater(context, 999, object : BasicListener { override fun onFinish() { finished++ } })
        repoWait { finished == 2 }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"))
    }

    @Test
    fun theaterShowtimesByDateRangeAndByDate() {
        val today = LocalDate.now()
        repo.fetchSingleTheaterWithDateRange(context, 101, today.plusDays(5).toString(), today.plusDays(6).toString(), true)
        // Rows appearing is not enough; loadingShowtimes must also return to false before the
        // stored showtimes are read.
        repoWait { repoCall { repo.getShowtimesForTheaterId(101) }.isNotEmpty() && repo.loadingShowtimes.value == false }
        // days 5-6 at 101 only show m4 (coming soon), fetched too
        assertEquals(setOf("m4"), repoCall { repo.getShowtimesForTheaterId(101) }.map { it.movieId }.toSet())
        assertNotNull(repoCall { repo.getMovieById("m4") })

        // The specific-date fetch stores rows per day. For day 3 at 104 these are m2 and m3, and
        // m3's show dates then include that day.
        val day = today.plusDays(3).toString()
        repo.fetchSingleTheaterWithSpecificDate(context, 104, day, true)
        repoWait { repoCall { repo.getDirectShowtimesForTheaterAndDay(104, day) }.isNotEmpty() && repo.loadingShowtimes.value == false }
        assertEquals(setOf("m2", "m3"), repoCall { repo.getDirectShowtimesForTheaterAndDay(104, day) }.map { it.movieId }.toSet())
        assertTrue(repoCall { repo.getShowdatesForMovie("m3") }.contains(day))

        // dates in the wrong order: the API's error is shown and loading ends
        ShadowToast.reset()
        repo.fetchSingleTheaterWithDateRange(context, 101, today.plusDays(3).toString(), today.toString(), false)
        repoWait { ShadowToast.getLatestToast() != null }
        // loadingShowtimes must go back to false on the error path too, not only after success.
        repoWait { repo.loadingShowtimes.value == false }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("400"))
    }

    @Test
    fun moviesNowPlayingComingSoonAndSingleMovieReads() {
        repoCall { repo.fetchNowPlayingMovies(context) }
        assertEquals(listOf("m1", "m2", "m3"), repoCall { repo.getNowPlayingMovies() }.map { it.id }.sorted())
        repoCall { repo.fetchComingSoonMovies(context) }
        assertEquals(listOf("m4", "m5"), repoCall { repo.getComingSoonMovies() }.map { it.id }.sorted())
        // Near Houston only m2 and m3 play: m1 is no longer now playing
        repoCall { repo.fetchNowPlayingMovies(context, 29.7390, -95.4630) }
        assertEquals(listOf("m2", "m3"), repoCall { repo.getNowPlayingMovies() }.map { it.id }.sorted())

        var finished = false
        repo.fetchSingleMovie(context, "m1", object : BasicListener { override fun onFinish() { finished = true } })
        repoWait { finished }
        // containsAll lets other theaters appear for m1 tomorrow, as long as 101 and 102 are among
        // them.
        val shows = repo.getShowtimesForMovieAndDay("m1", LocalDate.now().plusDays(1).toString()).awaitValue()
        assertTrue(shows.map { it.theaterId }.containsAll(listOf(101, 102)))

        val day = LocalDate.now().plusDays(6).toString()
        repo.fetchSingleMovieWithSpecificDate(context, "m3", day)
        // The LiveData is fetched and awaited again on each poll. An empty list is already
        // non-null, so a single await could return before the day's rows arrive.
        repoWait { repo.getShowtimesForMovieAndDay("m3", day).awaitValue().isNotEmpty() }
        assertEquals(listOf(104), repo.getShowtimesForMovieAndDay("m3", day).awaitValue().map { it.theaterId })
    }

    @Test
    fun movieByInternalAndBoxofficeIdAnswersItsIdOrFails() {
        val ids = mutableListOf<String>()
        var failed = 0
        // One listener serves all three lookups: ongetId collects the resolved movie ids and
        // onFailed counts failures.
        val listener = object : IdListener {
            override fun ongetId(id: String) { ids += id }
            override fun onFailed() { failed++ }
        }
        // Both lookups run at once, so the ids can arrive in either order and are compared as a
        // set.
        repo.fetchSingleInternalMovie(context, "INT-502", listener)
        repo.fetchSingleBoxofficeMovie(context, "BO-1003", listener)
        repoWait { ids.size == 2 }
        assertEquals(setOf("m2", "m3"), ids.toSet())
        assertNotNull(repoCall { repo.getMovieById("m2") })

        // An unknown box-office id ends in onFailed and adds nothing to ids.
        repo.fetchSingleBoxofficeMovie(context, "BO-0000", listener)
        repoWait { failed == 1 }
    }

    @Test
    fun eventsListSingleEventAndShowtimesPerAssociatedMovie() {
        repoCall { repo.fetchEvents(context) }
        assertEquals(listOf("e1", "e2", "e3", "e5"), repoCall { repo.getEvents() }.map { it.id }.sorted())
        assertEquals(listOf("e1"), repoCall { repo.getEventsByFilter("t-fest") }.map { it.id })
        assertEquals(2, repo.liveDataEventsFilters.awaitValue().size)

        var id: String? = null
        repo.fetchSingleEvent(context, "e1", object : IdListener {
            override fun ongetId(id0: String) { id = id0 }
            override fun onFailed() {}
        })
        repoWait { id != null }
        assertEquals("e1", id)
        val associated = repoCall { repo.getMoviesAssociatedToEvent("e1") }
        assertEquals(setOf("BO-1001", "BO-1003"), associated.map { it.boxofficeId }.toSet())
        assertEquals(listOf(101, 102), repoCall { repo.getTheaterIdsForEventId("e1") }.sorted())

        // Fetching e1's showtimes for the BO-1003 movie stores event showtimes that are all for m3
        // at 102. That is why the association resolves BO-1003 to m3.
        repoCall { repo.fetchAssociatedMovieShowtimes(context, "e1", associated.first { it.boxofficeId == "BO-1003" }) }
        val shows = repoCall { repo.getShowtimesForEvent("e1") }
        assertTrue(shows.isNotEmpty())
        assertTrue(shows.all { it.movieId == "m3" && it.theaterId == 102 })
        assertEquals("m3", repoCall { repo.getAssociatedMovieId("e1", "BO-1003") })

        var failed = false
        // e9 is unknown to the backend, so only onFailed is called.
        repo.fetchSingleEvent(context, "e9", object : IdListener {
            override fun ongetId(id0: String) {}
            override fun onFailed() { failed = true }
        })
        repoWait { failed }
    }

    @Test
    fun emergenciesNearALocation() {
        // fetchEmergencies returns before storing anything, so the emergencies LiveData is polled
        // until it is non-empty.
        repo.fetchEmergencies(context, 29.7390, -95.4630)
        repoWait { repo.getEmergencies().awaitValue().isNotEmpty() }
        // em1 is in Round Rock, far from Houston; em3 has no place
        assertEquals(setOf("em2", "em3"), repo.getEmergencies().awaitValue().map { it.id }.toSet())
    }

    @Test
    fun appConfigAndVersionCompatibility() {
        var config: AppConfig? = null
        repo.getAppConfig(object : AppConfigListener {
            override fun onSuccess(appConfig: AppConfig?) { config = appConfig }
            override fun onError() {}
        })
        // Both calls answer only through listeners, and each wait ends when a listener writes its
        // variable. onCompatibilityVerificationFailed sets false, so a failure ends the wait and
        // then fails the assertion.
        repoWait { config != null }
        assertEquals(false, config!!.isUpdateRequired)

        var compatible: Boolean? = null
        repo.checkCompatibility(context, object : CompatibilityListener {
            override fun onCompatibilityVerificationComplete(isCompatible: Boolean) { compatible = isCompatible }
            override fun onCompatibilityVerificationFailed() { compatible = false }
        })
        repoWait { compatible != null }
        assertTrue(compatible!!)
    }

    @Test
    fun anUnreachableBackendIsReportedAndKeepsTheStoredTheaters() {
        repoCall { repo.fetchTheaters(context) }
        val url = ServiceBuilder.baseUrl
        try {
            // The cached singletons are dropped so the repository built next uses the new base
            // URL, which points at a local port where no backend answers.
            dropSingletons()
            ServiceBuilder.baseUrl = "http://127.0.0.1:1/"
            repo = InjectorUtils.provideRepository(context)
            repoCall { repo.fetchTheaters(context, 40.0, -75.0) }
        } finally {
            // Restored in finally so later tests reach the backend again, even if the fetch
            // throws.
            ServiceBuilder.baseUrl = url
        }
        // The fetch at a location far from every theater would normally drop all four stored
        // theaters. Because the fetch failed, a toast shows and the four rows stay.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        assertEquals(4, repoCall { repo.getTheaters() }.size)
    }

    @Test
    fun choosenLocationIsAddedOnceAndItsTimestampRefreshed() {
        // Both inserts use place id p1; the second carries timestamp 20. The row is updated rather
        // than duplicated, so the live list holds one entry.
        repo.addChoosenLocation(LocationHistory("p1", 30.0, -97.0, 10L, "Austin"))
        // The write happens asynchronously, so the row is polled for through the DAO.
        repoWait { repoCall { db.locationHistoryDao().getByPlaceId("p1") } != null }
        repo.addChoosenLocation(LocationHistory("p1", 30.0, -97.0, 20L, "Austin"))
        repoWait { repoCall { db.locationHistoryDao().getByPlaceId("p1") }!!.timestamp > 10L }
        assertEquals(1, db.locationHistoryDao().getLiveLocations().awaitValue().size)
    }
}
