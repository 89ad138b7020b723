package com.gardenor.optimusprime.api

import android.content.Context
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.feed.AmountGiftCardFeed
import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.GiftCardListFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.BodyCheckBalance
import com.gardenor.optimusprime.model.AmountGiftCard
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OptimusRepository : CoroutineScope {

    private val apiService: APIService
    private val database: MyDatabase

    suspend fun fetchCardBalance(context: Context, cardNumber: String, listener: GenericListener) {
        // Network and database work run on IO, and each listener callback switches to Main, so
        // callers may invoke this from the UI scope.
        withContext(Dispatchers.IO) {
            // Body
            val body = BodyCheckBalance()
            body.cardNumber = cardNumber

            // API call
            val request = apiService.checkCardBalance(body)
            val amountCardDao = getDatabase().balanceGiftCardDao()
            try {
                val data = request.await().body() as DataNetworkFeed<AmountGiftCardFeed>?

                // Check result
                if (data != null && data.isSuccess()) {
                    // A success response without single data throws here and ends in the catch
                    // block, which reports onError.
                    val singleData = data.singleData()!!
                    val amountGiftCard = AmountGiftCard(cardNumber, singleData.amount, singleData.fraction, singleData.currency)
                    val amount = amountGiftCard.amount

                    // Deal with result
                    if (amount != null && amount != 0) {

                        // Save balance for given card number
                        if (getDatabase().giftCardsDao().getCardByNumber(cardNumber) != null) {
                            // The balance is stored only for a card already in the local gift card
                            // list, so checking an unknown number saves nothing.
                            amountCardDao.insert(amountGiftCard)
                        }

                        // Send callback
                        withContext(Dispatchers.Main) {
                            listener.onSuccess()
                        }

                    } else {
                        // Drop the unusable card unless it is the user's loyalty card
                        if (cardNumber != UserManager(context).getProfile()?.loyaltyCard?.cardNumber) {
                            // A null or zero amount counts as an unusable card. The loyalty card
                            // is never deleted, but with no profile every number differs, so the
                            // card is removed.
                            displayErrorMessage(
                                context,
                                context.getString(R.string.invalid_card_or_zero_credits)
                            )
                            val card = getDatabase().giftCardsDao().getCardByNumber(cardNumber)
                            if (card != null) {
                                getDatabase().giftCardsDao().delete(card)
                            }
                        }
                        withContext(Dispatchers.Main) {
                            listener.onError()
                        }
                    }

                } else {

                    // Delete card from list
                    if (cardNumber != UserManager(context).getProfile()?.loyaltyCard?.cardNumber) {
                        val card = getDatabase().giftCardsDao().getCardByNumber(cardNumber)
                        if (card != null) {
                            getDatabase().giftCardsDao().delete(card)
                        }
                        displayErrorMessage(context, context.getString(R.string.error_no_card_found))
                    }
                    withContext(Dispatchers.Main) {
                        listener.onError()
                    }
                }
            } catch (e: Exception) {
                // The listener hears of the failure before the error message is displayed.
                withContext(Dispatchers.Main) {
                    listener.onError()
                }
                displayErrorMessage(context, e)
            }
        }
    }

    /**
     * No dispatcher switch happens here, so the insert runs on the caller's thread.
     */
    fun createCard(card: GiftCard) {
        database.giftCardsDao().insert(card)
    }

    suspend fun addCardToLoyaltyAccount(context: Context, card: GiftCard, securityCode: String, checkListener: GenericListener) {
        withContext(Dispatchers.IO) {
            val giftCardDao = getDatabase().giftCardsDao()
            val body = BodyAddGiftCard()
            body.memberSessionId = UserManager(context).getSessionId()
            // The number is sent in upper case whatever case the local card holds.
            body.number = card.number.uppercase()
            body.securityCode = securityCode
            body.title = card.title
            body.type = null

            // API call
            val request = apiService.addCard(body)
            try {
                val data = request.await().body() as DataNetworkFeed<GiftCardListFeed>?

                // Check result
                if (data != null && data.isSuccess()) {
                    val singleData = data.singleData() as GiftCardListFeed
                    // Every card in the returned list is stored, not only the added one. A null
                    // list stores nothing yet still reports success.
                    singleData.giftCards?.forEach { giftCardDao.insert(GiftCard(it)) }
                    withContext(Dispatchers.Main) {
                        checkListener.onSuccess()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        checkListener.onError()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    checkListener.onError()
                }
                displayErrorMessage(context, e)
            }
        }
    }

}
