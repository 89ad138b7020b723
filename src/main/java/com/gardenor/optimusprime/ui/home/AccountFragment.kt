package com.gardenor.optimusprime.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderFragmentVM
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderFragmentVMFactory
import com.gardenor.optimusprime.ui.account.login.LoginFragmentVM
import com.gardenor.optimusprime.ui.account.login.LoginFragmentVMFactory
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.UIUtils

class AccountFragment : Fragment() {

    companion object {
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()
            BundleManager()
                .attachDeeplink(deeplink)
                .into(fragment)
            return fragment
        }
    }

    val viewModel: AccountFragmentVM by viewModels {
        val application = requireActivity().application
        val repository = InjectorUtils.provideRepository(requireContext())
        // This only works when the host activity is MainActivity; any other host fails the cast on
        // first access.
        AccountFragmentVMFactory(application, repository, (requireActivity() as MainActivity).loadingUserAccount)
    }

    val loginViewModel: LoginFragmentVM by viewModels { LoginFragmentVMFactory(requireActivity().application) }

    val cardHolderVM: CardHolderFragmentVM by viewModels {
        CardHolderFragmentVMFactory(
            requireContext()
        )
    }

    /**
     * This is a plain field, so it goes back to false whenever the fragment is recreated.
     */
    private var hasClickedOnce = false

    private fun addCardWithCapitainWallet() {

        val permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // The first click only shows a hint; the second one opens the tag activity
            if (hasClickedOnce) {
                // Reset so the next click shows the hint again before opening.
                hasClickedOnce = false
                startTagActivity()
            } else {
                hasClickedOnce = true
                UIUtils.makeToast(requireContext(), getString(R.string.account_add_card_clip_info))
            }
        }
        else {
            // The request goes through the host activity, so the result comes back to the
            // activity's callback with code 100, not to this fragment. This click neither shows
            // the hint nor opens anything; the user has to click again after granting.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_PHONE_STATE),100)
        }
    }

}
