/*
 * Opens the terms and conditions page in WebviewActivity under the localised terms_and_conditions
 * title when the checkout fragment invokes it.
 */
package com.gardenor.optimusprime.ui.booking

import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.views.WebviewActivity

/**
 * Implementing (Unit) -> Unit lets it be passed wherever a function of that type is expected.
 */
internal class BookingCheckoutTermsAction(
    private val fragment: BookingCheckoutFragment
) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        fragment.startActivity(
            WebviewActivity.newIntent(
                fragment.requireContext(),
                fragment.requireContext().getString(R.string.terms_and_conditions),
                "https://www.cinema.example/rewards-terms-and-conditions",
                false
            )
        )
    }
}
