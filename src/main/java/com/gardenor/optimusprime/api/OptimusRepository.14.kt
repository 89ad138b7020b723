package com.gardenor.optimusprime.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.AmountGiftCard
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.notifications.removeAllMovieReminders
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OptimusRepository : CoroutineScope {

    /**
     * Both must be assigned before any method runs, or access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var apiService: APIService
    lateinit var database: MyDatabase

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    suspend fun clearOrders(context: Context): Unit = withContext(Dispatchers.IO) {
        val bookingDao = database.bookingDao()
        val tickets = bookingDao.getTickets()
        // Cancel the reminders of every stored booking before wiping them
        removeAllMovieReminders(context, tickets)
        bookingDao.clear()
    }

    suspend fun clearGiftCards(context: Context): Unit = withContext(Dispatchers.IO) {
        database.giftCardsDao().clearGiftCard()
    }

    /**
     * No context switch here, so it runs on the caller's thread, which is IO when reached from
     * deleteCardFromLoyaltyAccount.
     */
    fun deleteCard(card: GiftCard) {
        database.giftCardsDao().delete(card)
    }


     /**
     * This method will request to the API for deleting the passed card. Then if the API returns a success,
     * it will remove it locally too.
     * @param context
     * @param card : the card to delete
     * @param listener : an interface with various methods according to the parameters received from the API
     */
    suspend fun deleteCardFromLoyaltyAccount(
            context: Context,
            card: GiftCard,
            listener: GenericListener
    ): Unit = withContext(Dispatchers.IO) {
        val bodyDeleteGiftCard = BodyDeleteGiftCard()
        bodyDeleteGiftCard.cardId = card.id
        bodyDeleteGiftCard.number = card.number
        bodyDeleteGiftCard.memberSessionId = UserManager(context).sessionId
        val request = apiService.deleteCard(bodyDeleteGiftCard)
        try {
            val response = request.await()
            val body = response.body()
            // A missing body counts as a failure, the same as an unsuccessful one.
            if (body?.isSuccess == true) {
                // The local copy is removed only when the successful response also carries a
                // gift-card list; otherwise the listener still gets success while the card stays
                // stored.
                if (body.singleData().giftCards != null) {
                    deleteCard(card)
                }
                withContext(Dispatchers.Main) { listener.onSuccess() }
            } else {
                withContext(Dispatchers.Main) { listener.onFailure() }
            }
        } catch (e: Exception) {
            // Any exception from the request or the local delete ends here, and listener callbacks
            // always run on Main.
            withContext(Dispatchers.Main) { listener.onError() }
            displayErrorMessage(context, e)
        }
    }


    fun getAmountOnCard(number: String): LiveData<AmountGiftCard> =
            database.balanceGiftCardDao().getBalanceForCard(number)
}
