/*
 * Shows the repository's events in a Compose list placed below the action bar, with a poster and
 * title in each row. Tapping a row hands the event to MainActivity to open. The repository is
 * resolved lazily from the application context the first time the composition reads it. The list
 * redraws whenever liveDataEvents emits.
 */
package com.gardenor.optimusprime.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.MenuFragment
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.ui.common.views.getActionBarSize
import com.gardenor.optimusprime.ui.event.EventFragment
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * Events tab: the stored events (DataObserver refreshes them); a tap opens the event in the main
 * container.
 */
class EventsFragment : MenuFragment() {
    // Set at construction, before onCreate reads it, so a fragment the system re-creates keeps the toolbar menu
    init { showMenu = true }

    companion object {
        /**
         * Takes no arguments, so the fragment carries no arguments bundle.
         */
        fun instance(): Fragment = EventsFragment()
    }

    /**
     * Lazy because requireContext throws before the fragment is attached. The first read happens
     * inside setContent, after attachment.
     */
    private val repository by lazy { InjectorUtils.provideRepository(requireContext().applicationContext) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Starts as an empty list, so the column has no rows until the LiveData delivers
                // its first value. Observation follows the composition's lifecycle owner.
                val events by repository.liveDataEvents.observeAsState(emptyList())
                // The top padding equals the action bar height, so the first row starts below the
                // toolbar.
                LazyColumn(
                    Modifier
                        .padding(top = getActionBarSize())
                        .fillMaxSize()
                        .background(Color(DSTheme.colors.background))
                ) {
                    // The safe cast yields null when the host activity is not a MainActivity, and
                    // a tap then does nothing.
                    items(events) { event ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // One tag per event, so another event is not resurfaced in its place.
                                    (activity as? MainActivity)?.openFragment("event_${event.id}", EventFragment.instance(event.id))
                                }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            ImageFromUrl(url = event.poster, modifier = Modifier.width(80.dp))
                            // A null title is drawn as empty text instead of failing.
                            Text(
                                text = event.title.orEmpty(),
                                modifier = Modifier.padding(start = 16.dp),
                                color = Color(DSTheme.colors.text),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
}
