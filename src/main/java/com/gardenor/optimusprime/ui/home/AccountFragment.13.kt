package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.views.gridItems

class AccountFragment : Fragment() {
    // Tickets tab: header, the user's bookings in a two-column grid, then a footer.
    @Composable
    fun TabTickets(userConnected: Boolean?, pagerState: PagerState) {
        // Without an initial value, observeAsState yields null before the first emission and
        // recomposes the tab on every later change.
        val tickets by viewModel.lastTickets.observeAsState()
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
                .background(color = Color(DSTheme.colors.colorSecondary))
        ) {
            item {
                // The header gets tickets even while they are still null.
                TabTicketsHeader(this@AccountFragment, tickets)
            }

            // Until the LiveData emits, tickets is null and the grid is left out entirely, so only
            // the header and footer show. An empty list emits no grid items either.
            tickets?.let {
                gridItems(
                    data = it,
                    nColumns = 2,
                    modifier = Modifier.padding(top = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    itemContent = tabTicketsGridItem(this@AccountFragment),
                )
            }

            item {
                TabTicketsFooter(this@AccountFragment, userConnected, pagerState)
            }
        }
    }
}
