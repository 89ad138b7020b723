/*
 * Checks CardItemVM with a connected member whose profile carries a loyalty card number. A gift
 * card stored in the database starts with its loader showing, fetches its balance from the
 * backend, and formats both the balance and its expiry date. The loyalty card, an unknown number
 * and a null number each end with the loader hidden. waitLoaded observes the view model's LiveData
 * so its sources run, then idles the main looper until the loader clears.
 */
package com.gardenor.optimusprime.ui.account.cardholder

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.GiftCard
import com.gardenor.optimusprime.model.LoyaltyCard
import com.gardenor.optimusprime.model.Profile
import com.gardenor.optimusprime.utils.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CardItemVMTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The connected profile's loyalty card number is the same number the loyalty test below builds
     * its CardItem with.
     */
    @Before
    fun member() = UserManager(app).connectUser(ConnectionData("S", "R", Profile(loyaltyCard = LoyaltyCard("LC100200300"))))

    private fun waitLoaded(vm: CardItemVM) {
        vm.loaderVisibility.observeForever {}
        vm.apiBalanceVisible.observeForever {}
        vm.getApiBalance().observeForever {}
        // Gives up without failing after 100 polls of 50 ms, about five seconds. The assertions
        // that follow then show which state was reached.
        var tries = 100
        while (vm.loaderVisible.value == true && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun giftCardRowShowsExpiryAndFetchedBalance() {
        runBlocking(Dispatchers.IO) {
            MyDatabase[app].giftCardsDao().insert(GiftCard("GC10000001", "card-2", "Birthday gift", "giftcard", 2500, "2027-01-31T00:00:00"))
        }
        val vm = CardItemVM(app, CardItem("GC10000001", "Birthday gift", 2500, "2027-01-31T00:00:00"))
        assertFalse(vm.isLoyaltyCard)
        // The loader is already visible when the view model is built, before any fetch completes.
        assertEquals(true, vm.loaderVisible.value)
        waitLoaded(vm)
        assertEquals(View.GONE, vm.loaderVisibility.value)
        assertEquals(true, vm.apiBalanceVisible.value)
        assertEquals("25.00 USD", vm.getApiBalance().value)
        // The expiry "2027-01-31T00:00:00" is shown as month-day-year, 01-31-2027.
        assertEquals("01-31-2027", vm.expiracyDate)
        assertTrue(vm.hasExpiracy)

        vm.openLostCard.observeForever {}
        vm.onClickLostCard()
        // openLostCard carries Unit as a one-shot signal; saveCardOnGooglePlay carries the card
        // itself.
        assertEquals(Unit, vm.openLostCard.value)
        vm.clickOnSaveOnGooglePlay()
        assertEquals(vm.card, vm.saveCardOnGooglePlay.value)
    }

    @Test
    fun loyaltyCardFetchesNothingAndUnknownCardHidesTheLoader() {
        val vm = CardItemVM(app, CardItem("LC100200300", "Loyalty card", 0, "2027-01-31T00:00:00"))
        assertTrue(vm.isLoyaltyCard)
        // The loyalty card starts without a loader and reports no expiry, even though its CardItem
        // carries a date.
        assertEquals(false, vm.loaderVisible.value)
        assertFalse(vm.hasExpiracy)
        waitLoaded(vm)
        assertEquals(false, vm.apiBalanceVisible.value)

        // A mistyped number: the backend knows no such card, the loader goes away and no balance shows
        val unknown = CardItemVM(app, CardItem("GC99999999", "Gift card"))
        // A CardItem built without a date gives an empty expiry string.
        assertEquals("", unknown.expiracyDate)
        waitLoaded(unknown)
        assertEquals(false, unknown.loaderVisible.value)
        assertNull(unknown.getApiBalance().value)

        // A card without a number fetches no balance
        val noNumber = CardItemVM(app, CardItem(null, "Gift card"))
        waitLoaded(noNumber)
        assertEquals(false, noNumber.loaderVisible.value)
    }
}
