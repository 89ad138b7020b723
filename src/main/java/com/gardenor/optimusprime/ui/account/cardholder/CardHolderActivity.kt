package com.gardenor.optimusprime.ui.account.cardholder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.common.views.BarOrQRCodeImage
import com.gardenor.optimusprime.utils.Utils

/**
 * The member's cards, each with its code to scan at the counter; the card it is opened on
 * comes first.
 */
class CardHolderActivity : BaseActivity() {

    companion object {
        private const val CARD_NUMBER = "card_number"

        fun newIntent(context: Context, cardNumber: String? = null): Intent =
            Intent(context, CardHolderActivity::class.java).putExtra(CARD_NUMBER, cardNumber)
    }

    private val cardHolderVM: CardHolderFragmentVM by viewModels { CardHolderFragmentVMFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.card_holder)
        val selectedNumber = intent.getStringExtra(CARD_NUMBER)
        setContentView(ComposeView(this).apply {
            setContent {
                val loyaltyCard by cardHolderVM.loyaltyCard.observeAsState()
                val giftCards by cardHolderVM.giftCards.observeAsState(emptyList())
                val items = (listOfNotNull(loyaltyCard) + giftCards)
                    .map { GiftCardItem(it, it.number != null && it.number == selectedNumber) }
                    .sortedByDescending { it.selected }
                LazyColumn(Modifier.fillMaxSize().background(Color(DSTheme.colors.background))) {
                    items(items) { CardRow(it) }
                }
            }
        })
        cardHolderVM.fetchData()
    }

    override fun onResume() {
        super.onResume()
        cardHolderVM.fetchCardBalancesIfRequired()
    }

    @Composable
    private fun CardRow(item: GiftCardItem) {
        val card = item.card
        val balance by remember(card.number) { AccountCardItemVM(this, card).apiBalance }.observeAsState()
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .border(if (item.selected) 2.dp else 1.dp, Color(DSTheme.colors.colorAccent))
                .padding(16.dp)
        ) {
            Text(card.name ?: stringResource(R.string.prepaid_card), color = Color(DSTheme.colors.text), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(card.number.orEmpty(), color = Color(DSTheme.colors.text), fontSize = 14.sp)
            balance?.let { Text("${stringResource(R.string.balance)} $it", color = Color(DSTheme.colors.text), fontSize = 14.sp) }
            card.expiracy?.takeIf { it.isNotBlank() }?.let {
                Text("${stringResource(R.string.use_before)} ${Utils.displayDateWithDash(it)}", color = Color(DSTheme.colors.text), fontSize = 14.sp)
            }
            BarOrQRCodeImage(Modifier.fillMaxWidth().height(160.dp).padding(top = 12.dp), card.number)
        }
    }
}
