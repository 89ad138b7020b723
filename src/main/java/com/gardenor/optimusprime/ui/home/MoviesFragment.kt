/*
 * Hosts the movie pages in a Compose tab row above a horizontal pager. MoviesPagerAdapter supplies
 * the page content from the movie DAO's live queries. Each page's LazyListState is created in the
 * fragment, outside composition, and shared with the adapter. This keeps the scroll position
 * across recompositions and lets scrollUp scroll the list the user is looking at.
 */
package com.gardenor.optimusprime.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.padding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.MenuFragment
import com.gardenor.optimusprime.ui.common.views.getActionBarSize
import com.gardenor.optimusprime.ui.home.MoviesPagerAdapter.MoviesType
import com.gardenor.optimusprime.ui.movie.MovieActivity
import com.gardenor.optimusprime.utils.BundleManager
import kotlinx.coroutines.launch

/**
 * Movies tab: the stored now playing and coming soon movies (DataObserver refreshes them), one
 * page each. The page shown follows MainActivity.selectedTabInMovies, which MainActivity sets
 * from the deeplink and this fragment keeps up to date when the user changes page.
 */
class MoviesFragment : MenuFragment() {
    // Set at construction, before onCreate reads it, so a fragment the system re-creates keeps the toolbar menu
    init { showMenu = true }

    companion object {
        // This build has no ICE sub-tab: openOnIceTab comes with the "nowplaying" deeplink, whose
        // page MainActivity.selectedTabInMovies already selects.
        @Suppress("UNUSED_PARAMETER")
        fun instance(deeplink: String, openOnIceTab: Boolean): Fragment = MoviesFragment().apply {
            // The deeplink goes into the fragment's arguments through BundleManager. Nothing in
            // this class reads it back.
            BundleManager().attachDeeplink(deeplink).into(this)
        }
    }

    /**
     * One list state per MoviesType, created once per fragment instance. getValue in the adapter
     * and in scrollUp relies on every type having an entry.
     */
    private val listStates = MoviesType.values().associateWith { LazyListState() }
    /**
     * Lazy so the database is opened only once the fragment is attached. The first read comes from
     * the pager's page count or from a page.
     */
    private val adapter by lazy {
        val movieDao = MyDatabase[requireContext()].movieDao()
        // Passing false opens MovieActivity on its details tab, because MovieFragmentVM maps
        // openShowtimes false to tab 1.
        MoviesPagerAdapter(
            mapOf(
                MoviesType.NOW_PLAYING to movieDao.getLiveNowPlayingMovies(),
                MoviesType.COMING_SOON to movieDao.getLiveComingSoonMovies()
            ),
            listStates
        ) { movie -> startActivity(MovieActivity.newIntent(requireActivity(), movie.id, false)) }
    }

    /**
     * Null when the fragment is detached or hosted by another activity. Every use then falls back
     * to page 0 or skips the write.
     */
    private val mainActivity get() = activity as? MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // The initial page is read only when the state is first remembered. Later outside
                // changes to selectedTabInMovies do not move the pager.
                val pagerState = rememberPagerState(mainActivity?.selectedTabInMovies ?: 0) { adapter.count }
                val scope = rememberCoroutineScope()
                // Keyed on the current page, so the effect runs again after each page change, from
                // a swipe or a tab tap, and writes the index back.
                LaunchedEffect(pagerState.currentPage) { mainActivity?.selectedTabInMovies = pagerState.currentPage }
                Column(Modifier.padding(top = getActionBarSize())) {
                    TabRow(
                        selectedTabIndex = pagerState.currentPage,
                        backgroundColor = Color(DSTheme.colors.colorPrimary),
                        contentColor = Color(DSTheme.colors.textSelectedTab)
                    ) {
                        // Tabs come from the enum in declaration order, the same order the adapter
                        // uses for pages, so a tab index and a page index name the same type.
                        // scrollToPage jumps to the page without animating.
                        MoviesType.values().forEachIndexed { index, type ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = { scope.launch { pagerState.scrollToPage(index) } },
                                text = { Text(stringResource(type.title)) }
                            )
                        }
                    }
                    HorizontalPager(state = pagerState) { page -> adapter.Page(page) }
                }
            }
        }

    fun scrollUp() {
        // Maps the recorded page index to its type. For example, index 1 gives COMING_SOON.
        val type = MoviesType.values()[mainActivity?.selectedTabInMovies ?: 0]
        // AndroidUiDispatcher.Main carries the MonotonicFrameClock that animateScrollToItem needs.
        // The job is tied to the fragment's lifecycle.
        lifecycleScope.launch(AndroidUiDispatcher.Main) { listStates.getValue(type).animateScrollToItem(0) }
    }
}
