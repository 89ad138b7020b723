package com.gardenor.optimusprime.utils.cmp

import android.app.Application
import android.util.Log
import io.didomi.sdk.events.ConsentChangedEvent
import io.didomi.sdk.events.EventListener

object DidomiManager {
    // Built before the application's onCreate, so it must not touch the application yet.
    fun buildDidomiListener(application: Application): EventListener = object : EventListener() {
        override fun consentChanged(event: ConsentChangedEvent) {
            Log.i("DidomiManager", "Consent changed in ${application.packageName}")
        }
    }
}
