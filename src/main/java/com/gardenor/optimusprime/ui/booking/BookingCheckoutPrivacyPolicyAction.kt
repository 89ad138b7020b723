/*
 * Opens the privacy policy page in WebviewActivity under the localised privacy_policy title when
 * the checkout fragment invokes it.
 */
package com.gardenor.optimusprime.ui.booking

import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.views.WebviewActivity

/**
 * Implementing (Unit) -> Unit lets it be passed wherever a function of that type is expected.
 */
internal class BookingCheckoutPrivacyPolicyAction(
    private val fragment: BookingCheckoutFragment
) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        fragment.startActivity(
            WebviewActivity.newIntent(
                fragment.requireContext(),
                fragment.requireContext().getString(R.string.privacy_policy),
                "https://www.cinema.example/privacy-policy",
                false
            )
        )
    }
}
