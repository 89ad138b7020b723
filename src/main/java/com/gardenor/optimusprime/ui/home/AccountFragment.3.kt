package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.ds.DSTheme

class AccountFragment : Fragment() {

    @Composable
    fun TabAccount(userConnected: Boolean?, pagerState: PagerState) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(Color(DSTheme.colors.bgColorSecondary)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null status counts as not connected, so only an explicit true shows the logged-in
            // content. The logged-out tab receives false or null.
            if (userConnected == true) {
                // This call sits in the composable body, so it runs again each time this branch
                // recomposes, not only once.
                cardHolderVM.fetchData()

                // With only the points section, the logged-in content fills the remaining height
                Column(if(viewModel.hasPointsSectionOnly){Modifier.weight(1f)} else {Modifier},
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    TabAccountLoggedIn(userConnected, pagerState)
                }
            } else {
                TabAccountLoggedOut(userConnected)
            }
        }
    }

}
