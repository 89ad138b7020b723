package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.api.feed.GiftCardFeed

/**
 * A gift or loyalty card of the member. balance is in cents, expiracy in the API date form.
 */
@Entity(tableName = "gift_card")
data class GiftCard(
    @PrimaryKey val number: String,
    val id: String?,
    val title: String?,
    val type: String?,
    val balance: Int?,
    val expiracy: String?
) {
    @Ignore
    constructor(feed: GiftCardFeed) : this(feed.number, feed.id, feed.title, feed.type, feed.balance, feed.expiracy)
}

// The last balance read for a card: amount.fraction in currency
@Entity(tableName = "balance_gift_card")
data class AmountGiftCard(@PrimaryKey val cardNumber: String, val amount: Int?, val fraction: Int?, val currency: String?)

// Body of the balance request (kept with the card models)
class BodyCheckBalance {
    var cardNumber: String = ""
}
