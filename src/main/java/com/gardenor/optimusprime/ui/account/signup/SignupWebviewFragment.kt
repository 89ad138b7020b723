/*
 * Shows a web page whose URL and title come from the fragment arguments, written by instance and
 * read back in onCreateView.
 */
package com.gardenor.optimusprime.ui.account.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.utils.BundleManager

/**
 * Shows the sign-up page; links stay inside the web view. The title goes to the activity.
 */
class SignupWebviewFragment : Fragment() {

    companion object {
        /**
         * Putting URL and title in the arguments lets them survive recreation, where a fresh
         * instance is built without calling this.
         */
        fun instance(url: String, title: String): SignupWebviewFragment = SignupWebviewFragment().apply {
            BundleManager().attachUrl(url).attachTitle(title).into(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val bundle = BundleManager().from(this)
        // Set each time the view is created, so the activity title comes back after a back
        // navigation too.
        requireActivity().title = bundle.extractTitle()
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(bundle.extractUrl())
        }
    }
}
