/*
 * Drives the Account tab of MainActivity under Robolectric by reading and acting on the Compose
 * semantics tree of the fragment's view, and checks which screens it starts and what it shows to a
 * logged-out and to a logged-in member. Each test starts the activity through openAccount, which
 * records main and controller for the other helpers. The helpers flatten the tree with all and
 * texts, wait with waitUntil while stepping the main looper, and read the next started intent from
 * the activity or the application shadow. Logged-in tests go through logIn, which types into the
 * first two text fields and waits for the greeting built from what the backend at
 * ServiceBuilder.baseUrl returns.
 */
package com.gardenor.optimusprime.ui.home

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.databinding.DataBindingUtil
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.ServiceBuilder
import com.gardenor.optimusprime.databinding.FragmentTicketEticketAndFoodBinding
import com.gardenor.optimusprime.databinding.FragmentTicketFoodAndBeverageBinding
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.FragmentUtils
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.UserManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** The Account tab of MainActivity, driven through its Compose semantics against the backend stand-in. */
class AccountFragmentTest : AppTest() {
    /**
     * Application context used for strings, preferences, system services, the clipboard and
     * started-activity checks.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Replaced by each openAccount call, so helpers such as nextStarted and comeBack work on the
     * activity opened last; reading it before any openAccount throws.
     */
    private lateinit var main: MainActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    private fun s(id: Int) = app.getString(id)

    /**
     * Advances the main looper clock by 20 ms five times, 100 ms in all, running the tasks due at
     * each step, so posted work and short delays complete without real waiting.
     */
    private fun idle() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /**
     * Polls cond, idling the looper and sleeping 40 ms of real time between tries, and fails with
     * the given label after 8 seconds; the real sleep gives work off the main thread time to
     * finish.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!cond()) {
            // The deadline is checked before each round, so a condition already true returns at
            // once without idling.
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
        // With a deeplink the activity picks the tab itself, so only a plain launch taps the
        // Account item of the bottom bar.
        if (deeplink == null) main.binding.bottomNavigation.findViewById<android.view.View>(R.id.action_account).performClick()
        idle()
        // The cast fails if the shown fragment is not the Account tab, which makes a wrong tab
        // show up as an error here.
        return FragmentUtils.currentFragment as AccountFragment
    }

    /**
     * The fragment's view is the Compose host; its first child is the root that owns the semantics
     * tree.
     */
    private fun root(f: AccountFragment): SemanticsNode = root(f.requireView() as ViewGroup)

    /**
     * measureAndLayoutForTest brings layout and semantics up to date before the tree is read, so
     * recent state changes and bounds are visible.
     */
    private fun root(compose: ViewGroup): SemanticsNode =
        (compose.getChildAt(0) as ViewRootForTest).run { measureAndLayoutForTest(); semanticsOwner.rootSemanticsNode }

    /** Back on the tab after a screen it opened (clears the fragment's click guard). */
    private fun comeBack() { controller.pause().resume(); idle() }

