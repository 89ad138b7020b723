package com.gardenor.optimusprime.ui.common

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.optimusprime.ui.splash.SplashActivity

/**
 * Base of the app's activities.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Starts the app again from the splash screen in a fresh task, closing every open screen.
     */
    fun restartApp() {
        startActivity(
            Intent(this, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    /**
     * Offers to log in again after the saved session could not be renewed; screens that can show
     * the login override it.
     */
    open fun openBottomSheetDialogReconnectUser() {
    }

    // The up arrow of the screens that show one acts as the back button
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
