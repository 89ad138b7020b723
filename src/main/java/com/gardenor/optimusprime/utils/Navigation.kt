package com.gardenor.optimusprime.utils

import android.app.Activity
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.home.MainActivity

/**
 * Shows the theaters tab: selected in place on the main screen, through its "theater" deeplink
 * from any other screen.
 */
fun Activity.openTheaterFragment() {
    if (this is MainActivity) binding.bottomNavigation.selectedItemId = R.id.action_theaters
    else startActivity(MainActivity.newIntent(this, "theater"))
}
