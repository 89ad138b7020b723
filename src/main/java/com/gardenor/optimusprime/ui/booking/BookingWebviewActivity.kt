/*
 * Reads the event id from the intent, observes that event in the repository and, once it is
 * available, puts a web view fragment with its title and booking URL into the container.
 */
package com.gardenor.optimusprime.ui.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.common.views.WebViewFragment
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * The booking web page of an event, read from the stored event.
 */
class BookingWebviewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_EVENT_ID = "eventId"

        fun newEventIntent(activity: Activity, eventId: String): Intent =
            Intent(activity, BookingWebviewActivity::class.java).putExtra(EXTRA_EVENT_ID, eventId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_webview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra becomes an empty id, which is still looked up.
        val eventId = intent.getStringExtra(EXTRA_EVENT_ID) ?: ""
        // The observer stays active while the activity lives; later emissions of the event are
        // filtered out by the checks below.
        InjectorUtils.provideRepository(this).getEventById(eventId).observe(this) { event ->
            // The page is added once, on the first stored value of the event
            if (savedInstanceState == null && event != null && supportFragmentManager.findFragmentById(R.id.container) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, WebViewFragment.instance(event.title ?: "", event.bookingUrl ?: "", true))
                    .commit()
            }
        }
    }
}
