package com.gardenor.optimusprime.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.gms.recaptcha.Recaptcha
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.LoginUserInfo
import com.gardenor.optimusprime.databinding.DialogInviteUserChangePswdBinding
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.ui.payment.giftcard.ManageMyCardsActivity
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.RecaptchaListener
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils

class AccountFragment : Fragment() {
    // prevent multiple click when a movement is starting
    private var hasClickedOnce = false

    /**
     * A null or empty input gives "". Anything else must match the API date format.
     */
    fun formatExpiracyDate(expiracy: String?): String =
        if (expiracy.isNullOrEmpty()) {
            ""
        } else {
            val date = Utils.apiDateFormat.parse(expiracy)
            Utils.displayDateWithDashFormat.format(
                date
            )
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.clickOnSubscribeLoyalty.observe(viewLifecycleOwner) {
            // This handler and the others below run only while the guard is clear. In this file,
            // only the login callbacks clear it again.
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openJoinLoyaltyPage()
            }
        }

        viewModel.clickOnShowRewards.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openLoyaltyRewardsPage()
            }
        }

        viewModel.clickOnGetTicket.observe(viewLifecycleOwner) {
            // The cast throws if the fragment is hosted outside MainActivity. This handler does
            // not use the click guard.
            val toolbar = activity as MainActivity
            toolbar.binding.bottomNavigation.selectedItemId = R.id.action_movies
        }

        viewModel.clickOnSignupButton.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openSignupPage()
            }
        }

        viewModel.clickOnManageMyCards.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openMyCards()
            }
        }

        viewModel.clickOnAllMyTickets.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openAllMyTicketsPage()
            }
        }

        viewModel.clickOnTicket.observe(viewLifecycleOwner) { ticketId ->
            if (!hasClickedOnce) {
                hasClickedOnce = true
                requireActivity().startActivity(
                    TicketStubActivity.newIntent(requireContext(), ticketId, false)
                )
            }
        }

        handleDeeplink()
    }

    companion object {
        /**
         * The deeplink is stored in the fragment arguments rather than a field, so it is still
         * there after the fragment is recreated.
         */
        fun instance(deeplink: String): AccountFragment =
            AccountFragment().apply {
                BundleManager()
                    .attachDeeplink(deeplink)
                    .into(this)
            }
    }

    private fun handleDeeplink() {
        val deeplink = BundleManager()
            .from(arguments)
            .extractDeeplink()

        // An empty deeplink does nothing.
        if (deeplink.isNotEmpty()) {
            // Checks run in this order and the first substring match wins, so a link containing
            // both "cards" and "shop" opens the card holder.
            if (deeplink.contains("cards")) {
                openCardHolder()
            } else if (deeplink.contains("shop")) {
                val userManager = UserManager(requireContext())
                if (userManager.isConnected()) {
                    // The value is read once here. A null value counts as no fidelity and opens
                    // the join page.
                    if (viewModel.hasFidelity.value == true) {
                        openLoyaltyRewardsPage()
                    } else {
                        openJoinLoyaltyPage()
                    }
                }
            } else if (deeplink.contains("ticket/")) {
                // Takes the last path segment as the barcode, e.g. "app/ticket/AB12" gives "AB12".
                // A trailing slash yields an empty barcode.
                val ticketBarcode = deeplink.split("/").last()
                startActivity(TicketStubActivity.newIntent(requireContext(), ticketBarcode, false))
            } else {
                val userManager = UserManager(requireContext())
                if (!userManager.isConnected()) {
                    if (deeplink.contains("login")) {
                        // if it was only login we should either do something or remove that section
                    }
                }
            }
        }
    }

    private fun openCardHolder(cardNumber: String? = null) {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(
                CardHolderActivity.newIntent(
                    requireContext(),
                    cardNumber,
                )
            )
        }
    }

    fun onClickForgotPassword() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            val intent = WebviewActivity.newIntent(requireContext(), getString(
                R.string.reset_password), "https://www.moviehouse.example/permalink/loyalty/forgotten-password", false
            )
            requireActivity().startActivity(intent)
        }
    }

    fun onClickLogin() {
        // Returns silently if either field has no value yet.
        val login = loginViewModel.loginLD.value ?: return
        val password = loginViewModel.passwordLD.value ?: return
        startLogin(LoginUserInfo(login, password))
    }

    fun startLogin(loginUserInfo: LoginUserInfo) {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            loginViewModel.loading.value = true
            loginUser(loginUserInfo)
        }
    }

    fun loginUser(it: LoginUserInfo, token: String? = null) {
        loginViewModel.errorConnexion.value = false
        loginViewModel.loading.value = true
        // Sets the guard even when called directly rather than through startLogin, so the resets
        // in both callbacks below always have a matching set. With an empty identifier or password
        // no request is sent and neither callback runs.
        hasClickedOnce = true
        if (!it.identifier.isNullOrEmpty() && !it.password.isNullOrEmpty()) {
            InjectorUtils.provideRepository(requireContext()).loginUser(requireContext(), it, token, object : LoginListener {
                    override fun onSuccess(connexionData: ConnectionData) {
                        UserManager(requireContext()).connectUser(connexionData)
                        viewModel.userConnected.value = UserManager(requireContext()).isConnected()
                        // The card number is assigned only when the profile has one. Otherwise the
                        // previous value is kept.
                        UserManager(requireContext()).getProfile()?.loyaltyCard?.cardNumber?.let {
                            cardHolderVM.loyaltyCardNumber = it
                        }
                        viewModel.isPremium.value = UserManager(requireContext()).isPremium()
                        loginViewModel.errorInputFields.value = false
                        loginViewModel.errorConnexion.value = false
                        loginViewModel.loading.value = false
                        hasClickedOnce = false
                    }

                    // A null hasToChangePassword is treated as false. The reconnect dialog appears
                    // only on an explicit true.
                    override fun onFailed(hasToChangePassword: Boolean?) {
                        loginViewModel.errorInputFields.value = true
                        loginViewModel.loading.value = false
                        hasClickedOnce = false
                        if (hasToChangePassword == true) {
                            openBottomSheetDialogReconnectUser()
                            loginViewModel.errorConnexion.value = true
                        }
                    }
                })
        }
    }

    fun checkRecaptcha(recaptchaListener: RecaptchaListener) {
        // Requires the host to be MainActivity. If the handle is null, neither listener is ever
        // called.
        val recaptchaHandle: RecaptchaHandle? = (requireActivity() as MainActivity).handle

        if (recaptchaHandle != null) {
            Recaptcha.getClient(requireActivity())
                .execute(
                    recaptchaHandle,
                    RecaptchaAction("login")
                )
                .addOnSuccessListener {
                    recaptchaListener.onSuccess(it)
                }
                .addOnFailureListener { e ->
                    recaptchaListener.onFailed(e)
                }
        }
    }

    fun openBottomSheetDialogReconnectUser() {
        val dialog = BottomSheetDialog(requireContext())
        val binding = DialogInviteUserChangePswdBinding.inflate(layoutInflater)
        binding.dialogDisconnectUserLater.setOnClickListener {
            dialog.dismiss()
        }
        binding.dialogDisconnectUserGoToLogin.setOnClickListener {
            dialog.dismiss()
            startActivity(
                WebviewActivity.newIntent(
                    requireContext(), "Changer de mot de passe",
                    "https://www.moviehouse.example/permalink/loyalty/forgotten-password", false
                )
            )
        }
        dialog.setContentView(binding.root)
        // Not cancelable, so the sheet closes only through one of its two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    fun clickOnMyInfos() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(
                R.string.contact_info), "", false
            ))
        }
    }

    fun clickOnNotificationsSettings() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            openNotificationsSettings()
        }
    }

    private fun openNotificationsSettings() {
        val intent = Intent()
        // Sets both the "app_package"/"app_uid" extras and the provider's APP_PACKAGE extra,
        // because different Android versions read different keys for this settings screen.
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", requireContext().packageName)
        intent.putExtra("app_uid", requireContext().applicationInfo.uid)
        intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        startActivity(intent)
    }

    private fun openMyCards() =
        startActivity(
            ManageMyCardsActivity.newIntent(requireContext())
        )

    fun openJoinLoyaltyPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.join_loyalty), "", false)
            requireActivity().startActivity(intent)
    }

    fun openLoyaltyRewardsPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.your_rewards), "", false)
            requireActivity().startActivity(intent)
    }

    fun openRewardsItemPage(url: String) {
        // A blank url opens nothing.
        if (url.isBlank()) return
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.your_rewards), url, false)
        requireActivity().startActivity(intent)
    }
    fun openBuyCardPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.buy_card), "", false)
        requireActivity().startActivity(intent)
    }

    fun openReloadCardPage() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            // A preferred cinema of 42 gives "?theater=42". With no profile or no preferred
            // cinema, the parameter is "".
            val cinemaParam = UserManager(requireContext()).getProfile()?.preferredCinema?.let { "?theater=$it" } ?: ""
            val intent = WebviewActivity.newIntent(
                requireContext(), getString(
                    R.string.reload_card
                ), cinemaParam, false
            )
            requireActivity().startActivity(intent)
        }
    }
}
