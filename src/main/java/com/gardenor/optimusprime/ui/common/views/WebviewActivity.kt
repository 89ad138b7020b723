/*
 * Opens a WebViewFragment for a title, URL and back-navigation flag. Callers build the intent
 * through newIntent, and onCreate reads the same extras back and hands them to the fragment, once,
 * in the container of its layout.
 */
package com.gardenor.optimusprime.ui.common.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseActivity

/**
 * Shows one web page (WebViewFragment) under an action bar with the page title and an up arrow.
 */
class WebviewActivity : BaseActivity() {

    /**
     * Keys shared by newIntent and onCreate; renaming one side alone loses the value.
     */
    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"
        private const val EXTRA_CAN_GO_BACK = "canGoBackOnWebsite"

        /**
         * canGoBackOnWebsite is passed through unchanged to the fragment.
         */
        fun newIntent(context: Context, title: String, url: String, canGoBackOnWebsite: Boolean): Intent =
            Intent(context, WebviewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_CAN_GO_BACK, canGoBackOnWebsite)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_webview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After a recreation the fragment manager restores the page itself
        if (savedInstanceState == null) {
            // Missing extras become an empty title and URL and a false back flag.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    WebViewFragment.instance(
                        intent.getStringExtra(EXTRA_TITLE) ?: "",
                        intent.getStringExtra(EXTRA_URL) ?: "",
                        intent.getBooleanExtra(EXTRA_CAN_GO_BACK, false)
                    )
                )
                .commit()
        }
    }
}
