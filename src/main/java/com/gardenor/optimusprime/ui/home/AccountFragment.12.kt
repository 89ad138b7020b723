package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Badge
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.account.cardholder.AccountCardItemVM
import com.gardenor.optimusprime.ui.account.cardholder.CardItem
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.Utils

class AccountFragment : Fragment() {

    companion object {
        /**
         * Factory that hands the deeplink to BundleManager, which applies it to the new fragment
         * before it is returned.
         */
        fun instance(deeplink: String) = AccountFragment().apply {
            BundleManager()
                .attachDeeplink(deeplink)
                .into(this)
        }
    }

    /**
     * Badge belongs to the experimental Material API, hence the opt-in.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun CardItem(cardItem: CardItem) {
        val badge = cardItem.balance
        Row(
            modifier = Modifier.padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                Icon(
                    imageVector = Icons.Outlined.LocalActivity,
                    contentDescription = "Remaining tickets",
                    modifier = Modifier.size(36.dp),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
                // A null balance counts as 0, and the badge appears only for a positive count, so
                // zero or negative balances show the bare icon.
                if ((badge ?: 0) > 0) {
                    Badge(
                        modifier = Modifier.offset(x = (-2).dp, y = (-2).dp),
                        content = {
                            CardItemBadgeContent(badge = badge)
                        }
                    )
                }
            }

            // weight(1f) gives the text column the width left over, which keeps the button at the
            // row's end and lets a long card number ellipsize.
            Column(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 6.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // A card without a number is labelled as a prepaid card, kept to one line.
                Text(
                    text = cardItem.number ?: stringResource(R.string.prepaid_card),
                    color = Color(DSTheme.colors.text),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The balance text comes from this VM's apiBalance, not from cardItem.balance,
                // which only drives the badge. requireContext() throws if the fragment is not
                // attached, so CardItem must be composed only while it is.
                val vm = AccountCardItemVM(requireContext(), cardItem)
                val balance by vm.apiBalance.observeAsState()

                Text(
                    text = buildAnnotatedString {
                        append(stringResource(id = R.string.balance))
                        append(" ")
                        append(balance.toString())
                    },
                    color = Color(DSTheme.colors.text),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Start
                )
                val expiracy = cardItem.expiracy
                // The use-before line is left out when the expiry is null or blank.
                if (!expiracy.isNullOrBlank()) {
                    Text(
                        text = buildAnnotatedString {
                            append(stringResource(id = R.string.use_before))
                            append(" ")
                            append(Utils.displayDateWithDash(expiracy))
                        },
                        color = Color(DSTheme.colors.text),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Start
                    )
                }
            }

            DefaultButton(
                text = stringResource(R.string.view_card).uppercase(),
                backgroundColor = Color(DSTheme.colors.colorAccent),
                onClicked = {
                    openCardHolder(cardItem.number)
                },
            )
        }
        Divider(
            color = Color(DSTheme.colors.iconPicker),
            thickness = 1.dp
        )
    }


}

@Composable
fun CardItemBadgeContent(badge: Int?) {
    // The background-coloured border draws a ring that separates the badge from the icon under it.
    Column(
        modifier = Modifier
            .background(Color(DSTheme.colors.colorAccent), CircleShape)
            .border(width = 2.dp, color = Color(DSTheme.colors.background), shape = CircleShape)
            .padding(top = 2.dp),
        verticalArrangement = Arrangement.Center
    ) {
        // A null badge falls back to 0, so the number and the plural form below always agree. For
        // example, 3 shows "3" with the plural form chosen for 3.
        Text(text = (badge ?: 0).toString(), color = Color(DSTheme.colors.colorAccentText), fontSize = 8.sp, fontWeight = FontWeight.Bold, lineHeight = 1.5.em, textAlign = TextAlign.Center)
        Text(text = pluralStringResource(id = R.plurals.remaining, count = (badge ?: 0)), color = Color(DSTheme.colors.colorAccentText), fontSize = 5.sp, lineHeight = 1.5.em, textAlign = TextAlign.Center)
    }
}
