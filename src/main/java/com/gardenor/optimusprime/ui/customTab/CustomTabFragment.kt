package com.gardenor.optimusprime.ui.customTab

import com.gardenor.optimusprime.ui.common.views.WebViewFragment
import com.gardenor.optimusprime.utils.BundleManager

/**
 * The custom tab of the bottom bar: the cinema's web site, whose history the back key walks.
 */
class CustomTabFragment : WebViewFragment() {
    companion object {
        fun instance() = CustomTabFragment().also { fragment ->
            BundleManager().attachUrl("https://www.cinema.example").attachTitle("").attachBoolean(true).into(fragment)
        }
    }

    fun canGoBack(): Boolean = webview.canGoBack()

    fun goBack() {
        webview.goBack()
    }
}
