package com.gardenor.optimusprime.model

import com.gardenor.optimusprime.api.feed.ConnexionDataFeed

/**
 * The member's profile as the API sends it (UserManager keeps it as JSON). favoritesCinemas and
 * preferredCinema are boxoffice ids. points and pointsExpirationDate (API date form) are the
 * loyalty balance, moneyBalance the money on the account.
 */
data class Profile(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val premium: Boolean? = null,
    val loyaltyCard: LoyaltyCard? = null,
    val favoritesCinemas: List<String>? = null,
    val preferredCinema: String? = null,
    val capitainWalletLink: String? = null,
    val points: Int? = null,
    val pointsExpirationDate: String? = null,
    val moneyBalance: Double? = null
)

data class LoyaltyCard(val cardNumber: String? = null)

data class ConnectionData(val sessionId: String?, val memberRefreshToken: String?, val profile: Profile?) {
    constructor(feed: ConnexionDataFeed) : this(feed.sessionId, feed.refreshToken, feed.profile)
}
