/*
 * Prepares one card for display by working out its flags and formatted text once, when the view
 * model is built. The loader and balance are exposed as LiveData. For a non-loyalty card whose
 * number is not zero, init starts a repository balance fetch, and the fetch's listener hides the
 * loader when it completes. The balance text is mapped separately from the repository's stored
 * amount for that number. Two single-shot events pass the Google Play save and lost-card clicks to
 * the view.
 */
package com.gardenor.optimusprime.ui.account.cardholder

import android.app.Application
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import com.gardenor.optimusprime.utils.livedata.call
import kotlinx.coroutines.launch

class CardItemVM(application: Application, val card: CardItem): BaseViewModel(application) {

    val hasToMakeApiCall = true
    /**
     * If no profile is stored, a card with a null number also matches here and is treated as the
     * loyalty card.
     */
    val isLoyaltyCard = card.number == UserManager(application.applicationContext).profile?.loyaltyCard?.cardNumber
    val isBarcode = false
    val displayCreditLeft = !isLoyaltyCard

    val loaderVisible = MutableLiveData(false)
    val saveCardOnGooglePlay = SingleLiveEvent<CardItem>()
    fun clickOnSaveOnGooglePlay() {
        saveCardOnGooglePlay.value = card
    }

    val loaderVisibility: LiveData<Int> = loaderVisible.map {
        if (it) View.VISIBLE else View.GONE
    }

    private val apiBalance: LiveData<String?>

    /**
     * A null or empty expiry gives an empty string, which also makes hasExpiracy false.
     */
    val expiracyDate: String = card.expiracy.let { expiracy ->
        if (expiracy.isNullOrEmpty()) {
            ""
        } else {
            Utils.apiDateFormat.parse(expiracy).let {
                Utils.displayDateWithDashFormat.format(it)
            }
        }
    }

    /**
     * Shows the balance only after loading has finished, and never for the loyalty card.
     */
    val apiBalanceVisible: LiveData<Boolean> = loaderVisible.map {
        hasToMakeApiCall && displayCreditLeft && !it
    }

    fun getApiBalance(): LiveData<String?> = apiBalance

    val balance: String = card.balance.toString()

    val balanceVisible = false

    val openLostCard = SingleLiveEvent<Unit>()
    fun onClickLostCard() {
        call(openLostCard)
    }

    val name: String? = card.name
    val number: String? = card.number
    val hasLostCardUrl: Boolean  = "".isNotEmpty()
    val displayLogo = true

    val title = card.name

    init {
        // The balance is fetched only for non-loyalty cards that have a number other than 0
        if (displayCreditLeft && card.number != null && card.number.toIntOrNull() != 0) {
            loaderVisible.value = true
            viewModelScope.launch {
                InjectorUtils.provideRepository(getApplication<Application>()).fetchCardBalance(
                    getApplication<Application>(),
                    card.number,
                    object : GenericListener {
                        override fun onComplete() {
                            // postValue works from any thread, so the listener's calling thread
                            // does not matter.
                            loaderVisible.postValue(false)
                        }
                    }
                )
            }
        }
        // For example, amount 12, fraction 5 and currency EUR give "12.05 EUR". A missing currency
        // leaves a trailing space that trim removes, and a null card number looks up an empty key.
        apiBalance = InjectorUtils.provideRepository(application).getAmountOnCard(card.number ?: "").map { it?.let { a -> "%d.%02d %s".format(a.amount ?: 0, a.fraction ?: 0, a.currency.orEmpty()).trim() } }
    }

    val hasExpiracy = !expiracyDate.isNullOrEmpty() && displayCreditLeft

    val label: String = Utils.getCardCreditLeftLabel(application)
}
