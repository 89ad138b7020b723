/*
 * Checks OptimusRepository's account flows: login and session refresh, login from stored
 * credentials, the account sync of favourites, rewards, orders and bookings, gift and loyalty
 * cards, and wallet tokens. A repository is taken from InjectorUtils before each test. Results are
 * read from UserManager, the repository's getters, listener callbacks and the latest toast.
 * Callbacks write local variables, and the tests pass conditions on those variables to repoWait
 * before asserting.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.Theater
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.GenericListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RepositoryAccountTest : AppTest() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repo: OptimusRepository

    @Before
    fun freshRepository() {
        // Assigned before each test, so every test calls through a repository obtained after the
        // previous test ended.
        repo = InjectorUtils.provideRepository(context)
    }
    /**
     * Reads the connection state and tokens that the repository's login and refresh calls update,
     * as the assertions below show.
     */
    private val user = UserManager(context)

    /**
     * Maps the two callbacks to three outcomes: true on success, null when the failure says the
     * password must change, false on any other failure; for example onFailed(true) sets result to
     * false and mustChange to true, and the method returns null.
     */
    private fun login(identifier: String, password: String): Boolean? {
        var result: Boolean? = null
        var mustChange: Boolean? = null
        repo.loginUser(context, LoginUserInfo(identifier, password), null, object : LoginListener {
            override fun onSuccess(connexionData: ConnectionData) { result = true }
            override fun onFailed(hasToChangePassword: Boolean?) { mustChange = hasToChangePassword; result = false }
        })
        // Waits until either callback has fired.
        repoWait { result != null }
        return if (result == true) true else if (mustChange == true) null else false
    }

    /**
     * Keeps only the name of the latest callback, so each assertion reads the outcome of the most
     * recent call that reported.
     */
    private class Outcome : GenericListener {
        var last: String? = null
        override fun onSuccess() { last = "success" }
        override fun onFailure() { last = "failure" }
        override fun onError() { last = "error" }
    }

    @Test
    fun loginRefreshProfileAndLogout() {
        assertEquals(true, login("alex.rivera@example.com", "Popcorn#2024"))
        assertTrue(user.isConnected)
        assertEquals("Alex", user.profile?.firstName)
        // Kept so the refresh below can be shown to yield a different session.
        val firstSession = user.sessionId

        // refresh by token gives a new session, by session id the profile again
        var refreshed = 0
        val listener = object : LoginListener {
            override fun onSuccess(connexionData: ConnectionData) { refreshed++ }
            override fun onFailed(hasToChangePassword: Boolean?) {}
        }
        repo.refreshUserSession(context, true, listener)
        repoWait { refreshed == 1 }
        assertNotEquals(firstSession, user.sessionId)
        repo.refreshUserSession(context, false, listener)
        repoWait { refreshed == 2 }

        // an expired session falls back on the refresh token; a refused token disconnects
        val token = user.memberRefreshToken
        // The session is replaced by one named "expired" but the real refresh token is kept, so
        // the fallback refresh can succeed.
        user.connectUser(ConnectionData("expired", token, user.profile))
        repo.refreshUserSession(context, false, listener)
        repoWait { refreshed == 3 }
        // The fallback installed a new session in place of "expired".
        assertNotEquals("expired", user.sessionId)
        var failed = false
        // Both the session and the refresh token are now refused, so the failure path is taken.
        user.connectUser(ConnectionData("expired", "refused", user.profile))
        repo.refreshUserSession(context, false, object : LoginListener {
            override fun onSuccess(connexionData: ConnectionData) {}
            override fun onFailed(hasToChangePassword: Boolean?) { failed = true }
        })
        repoWait { failed }
        assertFalse(user.isConnected)

        assertEquals(true, login("alex.rivera@example.com", "Popcorn#2024"))
        // Logout is checked at once, with no wait.
        repo.logoutUser(context)
        assertFalse(user.isConnected)
    }

    @Test
    fun loginErrors() {
        assertEquals(false, login("alex.rivera@example.com", "wrong"))
        // The toast carries the HTTP status of the refused login.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"))
        assertFalse(user.isConnected)
        // valid credentials of a password that must change
        assertNull(login("casey.morgan@example.com", "Reset-Me-1"))
    }

    @Test
    fun logUserOrRefreshUsesTheStoredCredentials() {
        var outcome: Any? = null
        // With nothing stored, the failure callback runs before the call returns, so no wait is
        // needed; it receives false.
        repo.logUserOrRefresh(context, false, { outcome = "ok" }, { outcome = it })
        assertEquals(false, outcome)  // nothing stored yet

        outcome = null
        repo.logUserOrRefresh(context, false, { outcome = "ok" }, { outcome = it },
            loginUserInfoInstance = LoginUserInfo("jordan.lee@example.com", "Matinee!88"))
        repoWait { outcome != null }
        assertEquals("ok", outcome)
        // A successful login with given credentials marks the user to be connected again at the
        // next launch.
        assertTrue(user.connectUserAtReopen)

        // silent login at the next launch, from the stored credentials
        user.isConnected = false
        outcome = null
        repo.logUserOrRefresh(context, false, { outcome = "ok" }, { outcome = it })
        repoWait { outcome != null }
        assertEquals("ok", outcome)
        assertTrue(user.isConnected)

        outcome = null
        repo.logUserOrRefresh(context, false, { outcome = "ok" }, { outcome = it },
            loginUserInfoInstance = LoginUserInfo("casey.morgan@example.com", "Reset-Me-1"))
        repoWait { outcome != null }
        // The must-change-password case reaches the failure callback with true and leaves the user
        // disconnected.
        assertEquals(true, outcome)
        assertFalse(user.isConnected)
    }

    @Test
    fun fetchAllAccountDataSyncsFavouritesRewardsHistoryAndBookings() {
        // Theaters are fetched first, and theater 103 becomes a favourite before login, so the
        // sync can be seen replacing it.
        repoCall { repo.fetchTheaters(context) }
        repoCall { repo.addFavorite(context, Theater(103, null, null, null, null, null, null)) }
        assertEquals(true, login("alex.rivera@example.com", "Popcorn#2024"))
        repoCall { repo.fetchAllAccountData(context) }
        // favourites become the profile's: BO-AUS plus the preferred BO-RRK
        repoWait { repoCall { repo.getFavouriteIds() }.sorted() == listOf(101, 102) }
        // Rewards and orders arrive through observed values, so the test waits until both are
        // filled.
        repoWait { repo.getRewards().awaitValue().isNotEmpty() && repo.getRewardOrders().awaitValue().isNotEmpty() }
        // birthday-ticket is used already; TX-9003 has no paid amount
        assertEquals(setOf("small-popcorn", "large-drink", "free-ticket"), repo.getRewards().awaitValue().map { it.name }.toSet())
        assertEquals(setOf("TX-9001", "TX-9002"), repo.getRewardOrders().awaitValue().map { it.id }.toSet())
        assertEquals(setOf("GR7001", "GR7002"), repoCall { repo.getTickets() }.map { it.bookingReference }.toSet())
        // The booking GR7001 is stored with four receipt lines.
        assertEquals(4, repoCall { repo.getReceiptLines("GR7001") }.size)

        // a stored booking the account no longer has is dropped; clearOrders empties the rest
        repoCall { repo.database.bookingDao().insert(repo.getBooking("GR7002")!!.copy(bookingReference = "OLD1")) }
        repoCall { repo.fetchBookingList(context, user.sessionId) }
        assertNull(repoCall { repo.getBooking("OLD1") })
        repoCall { repo.clearOrders(context) }
        assertTrue(repoCall { repo.getTickets() }.isEmpty())
    }

    @Test
    fun fetchAllAccountDataRenewsAnExpiredSessionBeforeTheOtherFetches() {
        assertEquals(true, login("jordan.lee@example.com", "Matinee!88"))
        user.connectUser(ConnectionData("expired", user.memberRefreshToken, user.profile))
        repoCall { repo.fetchAllAccountData(context) }
        assertEquals(listOf("GR7003"), repoCall { repo.getTickets() }.map { it.bookingReference })
        repoWait { repo.getRewards().awaitValue().isNotEmpty() && repo.getRewardOrders().awaitValue().map { it.id } == listOf("TX-9101") }
    }

    @Test
    fun cardsBalanceAddDeleteAndMemberCards() {
        assertEquals(true, login("alex.rivera@example.com", "Popcorn#2024"))
        var finished = 0
        repoCall { repo.fetchCardsForLoggedUser(context, object : BasicListener { override fun onFinish() { finished++ } }) }
        repoCall { repo.fetchCardsDetailsForLoggedUser(context, object : BasicListener { override fun onFinish() { finished++ } }) }
        // Both listeners finished within their repoCall, so the count is exactly 2.
        assertEquals(2, finished)
        // One loyalty card and two gift cards are stored for this account.
        assertEquals(setOf("LC100200300", "GC10000001", "GC10000002"), repoCall { repo.getGiftCards() }.map { it.number }.toSet())

        val outcome = Outcome()
        repoCall { repo.fetchCardBalance(context, "GC10000001", outcome) }
        assertEquals("success", outcome.last)
        // The balance call stores an amount of 25 for the card.
        assertEquals(25, repo.getAmountOnCard("GC10000001").awaitValue()?.amount)
        // a zero balance drops the stored card; an unknown number is reported
        repoCall { repo.fetchCardBalance(context, "GC10000002", outcome) }
        // A zero balance is reported as an error and the stored card is removed.
        assertEquals("error", outcome.last)
        assertNull(repoCall { repo.getCardByNumber("GC10000002") })
        repoCall { repo.fetchCardBalance(context, "GC00000000", outcome) }
        assertEquals("error", outcome.last)
        // An unknown number also ends in error, with the error_no_card_found toast.
        assertEquals(context.getString(com.gardenor.optimusprime.R.string.error_no_card_found), ShadowToast.getTextOfLatestToast())

        // The number is lowercase here, and the card is found below under the uppercase number, so
        // the added card is stored uppercased.
        val card = GiftCard("gc30000003", null, "Mine", null, null, null)
        // The code 0000 is refused, so the card is not added.
        repoCall { repo.addCardToLoyaltyAccount(context, card, "0000", outcome) }
        assertEquals("error", outcome.last)
        repoCall { repo.addCardToLoyaltyAccount(context, card, "5512", outcome) }
        assertEquals("success", outcome.last)
        val added = repoCall { repo.getCardByNumber("GC30000003") }!!
        assertEquals("Mine", added.title)

        repoCall { repo.deleteCardFromLoyaltyAccount(context, added, outcome) }
        assertEquals("success", outcome.last)
        assertNull(repoCall { repo.getCardByNumber("GC30000003") })
        // Deleting a card that is already gone reports failure, not error.
        repoCall { repo.deleteCardFromLoyaltyAccount(context, added, outcome) }
        assertEquals("failure", outcome.last)

        repoCall { repo.clearGiftCards(context) }
        assertTrue(repoCall { repo.getGiftCards() }.isEmpty())
    }

    @Test
    fun googleWalletTokens() {
        val tokens = mutableListOf<String?>()
        val listener = object : BasicStringListener {
            override fun onSuccess(value: String) { tokens += value }
            override fun onFailed() { tokens += null }
        }
        repo.createLoyaltyCardForGoogleWallet("LC100200300", listener)
        repoWait { tokens.size == 1 }
        repo.getETicketCardForGoogleWallet("GR7001", context, null, listener)
        repoWait { tokens.size == 2 }
        // Each token is Base64 URL-encoded text; the !! relies on both calls having succeeded.
        val decoded = tokens.map { String(java.util.Base64.getUrlDecoder().decode(it!!)) }
        assertTrue(decoded[0].contains("LC100200300") && decoded[0].contains("Alex Rivera"))
        assertTrue(decoded[1].contains("The Last Orbit"))
        // a gift card has no loyalty pass
        repo.createLoyaltyCardForGoogleWallet("GC10000001", listener)
        repoWait { tokens.size == 3 }
        // The failure callback adds null for the gift card number.
        assertNull(tokens[2])
    }
}