    /**
     * Depth first, each parent before its children, in tree order; the index searches later in
     * this file rely on that order to find the button that follows a given card.
     */
    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    /**
     * Joins the plain Text values with the EditableText of a text field, so a field also matches
     * on the text typed into it.
     */
    private fun texts(n: SemanticsNode) = (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))).map { it.text }

    /**
     * Matches the whole text exactly, so a greeting has to include its trailing comma.
     */
    private fun AccountFragment.find(text: String) = all(root(this)).firstOrNull { n -> texts(n).any { it == text } }
    private fun AccountFragment.has(text: String) = find(text) != null
    private fun AccountFragment.waitFor(text: String) = waitUntil(text) { has(text) }

    /**
     * Waits for the text, fails if its node has no click action, then runs the action straight
     * from the semantics and idles so the reaction has happened on return.
     */
    private fun AccountFragment.click(text: String) {
        waitFor(text)
        val action = find(text)!!.config.getOrNull(SemanticsActions.OnClick)
        assertNotNull("$text is not clickable", action)
        action!!.action!!.invoke()
        idle()
    }

    /**
     * Each call removes the intent it returns, so every started screen is read once; the
     * activity's own starts are looked at before the application's.
     */
    private fun nextStarted(): Intent? = shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    /**
     * Simple class name such as WebviewActivity, or null when nothing was started.
     */
    private fun started(): String? = nextStarted()?.component?.className?.substringAfterLast('.')

    @Test
    fun accountTabShowsBannerTabRowAndLoginForm() {
        val f = openAccount()
        val tabs = listOf(R.string.tab_account, R.string.tab_tickets, R.string.tab_history, R.string.tab_settings).map { s(it) }
        // Keeps only the tab names, in tree order; the first four must be the four tabs in this
        // order, and any later repeats are ignored.
        val order = all(root(f)).flatMap { texts(it) }.filter { it in tabs }
        assertEquals(tabs, order.take(4))
        assertTrue(f.has(s(R.string.login_loyalty_title)))
        // The action bar title of the activity follows the Account page title.
        assertEquals(accountPageTitle(main), main.title)
    }

    @Test
    fun forgotPasswordAndSignUpOpenTheirPages() {
        val f = openAccount()
        f.click(s(R.string.forgot_your_password))
        assertEquals("WebviewActivity", started())
        comeBack()
        // The sign-up button shows its label in upper case, so the search uses the upper-cased
        // string.
        f.click(s(R.string.signup).uppercase())
        assertEquals("SignupActivity", started())
    }

    /** The web page opened next: its title extra ("title"), or the class name for other screens. */
    private fun webTitle(): String? = nextStarted()?.let { it.getStringExtra("title") ?: it.component?.className }

    @Test
    fun contactUsFromTheLoginFormOpensTheContactPage() {
        val f = openAccount()
        // The contact link is a single text node made of the two strings joined by a space.
        f.click(s(R.string.contact_us_problem_part1) + " " + s(R.string.contact_us_problem_part2))
        assertEquals(s(R.string.contact_us), webTitle())
    }

    @Test
    fun settingsRowsOpenTheirPages() {
        val f = openAccount()
        f.click(s(R.string.tab_settings))
        // Each row paired with the title extra its web page gets, or with the intent action for
        // rows that open a system or store screen.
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
            // The row name is the assertion message, so a failure names the row; the title extra
            // is preferred and the intent action is used otherwise.
            assertEquals(s(row), expected, next.getStringExtra("title") ?: next.action)
            comeBack()
        }
        // The consent row is clicked last and nothing is checked after it.
        f.click(s(R.string.consentement_settings))
    }

    @Test
    fun darkModeChoiceIsStoredAndTheSameChoiceAgainIsRefused() {
        val f = openAccount()
        f.click(s(R.string.tab_settings))
        f.click(s(R.string.dark_mode))
        // Tapping the dark-mode row stores 2 in Prefs.darkMode and sets the activity's
        // darkModeUpdate flag.
        assertEquals(2, com.gardenor.optimusprime.utils.Prefs(app).darkMode)
        assertTrue(main.darkModeUpdate)
        // Asking again for the value just stored shows the feature_disabled toast instead.
        f.viewModel.clickOnDarkMode(2, main)
        assertEquals(s(R.string.feature_disabled), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyPushIdPutsTheInstallationIdOnTheClipboard() {
        val f = openAccount()
        f.viewModel.copyPushNotificationDeviceId(main)
        val clip = app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        // The clipboard must hold exactly the Batch installation ID.
        assertEquals(com.batch.android.Batch.User.getInstallationID(), clip.getItemAt(0).text)
    }

    @Test
    fun pagesStartedFromTheViewModelAndFragment() {
        val f = openAccount()
        // Fires the view-model event; the screen starts only after the fragment's observer runs,
        // hence the idle.
        com.gardenor.optimusprime.utils.livedata.call(f.viewModel.clickOnManageMyCards)
        idle()
        assertEquals("ManageMyCardsActivity", started())
        comeBack()
        com.gardenor.optimusprime.utils.livedata.call(f.viewModel.clickOnSubscribeLoyalty)
        idle()
        assertEquals(s(R.string.join_loyalty), webTitle())
        f.viewModel.openUpgradePremium(main)
        assertEquals(s(f.viewModel.upgradePremiumText), webTitle())
        // Whatever item page is opened, its web page gets the your_rewards title.
        f.openRewardsItemPage("https://img.cinema.example/rewards/popcorn.html")
        assertEquals(s(R.string.your_rewards), webTitle())
    }

    @Test
    fun deeplinksOpenCardsTicketAndLogin() {
        // Each openAccount builds a new activity, so nextStarted reads from that activity before
        // falling back to the application.
        openAccount("cards")
        assertEquals("CardHolderActivity", started())
        openAccount("ticket/GR7001")
        // The text after "ticket/" in the link is passed on unchanged as ticketIdOrBarcode.
        assertEquals("GR7001", nextStarted()!!.getStringExtra("ticketIdOrBarcode"))
        val f = openAccount("login")
        assertTrue(f.has(s(R.string.login_loyalty_title)))
    }

    // ---- Logged in (alex has 1250 points, cards GC10000001/GC10000002, tickets GR7001 tomorrow and GR7002 3 days ago)

    private fun AccountFragment.fields() = all(root(this)).filter { it.config.getOrNull(SemanticsActions.SetText) != null }

    /**
     * Pairs the first two settable fields, in tree order, with the identifier and the password;
     * any other field is left alone, and the text is set through the SetText action rather than
     * typed key by key.
     */
    private fun AccountFragment.type(identifier: String, password: String) {
        fields().zip(listOf(identifier, password)).forEach { (field, text) -> field.config[SemanticsActions.SetText].action!!(AnnotatedString(text)) }
        idle()
    }

    /**
     * The button label is upper case on screen.
     */
    private val loginButton get() = s(R.string.login).uppercase()
    /**
     * The button counts as enabled only when its node has no Disabled property.
     */
    private fun AccountFragment.loginEnabled() = find(loginButton)!!.config.getOrNull(SemanticsProperties.Disabled) == null

    /** Logs in through the form (as alex by default); the login brings the account data, without leaving the tab. */
    private fun AccountFragment.logIn(identifier: String = "alex.rivera@example.com", password: String = "Popcorn#2024", name: String = "Alex") {
        type(identifier, password)
        click(loginButton)
        // The greeting is hello_user, a space, the first name and a comma; it appears only once
        // the login answer has come back.
        waitFor("${s(R.string.hello_user)} $name,")
    }

    // The backend stand-in answers one request at a time: a request whose body never comes keeps it busy
    private fun holdBackend(): java.net.Socket = java.net.URI(ServiceBuilder.baseUrl).let { url ->
        java.net.Socket(url.host, url.port).apply {
            // The request declares a one-byte body but sends none, so the server keeps reading it;
            // the socket stays open until the test writes that byte and closes it.
            getOutputStream().write("POST /hold HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".toByteArray())
            getOutputStream().flush()
            // Gives the server time to take this request before the login call queues behind it.
            Thread.sleep(200)
        }
    }

    /**
     * Utils.now(offset) formatted as month-day-year in the US locale, the form the account page
     * prints its dates in.
     */
    private fun day(offset: Int) = SimpleDateFormat("MM-dd-yyyy", Locale.US).format(com.gardenor.optimusprime.utils.Utils.now(offset).time)

    /** The clickable ticket posters on the page shown. */
    private fun AccountFragment.posters() = all(root(this)).filter {
        // Only nodes with a real width count, which leaves out posters that are composed but not
        // laid out on screen; the description must be exactly the one word Image.
        it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.width > 0 &&
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("Image")
    }

    /**
     * Runs the node's click action directly and idles; it throws if the node has no click action.
     */
    private fun SemanticsNode.tap() { config[SemanticsActions.OnClick].action!!(); idle() }

    @Test
    fun loginButtonWaitsForBothFieldsShowsASpinnerThenTheAccountAndLogsOut() {
        val f = openAccount()
        // Both fields start empty, so the button is off.
        assertFalse(f.loginEnabled())
        f.type("alex.rivera@example.com", "")
        assertFalse("an empty password keeps the button off", f.loginEnabled())
        f.type("alex.rivera@example.com", "Popcorn#2024")
        assertTrue(f.loginEnabled())

        // Keeps the backend busy so that the login request stays pending and the spinner remains
        // on screen.
        val hold = holdBackend()
        // The click action is run by hand because click() idles afterwards, which would not end
        // while the spinner asks for frames.
        f.find(loginButton)!!.config[SemanticsActions.OnClick].action!!()
        // The spinner asks for a frame on every frame, so idling would not end while it spins: step the looper
        androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
        // Runs at most 50 single tasks and stops at the first one after which a progress-bar node
        // is in the tree.
        val spinner = (1..50).any {
            shadowOf(Looper.getMainLooper()).runOneTask()
            all(root(f)).any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null }
        }
        // While loading, the spinner takes the place of the login button.
        assertTrue(spinner && !f.has(loginButton))
        // Writes the one body byte the held request declared, so the server finishes it and goes
        // on to the login request.
        hold.getOutputStream().write('x'.code); hold.close()

        f.waitFor("${s(R.string.hello_user)} Alex,")
        // The points line shows the profile's 1250 points.
        f.waitFor("${s(R.string.my_points)} : 1250")
        assertTrue(UserManager(app).isConnected)
        assertFalse(f.has(s(R.string.login_loyalty_title)))

        // Logging out brings the login form back and clears the connection in UserManager.
        f.click(s(R.string.logout).uppercase())
        f.waitFor(s(R.string.login_loyalty_title))
        assertFalse(UserManager(app).isConnected)
    }

    @Test
    fun wrongPasswordMarksTheFieldsAndAPasswordToChangeOffersTheResetPage() {
        val f = openAccount()
        f.type("alex.rivera@example.com", "wrong")
        f.click(loginButton)
        // After a rejected password the error text shows under the form.
        f.waitFor(s(R.string.wrond_password))
        // Every settable field carries an error, and the button stays usable for another try.
        assertTrue(f.fields().all { it.config.getOrNull(SemanticsProperties.Error) != null })
        assertTrue(f.loginEnabled())
        assertFalse(UserManager(app).isConnected)

        // This member's password has to be changed: the login ends in a bottom sheet instead of
        // the account.
        f.type("casey.morgan@example.com", "Reset-Me-1")
        f.click(loginButton)
        waitUntil("the change-password sheet") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        // The sheet's go-to-login button opens the reset page in WebviewActivity, and the member
        // stays disconnected.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.dialog_disconnect_user_go_to_login).performClick()
        assertEquals("WebviewActivity", started())
        assertFalse(UserManager(app).isConnected)
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun loggedInAccountShowsPointsRewardsLoyaltyAndGiftCards() {
        val f = openAccount()
        f.logIn()
        // points, progress toward the cheapest reward not reached yet (free-ticket, 1500) and expiry date
        f.waitFor("${s(R.string.my_points)} : 1250")
        // 250 is 1500 minus the member's 1250 points, the points still missing for the next
        // reward.
        f.waitFor("250 points")
        f.waitFor("${s(R.string.reward_to_your_next)} Free 2D ticket")
        f.waitFor("${s(R.string.expiration_points)} ${day(180)}")
        // rewards grid (birthday-ticket is used already), loyalty card, gift cards with balance and date
        listOf("Snack", "Drink", "Ticket", "LC100200300", "GC10000001", "${s(R.string.use_before)} ${day(365)}").forEach { f.waitFor(it) }
        // balances are fetched on resume for the cards stored by then
        comeBack()
        // The balance is matched as a prefix, so whatever the page prints after the amount does
        // not matter.
        waitUntil("the card balance") { all(root(f)).flatMap { texts(it) }.any { it.startsWith("${s(R.string.balance)} 25.00") } }

        val nodes = all(root(f))
        val card = nodes.indexOfFirst { "GC10000001" in texts(it) }
        // Starts at the node of the first gift card and takes the first View card label after it
        // in tree order, which is that card's button.
        nodes.drop(card).first { s(R.string.view_card).uppercase() in texts(it) }.tap()
        // The card screen is given the card number as the card_number extra.
        assertEquals("GC10000001", nextStarted()!!.getStringExtra("card_number"))
        comeBack()
        f.click(s(R.string.add_card).uppercase())
        assertEquals("ManageMyCardsActivity", started())
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun ticketsTabOpensTicketsAllTicketsOrTheMoviesTabWhenThereIsNone() {
        val f = openAccount()
        f.click(s(R.string.tab_tickets))
        // Logged out, the tickets page shows the no-ticket text.
        f.waitFor(s(R.string.no_ticket_to_render))
        // Its get-tickets button moves the bottom bar to Movies and shows the Movies fragment.
        f.click(s(R.string.get_tickets).uppercase())
        assertEquals(R.id.action_movies, main.binding.bottomNavigation.selectedItemId)
        assertTrue(FragmentUtils.currentFragment is MoviesFragment)

        // Selecting Account again through the bar brings back the same fragment f, so the helpers
        // keep working on it.
        main.binding.bottomNavigation.selectedItemId = R.id.action_account
        idle()
        f.logIn()
        waitUntil("the upcoming ticket") { f.posters().isNotEmpty() }
        // sorted by showtime: GR7001 (tomorrow) is the last one
        f.posters().last().tap()
        // The ticket screen gets the booking reference as ticketIdOrBarcode.
        assertEquals("GR7001", nextStarted()!!.getStringExtra("ticketIdOrBarcode"))
        comeBack()
        f.click(s(R.string.all_my_tickets).uppercase())
        assertEquals("MyTicketsActivity", started())
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun historyTabShowsPastTicketsAndRewardOrdersTenAtATime() {
        val f = openAccount()
        f.logIn()
        f.click(s(R.string.tab_history))
        f.waitFor("2 x Adult - The Last Orbit")
        f.waitFor("Large popcorn")
        // Adds ten orders, dated on days 11 to 20 of one month; with them the history holds more
        // orders than one page shows, and Extra order 1, the earliest of the ten, is left for the
        // show-more button.
        runBlocking { (1..10).forEach { MyDatabase[app].rewardOrdersDao().insert(RewardOrderItem("X$it", "Extra order $it", "2020-01-${10 + it}T10:00:00", 1.0)) } }
        f.waitFor(s(R.string.show_more))
        assertFalse("the oldest order waits for 'more'", f.has("Extra order 1"))
        f.click(s(R.string.show_more))
        f.waitFor("Extra order 1")
        // Once all orders are shown the show-more button goes away.
        assertFalse(f.has(s(R.string.show_more)))

        // Only the past ticket is on the history page, so there is exactly one poster to tap.
        waitUntil("the past ticket") { f.posters().size == 1 }
        f.posters().single().tap()
        assertEquals("GR7002", nextStarted()!!.getStringExtra("ticketIdOrBarcode"))
    }

    @Test
    fun filmReminderSwitchRemovesThenCreatesTheRemindersOfFutureTickets() {
        val f = openAccount()
        f.logIn()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // the fetched booking list schedules the reminder of GR7001 (reminders are on by default)
        waitUntil("the reminder of the booking") { alarms.scheduledAlarms.size == 1 }
        f.click(s(R.string.tab_settings))
        // The settings page has a single toggleable node; single throws if there are none or
        // several.
        fun switch() = all(root(f)).single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        assertEquals(ToggleableState.On, switch().config[SemanticsProperties.ToggleableState])

        switch().tap()
        // Turning the switch off clears the preference and cancels the scheduled alarm.
        waitUntil("reminders removed") { !Prefs(app).filmReminder && alarms.scheduledAlarms.isEmpty() }
        waitUntil("the switch off") { switch().config[SemanticsProperties.ToggleableState] == ToggleableState.Off }
        switch().tap()
        // Turning it back on stores the preference and schedules the reminder of the future ticket
        // again.
        waitUntil("reminders created") { Prefs(app).filmReminder && alarms.scheduledAlarms.size == 1 }
    }

    @Test
    fun shopDeeplinkOpensTheLoyaltyRewardsOfAConnectedMember() {
        // The login is kept in UserManager, so the activity opened next by the shop deeplink sees
        // a connected member.
        openAccount().logIn()
        openAccount("shop")
        assertEquals(s(R.string.your_rewards), webTitle())
    }

    @Test
    fun resumeRefetchesProfileRewardsOrdersBookingsAndCardBalances() {
        val f = openAccount()
        f.logIn()
        f.waitFor("GC10000001")
        val db = MyDatabase[app]
        runBlocking(kotlinx.coroutines.Dispatchers.IO) {
            listOf("reward", "reward_order", "booking", "balance_gift_card").forEach { db.openHelper.writableDatabase.execSQL("DELETE FROM $it") }
        }
        val user = UserManager(app)
        // Stores the same session with 1 point, so the points shown can return to 1250 only
        // through a new profile fetch.
        user.connectUser(ConnectionData(user.sessionId, user.memberRefreshToken, user.profile!!.copy(points = 1)))

        comeBack()
        // Waits until every table has rows again and the stored profile is back to 1250 points.
        waitUntil("the account data") {
            runBlocking(kotlinx.coroutines.Dispatchers.IO) {
                db.openHelper.readableDatabase.let { sql ->
                    listOf("reward", "reward_order", "booking", "balance_gift_card").all { t -> sql.query("SELECT * FROM $t").use { it.count > 0 } }
                }
            } && UserManager(app).profile?.points == 1250
        }
        // the points card follows the fetched profile: 1250 points, 250 to the next reward
        f.waitFor("${s(R.string.my_points)} : 1250")
        f.waitFor("250 points")
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun logoutClearsTheMembersTicketsAndCardsAndTheNextMemberGetsOnlyTheirs() {
        val f = openAccount()
        f.logIn("jordan.lee@example.com", "Matinee!88", "Jordan")
        // GC20000002 is this member's gift card.
        f.waitFor("GC20000002")
        f.click(s(R.string.tab_tickets))
        waitUntil("jordan's ticket") { f.posters().isNotEmpty() }
        f.click(s(R.string.logout).uppercase())
        f.click(s(R.string.tab_tickets))
        // After the logout the tickets page has no tickets left.
        f.waitFor(s(R.string.no_ticket_to_render))
        f.click(s(R.string.tab_account))
        f.logIn()
        f.waitFor("GC10000001")
        // The member who logs in next gets their own card and not the previous member's.
        assertFalse(f.has("GC20000002"))
    }

    /** The pass token that the screen handed to Google Wallet (the stand-in's save request), once it came. */
    private fun walletToken(screen: android.app.Activity): String? = shadowOf(screen).nextStartedActivity?.getStringExtra("jwt")

    @Test
    @Config(qualifiers = "h2000dp")
    fun ticketWithFoodShowsTheFoodTicketStartsTheOrderAndSavesBothTicketsToGoogleWallet() {
        val f = openAccount()
        f.logIn()
        f.click(s(R.string.tab_tickets))
        waitUntil("the upcoming ticket") { f.posters().isNotEmpty() }
        f.posters().last().tap()
        // Builds the ticket screen from the intent that tapping the poster started.
        val ticket = Robolectric.buildActivity(TicketStubActivity::class.java, nextStarted()).setup().get()
        // The data binding of the screen's root view, which holds the e-ticket and the food-ticket
        // container.
        val eticket = DataBindingUtil.getBinding<FragmentTicketEticketAndFoodBinding>(ticket.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!
        waitUntil("the food ticket") { eticket.foodTicket.childCount == 1 }
        val food = DataBindingUtil.getBinding<FragmentTicketFoodAndBeverageBinding>(eticket.foodTicket.getChildAt(0))!!
        // Exact receipt text: 8.50 plus 9.00 gives the 17.50 total, each price set off by two
        // spaces.
        waitUntil("the order lines") { food.orderLines.text.toString() == "1 x Large popcorn  $8.50\n2 x Soda  $9.00\nTotal  $17.50" }
        waitUntil("the order not started") { food.startMyOrder.isEnabled && food.orderStatus.text.toString() == s(R.string.send_my_order_1h_before_showtime) }
        food.startMyOrder.performClick()
        // Starting the order turns the button off and changes the status line to in progress.
        waitUntil("the order started") { !food.startMyOrder.isEnabled && food.orderStatus.text.toString() == s(R.string.send_my_order_in_progress) }

        for (button in listOf(food.addGooglePay, eticket.addGooglePay)) {
            assertTrue(button.drawable == null && button.contentDescription == s(R.string.save_to_google_pay)) // its word, not the platform's save icon
            button.performClick()
            // Waits until the screen starts an activity whose jwt extra is not empty.
            waitUntil("the pass handed to Google Wallet") { walletToken(ticket)?.isNotEmpty() == true }
            // The button is visible again after the pass has been handed over.
            waitUntil("the button back") { button.visibility == android.view.View.VISIBLE }
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun cardHolderShowsEachCardsBalanceAndExpiryAndSavesTheLoyaltyCardToGoogleWallet() {
        openAccount().logIn()
        openAccount("cards")
        // Builds the card holder screen from the intent started by the cards deeplink.
        val holder = Robolectric.buildActivity(CardHolderActivity::class.java, nextStarted()).setup().get()
        // The first child of the content view is the Compose host of the card list.
        val compose = holder.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        fun nodes() = all(root(compose))
        // The gift card shows its balance in USD.
        waitUntil("the gift card's balance") { nodes().any { "${s(R.string.card_credit_left)} 25.00 USD" in texts(it) } }
        assertTrue(nodes().any { "${s(R.string.use_before)} ${day(365)}" in texts(it) })

        // Only the loyalty card can be saved: the button shows on it alone
        assertEquals(1, nodes().count { s(R.string.save_to_google_pay) in texts(it) })
        val loyalty = nodes().indexOfFirst { "LC100200300" in texts(it) }
        // The first save button after the loyalty card's node in tree order is that card's button.
        nodes().drop(loyalty).first { s(R.string.save_to_google_pay) in texts(it) }.tap()
        waitUntil("the loyalty pass handed to Google Wallet") { walletToken(holder)?.isNotEmpty() == true }
    }
}
