/*
 * Compose pieces of the account screen: the loyalty card block, reward badges and pictures, and
 * the headers, items and footers of the tickets and history tabs. Most take the AccountFragment
 * and either read its viewModel for texts and click actions or hand off to the fragment's own
 * composables such as LogoutSection, MovieHistoryItem and RewardOrder. Colours come from
 * DSTheme.colors wrapped in Compose Color, and the titles share one style: 20 sp bold above 14 sp
 * body text.
 */
package com.gardenor.optimusprime.ui.home

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.account.cardholder.CardItem
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.ui.common.views.OutlinedButtonDefault
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.call

// Content of the loyalty card section: the card number and, when clickable, a button opening
// the card in the card holder.
@Composable
fun loyaltyCardContent(card: CardItem?, clickable: Boolean, fragment: AccountFragment) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(
            text = stringResource(R.string.loyalty_card),
            color = Color(DSTheme.colors.text),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Without a card, or with a card lacking a number, the no-card text shows instead.
        Text(
            text = card?.number ?: stringResource(R.string.no_loyalty_card),
            modifier = Modifier.padding(top = 4.dp),
            color = Color(DSTheme.colors.text),
            fontSize = 14.sp
        )
        // The button needs both the clickable flag and a card number, since the number is what
        // CardHolderActivity.newIntent receives.
        if (clickable && card?.number != null) {
            DefaultButton(
                modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                text = stringResource(R.string.view_card).uppercase(),
                onClick = { fragment.startActivity(CardHolderActivity.newIntent(fragment.requireContext(), card.number)) },
                bgColor = Color(DSTheme.colors.colorAccent)
            )
        }
    }
}

// Picture of the top reward inside the round badge of the progress sweep.
@Composable
fun badgedRewardContent(url: String) {
    // The star placeholder shows both while loading and when the image fails.
    ImageFromUrl(
        url = url,
        modifier = Modifier.fillMaxSize().padding(4.dp),
        placeHolder = R.drawable.ic_placeholder_stars,
        errorIcon = R.drawable.ic_placeholder_stars
    )
}

// Count of the reward's available entitlements; nothing when none is available.
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RewardItemBadge(hasAvailability: Boolean, available: Int) {
    // Only hasAvailability decides; with it true, a count of 0 still shows as "0".
    if (hasAvailability) {
        Badge(backgroundColor = Color(DSTheme.colors.colorAccent)) {
            Text(text = available.toString(), color = Color(DSTheme.colors.textButtons), fontSize = 10.sp)
        }
    }
}

// Reward picture, dimmed while the reward is not available.
@Composable
fun RewardItemContent(rewardItem: RewardItems, hasAvailability: Boolean, itemWidth: Dp) {
    // A square at 80% of the item width, so 100 dp gives 80 dp, with 10 dp rounded corners;
    // unavailable rewards draw at 40% opacity.
    ImageFromUrl(
        url = rewardItem.img,
        modifier = Modifier
            .size(itemWidth * 0.8f)
            .clip(RoundedCornerShape(10.dp))
            .alpha(if (hasAvailability) 1f else 0.4f),
        placeHolder = R.drawable.ic_placeholder_stars,
        errorIcon = R.drawable.ic_placeholder_stars
    )
}

