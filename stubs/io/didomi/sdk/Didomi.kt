// Stand-in for the Didomi consent SDK (not served here): only the members this app calls.
// Consent is settled at once (ready immediately); the preferences screen is a no-op.
package io.didomi.sdk

import android.app.Application
import androidx.fragment.app.FragmentActivity
import io.didomi.sdk.events.EventListener

class Didomi private constructor() {
    private val listeners = mutableListOf<EventListener>()

    fun addEventListener(listener: EventListener) {
        listeners += listener
    }

    fun initialize(application: Application, parameters: DidomiInitializeParameters) {}

    fun onReady(callback: () -> Unit) = callback()

    fun setupUI(activity: FragmentActivity) {}

    fun showPreferences(activity: FragmentActivity) {}

    companion object {
        private val instance = Didomi()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DidomiInitializeParameters(val apiKey: String, val noticeId: String? = null)
