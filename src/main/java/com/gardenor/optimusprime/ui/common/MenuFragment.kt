/*
 * Base fragment that adds an account menu to the toolbar when showMenu is set. onCreateOptionsMenu
 * inflates menu_account, and onOptionsItemSelected sends the card-holder item to
 * CardHolderActivity and the more item to a bottom sheet. The sheet offers consent settings,
 * logout, rating, contact, FAQ, terms and privacy pages, and copying of the Batch installation ID.
 * Two flags block repeated taps: hasClickedOnce for toolbar items and hasClickedInMenuOnce for
 * sheet entries. onResume clears both flags.
 */
package com.gardenor.optimusprime.ui.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.batch.android.Batch
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.OptimusRepository
import com.gardenor.optimusprime.databinding.DialogAccountMenuBinding
import com.gardenor.optimusprime.model.PushNotificationProvider
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils

import io.didomi.sdk.Didomi

@Suppress("TooManyFunctions")
open class MenuFragment : Fragment() {
    /**
     * Read in onCreate and onCreateOptionsMenu, so it must be set before onCreate runs for the
     * menu to be registered.
     */
    var showMenu: Boolean = false

    // Guards against opening screens several times on repeated clicks
    private var hasClickedOnce = false
    /**
     * Shared by the terms, FAQ, privacy and contact entries: after the first one launches, the
     * other three do nothing until onResume clears the flag.
     */
    private var hasClickedInMenuOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without setHasOptionsMenu, the host never calls this fragment's menu callbacks.
        if (showMenu)
            setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_card_holder -> {
                // The first tap sets the guard and opens the screen. Later taps fall through to
                // Fragment's default, which returns false, until onResume or cancelling the sheet
                // clears the guard.
                if (!hasClickedOnce) {
                    hasClickedOnce = true
                    openCardsViewHolder()
                    true
                } else {
                    super.onOptionsItemSelected(item)
                }
            }
            R.id.action_more -> {
                if (!hasClickedOnce) {
                    hasClickedOnce = true
                    openBottomSheetMenu()
                    true
                } else {
                    super.onOptionsItemSelected(item)
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens the card holder screen
     * */
    fun openCardsViewHolder() {
        val cardHolderIntent = CardHolderActivity.newIntent(requireContext())
        startActivity(cardHolderIntent)
    }

    /**
     * Open a custom BottomSheet dialog menu with :
     * consent settings, logout, FAQ, Rate this App, contact us, Terms of use, Privacy policy, push notification ID
     * */
    @Suppress("LongMethod")
    open fun openBottomSheetMenu() {
        val dialog = BottomSheetDialog(requireContext())
        val view = DialogAccountMenuBinding.inflate(layoutInflater)

        // Show logout only if user is already logged in
        if (!UserManager(requireContext()).isConnected()) {
            view.logout.visibility = View.GONE
            view.separatorLoginLogout.visibility = View.GONE
        }

        if ("https://www.cinema.example/frequently-asked-questions".isEmpty()) {
            view.faq.visibility = View.GONE
            view.separatorFaq.visibility = View.GONE
        }

        if ("https://www.cinema.example/contact-us".isEmpty()) {
            view.contactUs.visibility = View.GONE
            view.separatorContactUs.visibility = View.GONE
        }

        // Hide batch ID when Batch is not the provider or the user opted out of it
        if (BuildConfig.FEATURE_PUSH_NOTIFICATIONS != PushNotificationProvider.batch || Batch.isOptedOut(requireContext())) {
            view.batchId.visibility = View.GONE
            view.separatorBatchId.visibility = View.GONE
        }

        view.consentementSettings.setOnClickListener {
            openConsentementPopup()
        }

        view.faq.setOnClickListener {
            openFaq()
        }

        view.logout.setOnClickListener {
            // Cleared here because logout dismisses the sheet, and dismissing does not run the
            // cancel listener.
            hasClickedOnce = false
            logout(dialog)
        }
        // Rating is not guarded by hasClickedInMenuOnce, unlike the contact, privacy and terms
        // entries.
        view.rateApp.setOnClickListener { Utils.openAppOnPlayStore(requireActivity()) }
        view.contactUs.setOnClickListener { contactUs() }
        view.privacy.setOnClickListener { openPrivacyPolicy() }
        view.cgu.setOnClickListener { openCgu() }

        // Make batch ID clickable
        view.batchId.setOnClickListener {
            val clipboard: ClipboardManager =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val batchIdInClipboard =
                ClipData.newPlainText("identifiant_notification", Batch.User.getInstallationID())
            clipboard.setPrimaryClip(batchIdInClipboard)
            Toast.makeText(requireContext(), getString(R.string.push_id_clipboard), Toast.LENGTH_SHORT).show()
        }

        dialog.setContentView(view.root)
        // Cancelling the sheet, by back press or a tap outside it, makes the toolbar items
        // tappable again.
        dialog.setOnCancelListener {
            hasClickedOnce = false
        }
        dialog.show()
        hasClickedOnce = true
    }

    private fun openConsentementPopup() {
        // The host must be an attached AppCompatActivity; otherwise the cast throws.
        Didomi.getInstance().showPreferences(activity as AppCompatActivity)
    }

    /**
     * Logs the user out, dismisses the menu and refreshes the options menu
     * */
    open fun logout(dialog: BottomSheetDialog) {
        // Runs in this order: repository logout, dismiss the sheet, then have the host rebuild the
        // toolbar menu through onCreateOptionsMenu.
        val optimusRepository: OptimusRepository = InjectorUtils.provideRepository(requireContext())
        optimusRepository.logoutUser(requireContext())
        dialog.dismiss()
        requireActivity().invalidateOptionsMenu()
    }

    fun openCgu() {
        if (!hasClickedInMenuOnce) {
            hasClickedInMenuOnce = true
            startActivity(
                WebviewActivity.newIntent(
                    requireContext(),
                    getString(R.string.terms_of_use),
                    "https://www.cinema.example/rewards-terms-and-conditions",
                    false
                )
            )
        }
    }

    fun openFaq() {
        if (!hasClickedInMenuOnce) {
            hasClickedInMenuOnce = true
            startActivity(
                WebviewActivity.newIntent(
                    requireContext(),
                    "F.A.Q",
                    "https://www.cinema.example/frequently-asked-questions",
                    false
                )
            )
        }
    }

    fun openPrivacyPolicy() {
        if (!hasClickedInMenuOnce) {
            hasClickedInMenuOnce = true
            startActivity(
                WebviewActivity.newIntent(
                    requireContext(),
                    getString(R.string.privacy_policy),
                    "https://www.cinema.example/privacy-policy",
                    false
                )
            )
        }
    }

    fun contactUs() {
        if (!hasClickedInMenuOnce) {
            hasClickedInMenuOnce = true
            Utils.contactUs(requireContext())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Mirrors the check in onCreate; without showMenu, nothing is inflated.
        if (showMenu) {
            inflater.inflate(R.menu.menu_account, menu)

            // findItem may return null, so the tint is skipped in that case. SRC_ATOP paints the
            // toolbar icon colour only where the icon is drawn, which keeps its shape.
            val item = menu.findItem(R.id.action_more)
            item?.icon?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.iconInToolbar),
                PorterDuff.Mode.SRC_ATOP
            )
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    /**
     * Coming back from any screen opened here clears both guards and rebuilds the toolbar menu.
     */
    override fun onResume() {
        super.onResume()
        hasClickedOnce = false
        hasClickedInMenuOnce = false
        requireActivity().invalidateOptionsMenu()
    }
}
