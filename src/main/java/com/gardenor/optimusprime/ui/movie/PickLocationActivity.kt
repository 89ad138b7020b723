/*
 * Shows the location picker as the activity's only content, with an up arrow in the action bar and
 * the picker string as the screen title.
 */
package com.gardenor.optimusprime.ui.movie

import android.os.Bundle
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseActivity

/**
 * Hosts PickLocationFragment; the caller reads the "pickedLocation" extra of the result.
 */
class PickLocationActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 4101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_webview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.pick_location)
        // On a recreation the fragment manager restores the fragment it already had, so only a
        // first start adds one; replacing again would discard the restored fragment and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, PickLocationFragment.instance())
                .commit()
        }
    }
}
