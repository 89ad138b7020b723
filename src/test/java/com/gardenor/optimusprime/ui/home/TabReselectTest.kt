/*
 * Launches the main activity under Robolectric, waits for the movies list, then stores 30 extra
 * movies and 30 extra theaters so each list is longer than the screen. For the movies tab and then
 * the theaters tab it taps the tab, scrolls the list down, taps the same tab again and expects the
 * scroll offset back at zero with the same fragment still shown. The list is found in the Compose
 * semantics tree under the current fragment's view, and each step is awaited with a polling loop.
 */
package com.gardenor.optimusprime.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.FragmentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Issue 4: tapping the bottom-bar tab already shown scrolls its list back to the top. */
class TabReselectTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<OptimusPrime>()

    /**
     * Checks cond first, then advances the main looper by 20 ms and sleeps 40 ms of real time so
     * background work can land. After 8 seconds of wall time it fails with an
     * IllegalStateException naming what.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(40)
        }
    }

    /**
     * Flattens the tree depth first, each node ahead of its children, so firstOrNull below returns
     * the outermost match.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    // The scrollable list on screen in the current tab (the movies pager holds one list a page)
    private fun list(): SemanticsNode? {
        // Needs a current fragment whose view is a ViewGroup with the Compose root as child 0; the
        // casts and !! throw otherwise.
        val view = FragmentUtils.currentFragment!!.requireView() as ViewGroup
        // Measures and lays out first so the semantics reflect the latest scroll and data before
        // they are read.
        val root = (view.getChildAt(0) as ViewRootForTest).run { measureAndLayoutForTest(); semanticsOwner.rootSemanticsNode }
        return all(root).firstOrNull { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null && it.config.getOrNull(SemanticsActions.ScrollBy) != null }
    }

    /**
     * The current vertical scroll position, 0 at the top; throws when no list is on screen.
     */
    private fun offset() = list()!!.config[SemanticsProperties.VerticalScrollAxisRange].value()

    @Test
    fun reselectingTheMoviesOrTheatersTabScrollsItsListToTheTop() {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        // setup() has already run create, start and resume, but the first feed loads
        // asynchronously.
        waitUntil("the now playing movies") { FragmentUtils.currentFragment is MoviesFragment && list() != null }
        // More rows than the screen holds, stored after the feeds (which drop only what they stored before)
        runBlocking(Dispatchers.IO) {
            (1..30).forEach { MyDatabase[app].movieDao().insert(Movie("x$it", null, null, "Extra $it", null, null, null, null, null, null, null, null, null, null, nowPlaying = true)) }
            (1..30).forEach { MyDatabase[app].theaterDao().insertOrUpdate(Theater(900 + it, null, "Extra $it", null, 30.0, -97.0, false)) }
        }
        for ((tab, fragment) in listOf(R.id.action_movies to MoviesFragment::class.java, R.id.action_theaters to TheatersFragment::class.java)) {
            // For the movies tab this first tap is itself a reselect, made while the list is still
            // at the top.
            main.findViewById<View>(tab).performClick()
            // A max scroll value above 0 means the rows overflow the viewport; a missing list
            // counts as 0 and keeps waiting.
            waitUntil("a list longer than the screen") { fragment.isInstance(FragmentUtils.currentFragment) && (list()?.config?.get(SemanticsProperties.VerticalScrollAxisRange)?.maxValue() ?: 0f) > 0f }
            // Scrolls 2000 px down through the list's own ScrollBy action, the same path an
            // accessibility service takes.
            list()!!.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 2000f)
            waitUntil("the list scrolled down") { offset() > 0f }

            // Second tap on the tab already shown: the reselect under test.
            main.findViewById<View>(tab).performClick()
            waitUntil("the list back at the top") { offset() == 0f }
            assertTrue(fragment.isInstance(FragmentUtils.currentFragment))
        }
    }
}