// Title and description of the tickets tab; with no ticket, an invitation to buy one.
@Composable
fun TabTicketsHeader(fragment: AccountFragment, tickets: List<Booking>?) {
    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        Text(
            text = stringResource(R.string.my_tickets),
            color = Color(DSTheme.colors.text),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // lastTicketsDescription is a string resource id chosen by the viewModel.
        Text(
            text = stringResource(fragment.viewModel.lastTicketsDescription),
            modifier = Modifier.padding(top = 4.dp),
            color = Color(DSTheme.colors.text),
            fontSize = 14.sp
        )
        // A null list shows neither the message nor the button; only an empty list does.
        if (tickets?.isEmpty() == true) {
            Text(
                text = stringResource(R.string.no_ticket_to_render),
                modifier = Modifier.padding(top = 20.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )
            // The button reaches the viewModel's clickOnGetTicket through call from the livedata
            // utils.
            DefaultButton(
                modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                text = stringResource(R.string.get_tickets).uppercase(),
                onClick = { call(fragment.viewModel.clickOnGetTicket) },
                bgColor = Color(DSTheme.colors.colorAccent)
            )
        }
    }
}

// Link to every ticket, then the logout button.
@Composable
fun TabTicketsFooter(fragment: AccountFragment, userConnected: Boolean?, pagerState: PagerState) {
    Column(Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 32.dp)) {
        // Opens the full ticket list through the viewModel.
        OutlinedButtonDefault(
            Modifier.fillMaxWidth(),
            stringResource(R.string.all_my_tickets).uppercase(),
            { fragment.viewModel.onSeeAllMyTicketsClick() }
        )
        // The spacing arguments differ from TabHistoryFooter's call (40, 32 and 0 dp).
        fragment.LogoutSection(userConnected, pagerState, 20.dp, 0.dp, 0.dp)
    }
}

// Title of the past tickets; a message when there is none.
@Composable
fun TabHistoryTicketsItem(fragment: AccountFragment, tickets: State<List<Booking>?>) {
    Column(Modifier.fillMaxWidth().padding(top = 20.dp)) {
        Text(
            text = stringResource(R.string.past_tickets),
            color = Color(DSTheme.colors.text),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // As in the tickets header, a null list shows nothing; only an empty one shows the
        // message.
        if (tickets.value?.isEmpty() == true) {
            Text(
                text = stringResource(R.string.no_past_ticket),
                modifier = Modifier.padding(top = 8.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )
        }
    }
}

@Composable
fun TabHistoryGridItem(fragment: AccountFragment, booking: Booking) {
    // All layout of a past booking lives in the fragment's MovieHistoryItem.
    fragment.MovieHistoryItem(booking)
}

/**
 * Section title with a 24 dp icon tinted in the light accent colour; the icon has no content
 * description, so screen readers skip it.
 */
@Composable
fun AccountTitle(@StringRes title: Int, @DrawableRes icon: Int) {
    Row(Modifier.padding(top = 30.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(DSTheme.colors.colorAccentLight)
        )
        Text(
            text = stringResource(title),
            modifier = Modifier.padding(start = 8.dp),
            color = Color(DSTheme.colors.text),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun TabHistoryOrdersHeader(fragment: AccountFragment) {
    // Reuses the order row with bold labels, so the header columns come from the same composable
    // as each order.
    fragment.RewardOrder(
        details = stringResource(R.string.order_details),
        date = stringResource(R.string.date),
        value = stringResource(R.string.order_value),
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun TabHistoryOrderItem(fragment: AccountFragment, order: RewardOrderItem) {
    // Missing fields become empty strings; the date is formatted by Utils.displayDateWithDash and
    // the amount printed as is.
    fragment.RewardOrder(
        details = order.description.orEmpty(),
        date = order.date?.let { Utils.displayDateWithDash(it) }.orEmpty(),
        value = order.paidAmount?.toString().orEmpty()
    )
}

// Shows the next page of reward orders.
@Composable
fun TabHistoryOrdersMore(fragment: AccountFragment) {
    Text(
        text = stringResource(R.string.show_more),
        modifier = Modifier
            .padding(vertical = 12.dp)
            .clickable { fragment.viewModel.showMoreRewardOrders() },
        color = Color(DSTheme.colors.colorAccentText),
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Only the logout section, with 40 dp and 32 dp spacing instead of the tickets footer's 20 dp and
 * 0 dp.
 */
@Composable
fun TabHistoryFooter(fragment: AccountFragment, userConnected: Boolean?, pagerState: PagerState) {
    fragment.LogoutSection(userConnected, pagerState, 40.dp, 32.dp, 0.dp)
}
