package com.gardenor.optimusprime.ui.account.cardholder

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * Balance of one card of the account screen, as stored by the last balance check
 * (CardHolderFragmentVM.fetchCardBalancesIfRequired); it starts no request itself.
 */
class AccountCardItemVM(context: Context, cardItem: CardItem) {
    // Room emits null while no balance is stored for the card
    val apiBalance: LiveData<String?> =
        InjectorUtils.provideRepository(context).getAmountOnCard(cardItem.number ?: "").map { it?.let { a -> "%d.%02d %s".format(a.amount ?: 0, a.fraction ?: 0, a.currency.orEmpty()).trim() } }
}
