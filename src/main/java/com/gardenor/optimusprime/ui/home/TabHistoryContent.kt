/*
 * Fills the history tab's lazy list in a fixed order. First come a tickets header and the bookings
 * in a four-column grid. A connected user with reward orders then gets a rewards title, an orders
 * header, the orders and, when a further page exists, a "more" row. A footer closes the list.
 * State values are read at the moment the list content is built.
 */
package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.ui.common.views.gridItems
import com.gardenor.util.collection.IterUtil

class TabHistoryContent(
    val userConnected: Boolean?,
    val fragment: AccountFragment,
    val tickets: State<List<Booking>?>,
    val orders: State<List<RewardOrderItem>?>,
    val ordersAll: State<List<RewardOrderItem>?>,
    val pagerState: PagerState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item { TabHistoryTicketsItem(fragment, tickets) }
        // With no ticket list, only the tickets header is emitted and the grid is skipped.
        tickets.value?.let {
            scope.gridItems(
                data = it,
                columnCount = 4,
                modifier = Modifier.padding(top = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                itemContent = { booking -> TabHistoryGridItem(fragment, booking) }
            )
        }
        // A null userConnected counts as not connected, so the whole rewards section is left out.
        if (userConnected == true && !IterUtil.isEmpty(orders.value)) {
            scope.item { AccountTitle(R.string.account_rewards_title, R.drawable.ic_card_giftcard) }
            scope.item { TabHistoryOrdersHeader(fragment) }
            val items = orders.value.orEmpty()
            scope.items(items) { order -> TabHistoryOrderItem(fragment, order) }
            // Offer more orders only when there are more than one page and not all are shown yet
            if ((ordersAll.value?.size ?: 0) > fragment.viewModel.rewardOrdersPaginationSize
                && (orders.value?.size ?: -1) < (ordersAll.value?.size ?: 0)
            ) {
                // For example, with a page size of 10 and 25 orders in total, the row appears
                // while 10 or 20 are shown and is gone at 25. With 8 orders in total it never
                // appears.
                scope.item { TabHistoryOrdersMore(fragment) }
            }
        }
        // The footer is always last, whether or not the user is connected.
        scope.item { TabHistoryFooter(fragment, userConnected, pagerState) }
    }
}
