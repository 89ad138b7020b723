/*
 * Drives screens shared across the app through Robolectric: the main screen's toolbar menu and
 * More sheet, the web page activity, the sign-up activity and the checkout links. Each test builds
 * an activity, clicks views or menu items, then reads the next started intent or latest dialog
 * from the shadows. nextStartedActivity consumes the intent it returns, so a null right after a
 * click shows that the click started nothing. Link guards that block a second opening are re-armed
 * by pausing and resuming the activity.
 */
package com.gardenor.optimusprime.ui.common

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.batch.android.Batch
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.account.signup.SignupActivity
import com.gardenor.optimusprime.ui.booking.BookingCheckoutFragment
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.utils.UserManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CommonScreensTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Runs everything posted to the main looper, so clicks, fragment transactions and dialogs take
     * effect before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Connects a member with a session and refresh token but no profile.
     */
    private fun connect() = UserManager(app).connectUser(ConnectionData("SESSION-1", "REFRESH-1", null))

    /** Hosts a fragment in the sign-up activity (an AppCompat BaseActivity with a container). */
    private fun host(fragment: Fragment, inContainer: Boolean = false) =
        Robolectric.buildActivity(SignupActivity::class.java, SignupActivity.newIntent(app)).setup().also { c ->
            c.get().supportFragmentManager.beginTransaction().apply {
                // In the container the fragment is laid out in the activity; otherwise it is added
                // without a container under the tag "menu".
                if (inContainer) replace(R.id.container, fragment) else add(fragment, "menu")
            }.commitNow()
            idle()
        }

    @Test
    fun mainScreenToolbarCardHolderAndMoreSheet() {
        // The Theaters tab puts the account menu in the main screen's toolbar (opened by its link: the Movies
        // tab's spinner, if left running, would keep the next tests' idle() busy)
        val controller = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, "theater")).setup().also { idle() }
        val activity = controller.get()
        val menu = shadowOf(activity).optionsMenu
        assertTrue(menu.findItem(R.id.action_card_holder) != null && menu.findItem(R.id.action_more) != null)

        // Card holder opens once; the guard holds until the fragment resumes again
        shadowOf(activity).clickMenuItem(R.id.action_card_holder)
        assertEquals(CardHolderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        shadowOf(activity).clickMenuItem(R.id.action_card_holder)
        assertNull(shadowOf(activity).nextStartedActivity)
        controller.pause().resume()
        shadowOf(activity).clickMenuItem(R.id.action_more)
        // The More sheet is a BottomSheetDialog, and its rows are looked up on the dialog rather
        // than on the activity.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        // Not connected: no logout row; Batch is the provider and not opted out: the push id row shows
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.logout)!!.visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.batch_id)!!.visibility)

        // FAQ opens the web page; a second link in the same visit is ignored
        sheet.findViewById<View>(R.id.faq)!!.performClick()
        val faq = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, faq.component?.className)
        assertEquals("https://www.cinema.example/frequently-asked-questions", faq.getStringExtra("url"))
        sheet.findViewById<View>(R.id.cgu)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        sheet.findViewById<View>(R.id.batch_id)!!.performClick()
        // Clicking the push id row copies the Batch installation id to the clipboard as the first
        // clip item.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(Batch.User.getInstallationID(), clip.getItemAt(0).text.toString())
        // The sheet is cancelled and the looper idled, so the next menu click builds a new sheet.
        sheet.cancel()
        idle()

        // Back from the page: links re-armed; a connected member sees logout and can log out
        controller.pause().resume()
        connect()
        // connect() runs only after the resume, yet the new sheet shows logout, so the sheet reads
        // the connection state when it opens.
        shadowOf(activity).clickMenuItem(R.id.action_more)
        val sheet2 = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet2.findViewById<View>(R.id.privacy)!!.performClick()
        assertEquals("https://www.cinema.example/privacy-policy", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        assertEquals(View.VISIBLE, sheet2.findViewById<View>(R.id.logout)!!.visibility)
        // Logout both dismisses the sheet and disconnects the member.
        sheet2.findViewById<View>(R.id.logout)!!.performClick()
        idle()
        assertFalse(sheet2.isShowing)
        assertFalse(UserManager(app).isConnected())
    }

    @Test
    fun webviewActivityLoadsPageWithDeviceButNoSessionTokenAndGoesBackInsideTheSite() {
        connect()
        val intent = WebviewActivity.newIntent(app, "Terms", "https://www.cinema.example/terms", true)
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        idle()
        val webview = activity.findViewById<WebView>(R.id.webview)
        // The loaded URL is parsed so each query parameter can be checked on its own, whatever
        // their order.
        val loaded = Uri.parse(shadowOf(webview).lastLoadedUrl)
        assertEquals("android", loaded.getQueryParameter("device"))
        // the member's session id is not handed to another site
        assertNull(loaded.getQueryParameter("token"))
        assertEquals("Terms", activity.title)

        // A link without the device parameter is reloaded with it
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://www.cinema.example/page2")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client handled the link itself, reloading it with
        // device=android appended.
        assertTrue(shadowOf(webview).webViewClient.shouldOverrideUrlLoading(webview, link))
        assertEquals("https://www.cinema.example/page2?device=android", shadowOf(webview).lastLoadedUrl)

        // A JS alert shows as a dialog
        shadowOf(webview).webChromeClient!!.onJsAlert(webview, null, "Seat taken", null)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Seat taken", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.dismiss()

        // Back goes back inside the site while it can, then closes the activity
        shadowOf(webview).setCanGoBack(true)
        // Back goes through the OnBackPressedDispatcher, so the activity's callback decides. With
        // canGoBack true it calls goBack once and stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webview).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webview).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signupActivityShowsTheSignupPage() {
        val activity = Robolectric.buildActivity(SignupActivity::class.java, SignupActivity.newIntent(app)).setup().get()
        idle()
        // The page is found by its fragment tag; that fragment's root view is the WebView itself.
        val page = activity.supportFragmentManager.findFragmentByTag("booking_webview")!!.view as WebView
        assertEquals("https://www.cinema.example/sign-up", shadowOf(page).lastLoadedUrl)
        assertEquals(activity.getString(R.string.sign_up), activity.title)
    }

    @Test
    fun checkoutLinksOpenPrivacyAndTerms() {
        val fragment = BookingCheckoutFragment()
        val activity = host(fragment, inContainer = true).get()
        // The fragment's root is a LinearLayout whose first child opens the privacy page and whose
        // second opens the terms, each through an intent carrying url and title extras.
        val links = fragment.view as LinearLayout
        links.getChildAt(0).performClick()
        assertEquals("https://www.cinema.example/privacy-policy", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        links.getChildAt(1).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals("https://www.cinema.example/rewards-terms-and-conditions", terms.getStringExtra("url"))
        assertEquals(activity.getString(R.string.terms_and_conditions), terms.getStringExtra("title"))
    }
}
