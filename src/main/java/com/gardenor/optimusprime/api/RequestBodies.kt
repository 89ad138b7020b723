/*
 * Gson writes these classes through the converter ServiceBuilder sets up. By default it leaves out
 * null fields, so a nullable field set to null is not sent at all.
 */
package com.gardenor.optimusprime.api

// Bodies of the API requests, sent as JSON with these field names

data class LoginUserInfo(val identifier: String, val password: String)

data class MemberSessionId(val sessionId: String)

data class MemberRefreshToken(val refreshToken: String)

data class BookingSessionItem(val showtimeId: String, val theaterId: String)

/**
 * A null paymentReference is left out of the JSON.
 */
data class PaymentInfos(val sessionId: String, val paymentReference: String?)

data class BodyTicketingUrlForMember(val showtimeId: String, val memberRefreshToken: String)

data class BodyBookingListFromAccount(val sessionId: String)

// usedRewards: true also lists the rewards already used
data class BodyGetRewards(val usedRewards: Boolean, val sessionId: String)

/**
 * maxResults caps the transaction count the API answers.
 */
data class BodyGetTransactionHistory(val maxResults: Int, val sessionId: String)

data class BodyPrepareConcession(val posBookingRef: String, val cinemaId: String, val startOrder: Boolean)

/**
 * Built empty and filled through its vars; a null cardId or number is left out of the JSON.
 */
class BodyDeleteGiftCard {
    var cardId: String? = null
    var number: String? = null
    var memberSessionId: String = ""
}

/**
 * The three strings default to "", so they are always sent; title and type are left out while
 * null.
 */
class BodyAddGiftCard {
    var memberSessionId: String = ""
    var number: String = ""
    var securityCode: String = ""
    var title: String? = null
    var type: String? = null
}
