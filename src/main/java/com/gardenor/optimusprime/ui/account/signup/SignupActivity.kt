/*
 * Shows the sign-up web page inside a fragment. onCreate sets the layout and styles the action bar
 * with an up arrow, a title and the toolbar colour. It then places a SignupWebviewFragment, built
 * from the sign-up address and the localised sign_up title, into R.id.container. The up arrow is
 * routed to onBackPressed, so it acts like the system back button.
 */
package com.gardenor.optimusprime.ui.account.signup

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem

import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseActivity

class SignupActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent with no extras, because the address is fixed inside onCreate.
         */
        fun newIntent(context: Context) = Intent(context, SignupActivity::class.java)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true marks the home item as handled, so the superclass does not
                // process it as well.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_webview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(R.color.bgToolbar)
            )
        )
        val signupUrl = "https://www.cinema.example/sign-up"
        // With an empty address the activity closes instead of showing an empty container.
        if (signupUrl.isNotEmpty()) {
            openSignupWebview(signupUrl)
        } else {
            finish()
        }
    }

    private fun openSignupWebview(url: String) {
        // replace removes any fragment already in R.id.container and adds the new one under the
        // given tag, which findFragmentByTag can look up later.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                SignupWebviewFragment.instance(url, getString(R.string.sign_up)),
                "booking_webview"
            )
            .commit()
    }
}
