/*
 * The loyalty card from the view model comes first in the list, followed by the stored gift cards,
 * and the card the screen was opened on is moved to the top with a thicker border. onCreate starts
 * the card fetch, and onResume refreshes balances each time the screen comes back. Each row keeps
 * one CardItemVM per card. Its saveCardOnGooglePlay event asks the repository for a pass token,
 * and that token is handed to the Google Pay client. The row's loader flag is on while that
 * request runs.
 */
package com.gardenor.optimusprime.ui.account.cardholder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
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
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.google.android.gms.pay.Pay

/**
 * The member's cards, each with its code to scan at the counter, its balance and its Google
 * Wallet button; the card it is opened on comes first.
 */
class CardHolderActivity : BaseActivity() {

    companion object {
        private const val CARD_NUMBER = "card_number"
        /**
         * The request code given to savePassesJwt, which tags the result the save flow sends back
         * to this activity.
         */
        private const val SAVE_TO_GOOGLE_WALLET = 1

        /**
         * A null cardNumber opens the screen with no row selected, since a row only matches when
         * its number is non-null.
         */
        fun newIntent(context: Context, cardNumber: String? = null): Intent =
            Intent(context, CardHolderActivity::class.java).putExtra(CARD_NUMBER, cardNumber)
    }

    /**
     * Built by the factory and kept by the activity's ViewModel store, so it outlives rotation
     * while the Compose content is rebuilt.
     */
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
                // listOfNotNull drops the loyalty card when the profile has no number.
                // sortedByDescending is stable, so only the selected row moves. For example, with
                // loyalty L, gifts A and B, and B selected, the order is B, L, A. The non-null
                // check stops two null numbers from matching.
                val items = (listOfNotNull(loyaltyCard) + giftCards)
                    .map { GiftCardItem(it, it.number != null && it.number == selectedNumber) }
                    .sortedByDescending { it.selected }
                LazyColumn(Modifier.fillMaxSize().background(Color(DSTheme.colors.background))) {
                    items(items) { CardRow(it) }
                }
            }
        })
        // Safe to call on every creation: fetchData returns at once when no member is connected or
        // this session was already fetched.
        cardHolderVM.fetchData()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate and on every return to the screen; with no member connected it does
        // nothing.
        cardHolderVM.fetchCardBalancesIfRequired()
    }

    @Composable
    private fun CardRow(item: GiftCardItem) {
        // Keyed on the card value, so recomposition reuses the same view model and the observer is
        // not added again. The observer follows the activity's lifecycle.
        val card = remember(item.card) { CardItemVM(application, item.card).apply { saveCardOnGooglePlay.observe(this@CardHolderActivity) { saveOnGoogleWallet(this) } } }
        val balance by card.getApiBalance().observeAsState()
        val balanceVisible by card.apiBalanceVisible.observeAsState(false)
        val loading by card.loaderVisible.observeAsState(false)
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .border(if (item.selected) 2.dp else 1.dp, Color(DSTheme.colors.colorAccent))
                .padding(16.dp)
        ) {
            Text(card.name ?: stringResource(R.string.prepaid_card), color = Color(DSTheme.colors.text), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(card.number.orEmpty(), color = Color(DSTheme.colors.text), fontSize = 14.sp)
            if (loading) CircularProgressIndicator(Modifier.size(24.dp), color = Color(DSTheme.colors.colorAccent))
            // The balance line needs both the visible flag and a non-null balance. Until Room
            // holds a balance, nothing is shown.
            if (balanceVisible) balance?.let { Text("${card.label} $it", color = Color(DSTheme.colors.text), fontSize = 14.sp) }
            if (card.hasExpiracy) Text("${stringResource(R.string.use_before)} ${card.expiracyDate}", color = Color(DSTheme.colors.text), fontSize = 14.sp)
            BarOrQRCodeImage(Modifier.fillMaxWidth().height(160.dp).padding(top = 12.dp), card.number)
            // Only the loyalty card gets the Wallet button; gift cards show just their code and
            // balance.
            if (card.isLoyaltyCard) Button(card::clickOnSaveOnGooglePlay, Modifier.padding(top = 12.dp)) { Text(stringResource(R.string.save_to_google_pay)) }
        }
    }

    // The loader shows while the card's pass token is fetched; the token goes to Google Wallet
    private fun saveOnGoogleWallet(card: CardItemVM) {
        // Set before the request and cleared in both callbacks, so the spinner never outlives the
        // request.
        card.loaderVisible.value = true
        InjectorUtils.provideRepository(this).createLoyaltyCardForGoogleWallet(card.number.orEmpty(), object : BasicStringListener {
            // Both callbacks set LiveData values and show UI, which must happen on the main
            // thread, so each one switches to it first.
            override fun onSuccess(value: String) = runOnUiThread {
                card.loaderVisible.value = false
                // Opens the Google Wallet save flow with the returned JWT; the outcome comes back
                // tagged with SAVE_TO_GOOGLE_WALLET.
                Pay.getClient(this@CardHolderActivity).savePassesJwt(value, this@CardHolderActivity, SAVE_TO_GOOGLE_WALLET)
            }

            override fun onFailed() = runOnUiThread {
                card.loaderVisible.value = false
                Toast.makeText(this@CardHolderActivity, R.string.generic_error, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
