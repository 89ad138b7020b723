package com.gardenor.optimusprime.ui.home

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.utils.FragmentUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Account tab of MainActivity, driven through its Compose semantics against the backend stand-in. */
class AccountFragmentTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var main: MainActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    private fun s(id: Int) = app.getString(id)

    // Compose's own snapshot notifier runs on the first test's dispatcher only: send them here (as compose ui-test does)
    private fun idle() = repeat(5) {
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(); Thread.sleep(40)
        }
    }

    /** Starts MainActivity (optionally with a deeplink) and taps the Account item of the bottom bar. */
    private fun openAccount(deeplink: String? = null): AccountFragment {
        val intent = if (deeplink == null) MainActivity.newIntent(app) else MainActivity.newIntent(app, deeplink)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        idle()
        if (deeplink == null) main.binding.bottomNavigation.findViewById<android.view.View>(R.id.action_account).performClick()
        idle()
        return FragmentUtils.currentFragment as AccountFragment
    }

    private fun root(f: AccountFragment): SemanticsNode =
        ((f.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).run { measureAndLayoutForTest(); semanticsOwner.rootSemanticsNode }

    /** Back on the tab after a screen it opened (clears the fragment's click guard). */
    private fun comeBack() { controller.pause().resume(); idle() }

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun texts(n: SemanticsNode) = (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }

    private fun AccountFragment.find(text: String) = all(root(this)).firstOrNull { n -> texts(n).any { it == text } }
    private fun AccountFragment.has(text: String) = find(text) != null
    private fun AccountFragment.waitFor(text: String) = waitUntil(text) { has(text) }

    private fun AccountFragment.click(text: String) {
        waitFor(text)
        val action = find(text)!!.config.getOrNull(SemanticsActions.OnClick)
        assertNotNull("$text is not clickable", action)
        action!!.action!!.invoke()
        idle()
    }

    private fun nextStarted(): Intent? = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    private fun started(): String? = nextStarted()?.component?.className?.substringAfterLast('.')

    @Test
    fun accountTabShowsBannerTabRowAndLoginForm() {
        val f = openAccount()
        val tabs = listOf(R.string.tab_account, R.string.tab_tickets, R.string.tab_history, R.string.tab_settings).map { s(it) }
        val order = all(root(f)).flatMap { texts(it) }.filter { it in tabs }
        assertEquals(tabs, order.take(4))
        assertTrue(f.has(s(R.string.login_loyalty_title)))
        assertEquals(accountPageTitle(main), main.title)
    }

    @Test
    fun forgotPasswordAndSignUpOpenTheirPages() {
        val f = openAccount()
        f.click(s(R.string.forgot_your_password))
        assertEquals("WebviewActivity", started())
        comeBack()
        f.click(s(R.string.signup).uppercase())
        assertEquals("SignupActivity", started())
    }

    /** The web page opened next: its title extra ("title"), or the class name for other screens. */
    private fun webTitle(): String? = nextStarted()?.let { it.getStringExtra("title") ?: it.component?.className }

    @Test
    fun contactUsFromTheLoginFormOpensTheContactPage() {
        val f = openAccount()
        f.click(s(R.string.contact_us_problem_part1) + " " + s(R.string.contact_us_problem_part2))
        assertEquals(s(R.string.contact_us), webTitle())
    }

    @Test
    fun settingsRowsOpenTheirPages() {
        val f = openAccount()
        f.click(s(R.string.tab_settings))
        val rows = listOf(
            R.string.push_notification to "android.settings.APP_NOTIFICATION_SETTINGS",
            R.string.privacy_policy to s(R.string.privacy_policy),
            R.string.terms_of_use to s(R.string.terms_of_use),
            R.string.faq to "F.A.Q",
            R.string.contact_us to s(R.string.contact_us),
            R.string.rate_the_app to Intent.ACTION_VIEW,
        )
        for ((row, expected) in rows) {
            f.click(s(row))
            val next = nextStarted()!!
            assertEquals(s(row), expected, next.getStringExtra("title") ?: next.action)
            comeBack()
        }
        f.click(s(R.string.consentement_settings))
    }

    @Test
    fun darkModeChoiceIsStoredAndTheSameChoiceAgainIsRefused() {
        val f = openAccount()
        f.click(s(R.string.tab_settings))
        f.click(s(R.string.dark_mode))
        assertEquals(2, com.gardenor.optimusprime.utils.Prefs(app).darkMode)
        assertTrue(main.darkModeUpdate)
        f.viewModel.clickOnDarkMode(2, main)
        assertEquals(s(R.string.feature_disabled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyPushIdPutsTheInstallationIdOnTheClipboard() {
        val f = openAccount()
        f.viewModel.copyPushNotificationDeviceId(main)
        val clip = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals(com.batch.android.Batch.User.getInstallationID(), clip.getItemAt(0).text)
    }

    @Test
    fun pagesStartedFromTheViewModelAndFragment() {
        val f = openAccount()
        com.gardenor.optimusprime.utils.livedata.call(f.viewModel.clickOnManageMyCards)
        idle()
        assertEquals("ManageMyCardsActivity", started())
        f.viewModel.openUpgradePremium(main)
        assertEquals(s(f.viewModel.upgradePremiumText), webTitle())
        f.openRewardsItemPage("https://img.cinema.example/rewards/popcorn.html")
        assertEquals(s(R.string.your_rewards), webTitle())
    }

    @Test
    fun deeplinksOpenCardsTicketAndLogin() {
        openAccount("cards")
        assertEquals("CardHolderActivity", started())
        openAccount("ticket/GR7001")
        assertEquals("GR7001", nextStarted()!!.getStringExtra("ticketIdOrBarcode"))
        val f = openAccount("login")
        assertTrue(f.has(s(R.string.login_loyalty_title)))
    }

}
