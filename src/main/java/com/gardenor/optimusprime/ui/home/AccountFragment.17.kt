package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.livedata.observeAsState
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.Utils

/**
 * PagerState is an experimental foundation API, so this opt-in is needed.
 */
@OptIn(ExperimentalFoundationApi::class)
class AccountFragment : Fragment() {

    companion object {

        /**
         * The deeplink travels in the fragment's arguments, because the system recreates fragments
         * through the no-arg constructor.
         */
        fun instance(deeplink: String): AccountFragment {
            val frag = AccountFragment()
            BundleManager().attachDeeplink(deeplink).into(frag)
            return frag
        }
    }

    @Composable
    fun TabHistory(userConnected: Boolean?, pagerState: PagerState) {
        // Until each LiveData emits, these values are null, and TabHistoryContent receives them as
        // null.
        val pastTickets by viewModel.pastTickets.observeAsState()
        val allCinemaTickets by viewModel.rewardOrdersList.observeAsState()
        val variantTickets by viewModel.rewardOrdersDisplayedList.observeAsState()

        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
                .background(Color(DSTheme.colors.colorSecondary)),
            content = this.TabHistoryContent(userConnected, this, pastTickets, variantTickets, allCinemaTickets, pagerState)
        )

    }

    @Composable
    fun MovieHistoryItem(booking: Booking) {

        Column(
            modifier = Modifier.padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            ImageFromUrl(
                url = booking.moviePoster, modifier = Modifier
                    .clip(RoundedCornerShape(3))
                    .aspectRatio(0.66f)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .background(Color(DSTheme.colors.bgEmptyMessageView))
                    .clickable {
                        // Tapping a poster only publishes this booking's reference to the view
                        // model's clickOnTicket; whatever observes that value decides what opens.
                        // Tapping the same poster twice sets the same value again.
                        viewModel.clickOnTicket.value = booking.bookingReference
                    },
                contentScale = ContentScale.FillHeight
            )

            Row(
                modifier = Modifier.padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Icon(
                    imageVector = Icons.Default.Event,
                    contentDescription = stringResource(R.string.date),
                    modifier = Modifier.width(14.dp),
                    tint = Color(DSTheme.colors.colorAccentText),
                )
                Text(
                    text = with(Utils) { booking.showtimeDate?.displayDateWithDash() } ?: "",
                    modifier = Modifier.padding(start = 2.dp),
                    color = Color(DSTheme.colors.text),
                    fontSize = 10.sp
                )
            }
        }
    }
}
