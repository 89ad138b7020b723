/*
 * Combines three live sources, all theaters, favourite ids and the picked location, into the list
 * built by TheaterListFilter. Only TheaterListItem entries are drawn, and other
 * TheaterListFilterItem kinds are dropped. Tapping the star starts a repository write on the IO
 * dispatcher. The icon changes only when a recomputed list marks that theater differently. The
 * list state lives in the fragment so that scrollToTop can act on it.
 */
package com.gardenor.optimusprime.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.MenuFragment
import com.gardenor.optimusprime.model.FavouriteTheater
import com.gardenor.optimusprime.ui.common.views.getActionBarSize
import com.gardenor.optimusprime.utils.InjectorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Theaters tab: favourites first, then the nearest theaters (TheaterListFilter). The star adds
 * or removes a favourite.
 */
class TheatersFragment : MenuFragment() {
    // Set at construction, before onCreate reads it, so a fragment the system re-creates keeps the toolbar menu
    init { showMenu = true }

    companion object {
        fun instance(): Fragment = TheatersFragment()
    }

    /**
     * Kept outside composition, so the scroll position survives recomposition and scrollToTop acts
     * on the list being shown.
     */
    private val listState = LazyListState()
    /**
     * Lazy because requireContext needs the fragment to be attached. The first read happens during
     * composition.
     */
    private val repository by lazy { InjectorUtils.provideRepository(requireContext().applicationContext) }
    /**
     * Casts the application to OptimusPrime to reach pickedLocation. The activity must be
     * attached.
     */
    private val app get() = requireActivity().application as OptimusPrime

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Both repository sources start as empty lists, so the column is empty until they
                // deliver values.
                val theaters by repository.liveTheaters.observeAsState(emptyList())
                val favouriteIds by repository.liveFavouriteTheaters.observeAsState(emptyList())
                // There is no initial value, so the location stays null until pickedLocation holds
                // one, and distances stay hidden until then.
                val location by app.pickedLocation.observeAsState()
                // The three inputs are the keys, so the filter runs again only when one of them
                // changes, not on every recomposition.
                val items = remember(theaters, favouriteIds, location) {
                    TheaterListFilter(theaters, location, favouriteIds).invoke(false)
                }
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .padding(top = getActionBarSize())
                        .fillMaxSize()
                        .background(Color(DSTheme.colors.background))
                ) {
                    // An entry with a null theater takes an empty item slot and draws no row.
                    items(items.filterIsInstance<TheaterListItem>()) { item ->
                        item.theater?.let { TheaterRow(it, location != null) }
                    }
                }
            }
        }

    fun scrollToTop() {
        // AndroidUiDispatcher.Main supplies the frame clock that animateScrollToItem needs. The
        // job is tied to the fragment's lifecycle, not the view's.
        lifecycleScope.launch(AndroidUiDispatcher.Main) { listState.animateScrollToItem(0) }
    }

    @Composable
    private fun TheaterRow(item: FavouriteTheater, showDistance: Boolean) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(vertical = 12.dp)) {
                Text(item.theater.name.orEmpty(), color = Color(DSTheme.colors.text), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The distance line appears only when a location is known, because the caller
                // passes location != null.
                if (showDistance) {
                    Text(
                        stringResource(R.string.theater_distance, item.distanceInMilesOrKilometer),
                        color = Color(DSTheme.colors.text),
                        fontSize = 12.sp
                    )
                }
            }
            // The tap flips the state the row was drawn with: a favourite is removed, and any
            // other theater is added.
            IconButton(onClick = { toggleFavourite(item) }) {
                Icon(
                    imageVector = if (item.favourite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = stringResource(R.string.favourite_theater),
                    tint = Color(DSTheme.colors.colorAccent)
                )
            }
        }
    }

    private fun toggleFavourite(item: FavouriteTheater) {
        // The application context is captured on the main thread, so the background block never
        // calls requireContext.
        val context = requireContext().applicationContext
        // Uses the view's lifecycle, so the write is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // Repository writes run off the main thread.
            withContext(Dispatchers.IO) {
                if (item.favourite) repository.removeFavorite(context, item.theater)
                else repository.addFavorite(context, item.theater)
            }
        }
    }
}
