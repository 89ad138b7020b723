package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.account.cardholder.CardItem
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.ui.common.views.OutlinedButtonDefault
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.util.collection.IterUtil

class AccountFragment : Fragment() {

    /**
     * Gift card block: a title, a description, an add button and a divider, then the cards held by
     * cardHolderVM.
     */
    @Composable
    fun CardsSection() {
        // giftCards is null until the LiveData first emits, and each later emission recomposes
        // this section.
        val giftCards by cardHolderVM.giftCards.observeAsState()
        // Background comes before padding in the chain, so the secondary colour also fills the
        // 16dp sides and the 32dp bottom gap.
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) lets the title take all the row width left over.
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.your_gift_cards),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(DSTheme.colors.text),
                    textAlign = TextAlign.Start,
                )
            }
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = stringResource(viewModel.giftCardsDescription),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
            )

            DefaultButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                title = stringResource(R.string.add_card).uppercase(),
                onClick = { addCard() },
                colorButton = Color(DSTheme.colors.colorAccent)
            )

            Divider(
                modifier = Modifier.padding(top = 20.dp),
                thickness = 1.dp,
                color = Color(DSTheme.colors.iconPicker),
            )
            // Cards are drawn only after this check passes, since giftCards starts out null before
            // the first emission.
            if (!IterUtil.isEmpty(giftCards)) {
                // One CardItem row per gift card, in the list's order, below the divider.
                giftCards!!.forEach { cardItem: CardItem ->
                    CardItem(cardItem)
                }
            }
            if ("".isNotEmpty() || "".isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    if ("".isNotEmpty()) {
                        OutlinedButtonDefault(
                            Modifier
                                .weight(1f)
                                .padding(end = if ("".isEmpty()) 0.dp else 8.dp),
                            stringResource(R.string.buy_card).uppercase(),
                            { openBuyCardPage() }
                        )
                    }
                    if ("".isNotEmpty()) {
                        OutlinedButtonDefault(
                            Modifier.weight(1f),
                            stringResource(R.string.reload_card).uppercase(),
                            { openReloadCardPage() }
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with the deeplink attached through BundleManager, so callers pass
         * the deeplink here rather than using the constructor.
         */
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()
            BundleManager().attachDeeplink(deeplink).into(fragment)
            return fragment
        }
    }
}
