/*
 * Room data access for stored bookings, their receipt lines, gift cards and card balances, rewards
 * and reward orders. Suspend methods run one query and return, while methods returning LiveData
 * hand back a stream that Room re-runs whenever the table changes, so observers stay current
 * without polling. Bookings and receipt lines meet only through bookingReference. REPLACE inserts
 * overwrite a row whose key already exists, while the plain inserts in ReceiptLineDao and
 * RewardDao throw on such a clash.
 */
package com.gardenor.optimusprime.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.gardenor.optimusprime.model.AmountGiftCard
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem

// Dates are stored in the API form, so they compare as text

@Dao
interface BookingDao {
    @Query("SELECT * FROM booking ORDER BY showtimeDate")
    suspend fun getTickets(): List<Booking>

    @Query("SELECT * FROM booking ORDER BY showtimeDate")
    fun getLiveDataTickets(): LiveData<List<Booking>>

    /**
     * Newest three by showtimeDate, newest first; fewer rows when fewer are stored.
     */
    @Query("SELECT * FROM booking ORDER BY showtimeDate DESC LIMIT 3")
    fun getLiveDataLastTickets(): LiveData<List<Booking>>

    /**
     * Inclusive bound: a booking whose showtimeDate equals date is returned too.
     */
    @Query("SELECT * FROM booking WHERE showtimeDate >= :date ORDER BY showtimeDate")
    fun getLiveFutureTickets(date: String): LiveData<List<Booking>>

    @Query("SELECT * FROM booking WHERE showtimeDate >= :date ORDER BY showtimeDate")
    suspend fun getFutureTicketsService(date: String): List<Booking>

    /**
     * Emits null when no booking has that reference or its poster column is null.
     */
    @Query("SELECT moviePoster FROM booking WHERE bookingReference = :bookingReference")
    fun getBookingPosterUrl(bookingReference: String): LiveData<String?>

    @Query("SELECT * FROM booking WHERE bookingReference = :bookingReference")
    fun getLiveTicketByReference(bookingReference: String): LiveData<Booking?>

    @Query("SELECT * FROM booking WHERE bookingReference = :bookingReference")
    suspend fun getTicketByReference(bookingReference: String): Booking?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(booking: Booking)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookings: List<Booking>)

    /**
     * Room picks the row to delete by primary key only.
     */
    @Delete
    suspend fun delete(booking: Booking)

    @Query("DELETE FROM booking")
    suspend fun clear()
}

@Dao
interface ReceiptLineDao {
    @Query("SELECT * FROM receipt_line WHERE bookingReference = :bookingReference ORDER BY id")
    suspend fun getLinesByBookingReference(bookingReference: String): List<ReceiptLine>

    @Query("SELECT * FROM receipt_line WHERE bookingReference = :bookingReference ORDER BY id")
    fun getLiveLinesByBookingReference(bookingReference: String): LiveData<List<ReceiptLine>>

    /**
     * Clearing a booking's lines before inserting a new set keeps old and new lines apart, because
     * the inserts below add rows instead of replacing them.
     */
    @Query("DELETE FROM receipt_line WHERE bookingReference = :bookingReference")
    suspend fun removeOldTicketLines(bookingReference: String)

    @Insert
    suspend fun insert(line: ReceiptLine)

    @Insert
    suspend fun insert(lines: List<ReceiptLine>)
}

/**
 * These card methods are blocking rather than suspend, so Room rejects them on the main thread
 * unless the database allows main-thread queries.
 */
@Dao
interface GiftCardsDao {
    @Query("SELECT * FROM gift_card WHERE number = :number")
    fun getCardByNumber(number: String): GiftCard?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(card: GiftCard)

    @Delete
    fun delete(card: GiftCard)

    @Query("DELETE FROM gift_card")
    suspend fun clearGiftCard()

    @Query("SELECT * FROM gift_card")
    suspend fun getAll(): List<GiftCard>

    @Query("SELECT * FROM gift_card")
    fun getAllLive(): LiveData<List<GiftCard>>
}

@Dao
interface BalanceGiftCardDao {
    /**
     * Emits null until a balance for that card has been stored.
     */
    @Query("SELECT * FROM balance_gift_card WHERE cardNumber = :cardNumber")
    fun getBalanceForCard(cardNumber: String): LiveData<AmountGiftCard?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(amount: AmountGiftCard)
}

@Dao
interface RewardDao {
    @Query("SELECT * FROM reward ORDER BY pointsCost")
    fun getRewards(): LiveData<List<RewardItems>>

    /**
     * Plain insert: a reward whose key is already present throws, so clear comes first when
     * loading a new set.
     */
    @Insert
    suspend fun insert(rewards: List<RewardItems>)

    @Query("DELETE FROM reward")
    suspend fun clear()
}

@Dao
interface RewardOrdersDao {
    @Query("SELECT * FROM reward_order ORDER BY date DESC")
    fun getRewardOrders(): LiveData<List<RewardOrderItem>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(order: RewardOrderItem)

    @Query("DELETE FROM reward_order")
    suspend fun clear()
}
