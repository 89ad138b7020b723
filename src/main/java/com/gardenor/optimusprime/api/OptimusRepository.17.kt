package com.gardenor.optimusprime.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.gardenor.optimusprime.api.feed.RewardOrderFeed
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.model.RewardsDetails
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.PrepareConcesssionListener
import com.gardenor.optimusprime.utils.UserManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptimusRepository(private val apiService: APIService,
                        private val appConfigService: AppConfigService,
                        private val externalRequestService: ExternalRequestService,
                        val database: MyDatabase) : CoroutineScope {

    /**
     * Get gift Cards
     */

    suspend fun fetchCardsDetailsForLoggedUser(context: Context, listener: BasicListener?) {
        withContext(Dispatchers.IO) {
            // The request is built outside the try, so an exception thrown while creating it
            // reaches the caller instead of displayErrorMessage.
            val deferred = apiService.getCardsDetails(MemberSessionId(UserManager(context).getSessionId()))
            val dao = database.giftCardsDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    // onFinish fires before the cards are stored, and it is not called when the
                    // body is null or unsuccessful.
                    listener?.onFinish()
                    val singleData = responseFeed.singleData()
                    // Each card is inserted one at a time, and a null list stores nothing.
                    singleData.getGiftCardsDetails()?.map { dao.insert(GiftCard(it)) }
                }
            } catch (e: Exception) {
                listener?.onFinish()
                displayErrorMessage(context, e)
            }
        }
    }

    suspend fun getGiftCards(): List<GiftCard> {
        return database.giftCardsDao().getAll()
    }


    fun getLiveGiftCards(): LiveData<List<GiftCard>> {
        return database.giftCardsDao().getAllLive()
    }

    /**
     * Get available rewards for a user
     */

    fun fetchRewards(context: Context, sessionId: String) {
        this@OptimusRepository.launch {
            val deferred = apiService.getRewardsAvailable(BodyGetRewards(false, sessionId))
            val dao = database.rewardDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    val singleData = responseFeed.singleData()
                    // Cached rewards are cleared only after a successful response, so a failed or
                    // unsuccessful call keeps the old rows.
                    dao.clear()
                    val userItems = RewardsDetails(singleData.getRewardItems())
                    userItems.getRewardItems()?.let { it1 -> dao.insert(it1) }
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    fun getRewards(): LiveData<List<RewardItems>> {
        return database.rewardDao().getRewards()
    }


    /**
     * Get transaction history
     */

    fun fetchTransactionHistory(context: Context, sessionId: String) {
        this@OptimusRepository.launch {
            val deferred = apiService.getTransactionHistory(BodyGetTransactionHistory(1000,sessionId))
            val dao = database.rewardOrdersDao()
            try {
                val response = deferred.await()
                val responseFeed = response.body()
                if (responseFeed != null && responseFeed.isSuccess()) {
                    // Old orders are dropped only after a successful response, so a failed call
                    // keeps them.
                    dao.clear()
                    val singleData = responseFeed.data()
                    singleData.map { (it) as RewardOrderFeed
                        // Orders without a paid amount are never stored.
                        if(it.getPaidAmount() != null){
                            dao.insert(RewardOrderItem(it))
                        }
                    }
                }
            } catch (e: Exception) {
                displayErrorMessage(context, e)
            }
        }
    }

    fun getRewardOrders(): LiveData<List<RewardOrderItem>> {
        return database.rewardOrdersDao().getRewardOrders()
    }

    suspend fun clearRewardOrders(context: Context) {
        withContext(Dispatchers.IO) {
            database.rewardOrdersDao().clear()
        }
    }


    /**
     * prepare concession offer
     */

    suspend fun prepareConcession(posBookingRef: String,cinemaId:String,startOrder: Boolean,listener: PrepareConcesssionListener) {
        // No dispatcher switch here, so this runs on the caller's context.
        val deferred = apiService.prepareConcession(BodyPrepareConcession(posBookingRef = posBookingRef, cinemaId =cinemaId, startOrder = startOrder))
        try {
            val response = deferred.await()
            val responseFeed = response.body()
            if (responseFeed != null && responseFeed.isSuccess()) {
                // When the body is null or unsuccessful, the listener gets neither callback.
                listener.onSuccess(responseFeed.singleData())
            }
        } catch (e: Exception) {
            listener.onFailed(e)
        }
    }

    companion object {

        @Volatile
        private var instance: OptimusRepository? = null

        fun get(apiService: APIService,
                appConfigService: AppConfigService,
                externalRequestService: ExternalRequestService,
                database: MyDatabase): OptimusRepository {
            // Double-checked locking with the volatile field: only the first call's arguments
            // build the instance, and later arguments are ignored.
            return instance
                    ?: synchronized(OptimusRepository::class) {
                        instance
                                ?: OptimusRepository(apiService,
                                                     appConfigService,
                                                     externalRequestService,
                                                     database).also { instance = it }
                    }
        }
    }


    /**
     * No Job is in this context, so coroutines from fetchRewards and fetchTransactionHistory run
     * on IO and nothing here cancels them as a group.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO
}
