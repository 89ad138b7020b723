/*
 * Builds two tappable text links in code inside a vertical layout; a tap runs the action object
 * given for that link.
 */
package com.gardenor.optimusprime.ui.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme

/**
 * Checkout links: the privacy policy and the terms and conditions pages.
 */
class BookingCheckoutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Converts 16 dp to pixels for the link padding; at density 2.0 this gives 32 px on each
        // side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        // Actions have the type (Unit) -> Unit, so a tap passes Unit through to the action object.
        fun link(label: Int, action: (Unit) -> Unit) = TextView(requireContext()).apply {
            text = getString(label)
            setTextColor(DSTheme.colors.colorAccentText)
            setPadding(padding, padding, padding, padding)
            setOnClickListener { action(Unit) }
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(DSTheme.colors.colorSecondary)
            // The order of addView sets the screen order: the privacy policy sits above the terms.
            addView(link(R.string.privacy_policy, BookingCheckoutPrivacyPolicyAction(this@BookingCheckoutFragment)))
            addView(link(R.string.terms_and_conditions, BookingCheckoutTermsAction(this@BookingCheckoutFragment)))
        }
    }
}
