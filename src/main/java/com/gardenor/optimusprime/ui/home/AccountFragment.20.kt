package com.gardenor.optimusprime.ui.home

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.ui.account.cardholder.GiftCardItem
import com.gardenor.optimusprime.ui.account.signup.SignupActivity
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.ui.payment.giftcard.ManageMyCardsActivity
import com.gardenor.optimusprime.ui.ticket.MyTicketsActivity
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import io.didomi.sdk.Didomi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountFragment : Fragment() {

    // Keeps repeated taps from opening a screen twice; cleared on resume and on logout.
    private var hasClickedOnce: Boolean = false

    companion object {
        fun instance(deeplink: String) = AccountFragment().apply {
            BundleManager().attachDeeplink(deeplink).into(this)
        }
    }

    private fun openSignupPage() {
        requireActivity().startActivity(SignupActivity.newIntent(requireContext()))
    }

    private fun openAllMyTicketsPage() {
        requireActivity().startActivity(MyTicketsActivity.newIntent(requireContext()))
    }

    private fun openConsentementPopup() {
        // The host activity must be an AppCompatActivity, or this cast throws.
        Didomi.getInstance().showPreferences(activity as AppCompatActivity)
    }

    fun openCgu() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(R.string.terms_of_use), "https://www.cinema.example/rewards-terms-and-conditions", false))
        }
    }

    fun openFaq() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), "F.A.Q", "https://www.cinema.example/frequently-asked-questions", false))
        }
    }

    fun openPrivacyPolicy() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(R.string.privacy_policy), "https://www.cinema.example/privacy-policy", false))
        }
    }

    fun contactUs() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            Utils.contactUs(requireContext())
        }
    }

    fun rateApp() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            Utils.openAppOnPlayStore(requireActivity())
        }
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun addCardToGoogleWallet(card: GiftCardItem?) {
        lifecycleScope.launch(Dispatchers.Main) {
        }
    }

    private fun addCardWithCapitainWallet() {
        val profile = UserManager(requireContext()).profile
        val url = profile?.capitainWalletLink
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun addCard() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            // The result comes back to this fragment under REQUEST_ADD_CARD_RESULT.
            startActivityForResult(ManageMyCardsActivity.newIntent(requireContext()), ManageMyCardsActivity.REQUEST_ADD_CARD_RESULT)
        }
    }

    private fun logout(pagerState: PagerState) {
        // The stored session is cleared before the view model flags are set to false and the pager
        // is moved back to its first page.
        UserManager(requireContext()).disconnectUser()
        viewModel?.userConnected?.value = false
        viewModel.isPremium().value = false
        viewModel?.clickOnLoginButton
        viewModel?.scrollToPageZero(pagerState)
        // Cleared so the next tap after logout opens its screen.
        hasClickedOnce = false
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the guarded buttons each time the user returns here, for example after
        // closing a screen opened from this page; without it they would stay inactive after the
        // first tap.
        hasClickedOnce = false
        // The title is set only while this fragment is shown, so a hidden instance does not
        // overwrite the current page's title.
        if (isVisible) requireActivity().title = accountPageTitle(requireContext())
        viewModel.userConnected.value = UserManager(requireContext()).isConnected()
        viewModel.isPremium().value = UserManager(requireContext()).isPremium()
        viewModel.hasFidelity.value = UserManager(requireContext()).hasLoyaltyAccount()
        // Account data is fetched only for a connected user.
        if (UserManager(requireContext()).isConnected()) viewModel.fetchAllAccountData(requireActivity())
        cardHolderVM.fetchCardBalancesIfRequired()
    }

    /**
     * One tab's title and the composable content shown for it.
     */
    data class TabRowItem(val title: String, val screen: @Composable () -> Unit)
}
