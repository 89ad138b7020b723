package com.gardenor.optimusprime.ui.account.cardholder

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The member's cards: the loyalty card from the profile and the gift cards stored by the
 * repository.
 */
class CardHolderFragmentVM(context: Context) : ViewModel() {
    private val appContext = context.applicationContext
    private val repository = InjectorUtils.provideRepository(appContext)

    val loyaltyCard = MutableLiveData(loyaltyCardItem(UserManager(appContext).getProfile()?.loyaltyCard?.cardNumber))

    var loyaltyCardNumber: String = UserManager(appContext).getProfile()?.loyaltyCard?.cardNumber ?: ""
        set(value) {
            field = value
            loyaltyCard.value = loyaltyCardItem(value)
        }

    // The loyalty card is shown on its own, so it is left out of the gift cards.
    val giftCards: LiveData<List<CardItem>> = repository.getLiveGiftCards().map { cards ->
        cards.filter { it.number != loyaltyCardNumber }
            .map { CardItem(it.number, it.title, it.balance, it.expiracy) }
    }

    private var fetchedSession: String? = null

    // Loads the connected member's cards once a session, so a member logging in after a logout gets theirs.
    fun fetchData() {
        if (fetchedSession == UserManager(appContext).sessionId || !UserManager(appContext).isConnected()) return
        fetchedSession = UserManager(appContext).sessionId
        viewModelScope.launch { repository.fetchCardsForLoggedUser(appContext) }
    }

    // Refreshes the balance of every stored gift card while a member is connected.
    fun fetchCardBalancesIfRequired() {
        if (!UserManager(appContext).isConnected()) return
        viewModelScope.launch {
            val numbers = withContext(Dispatchers.IO) { repository.getGiftCards().map { it.number } }
            numbers.filter { it != loyaltyCardNumber }.forEach {
                repository.fetchCardBalance(appContext, it, object : GenericListener {})
            }
        }
    }

    private fun loyaltyCardItem(number: String?): CardItem? =
        number?.takeIf { it.isNotEmpty() }?.let { CardItem(it, appContext.getString(R.string.loyalty_card)) }
}

class CardHolderFragmentVMFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CardHolderFragmentVM(context) as T
}
