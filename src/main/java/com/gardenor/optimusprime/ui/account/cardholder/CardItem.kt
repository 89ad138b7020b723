package com.gardenor.optimusprime.ui.account.cardholder

/**
 * A card of the user as the account screens show it. balance is the number of remaining
 * entries, expiracy an API date.
 */
data class CardItem(
    val number: String?,
    val name: String? = null,
    val balance: Int? = null,
    val expiracy: String? = null,
)

// One row of the card holder; selected is the card it was opened on.
data class GiftCardItem(val card: CardItem, val selected: Boolean)
