package com.gardenor.optimusprime.utils.notifications

import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.model.PushNotificationProvider

/**
 * Actito push. Its SDK is not part of this build (no registry serves it), so Actito is never
 * ready and no device is registered with it: the app's push provider is Batch.
 */
object ActitoManager {
    private var launched = false

    fun launchActito() {
        launched = true
    }

    // Before leaving the splash: makes sure Actito was started when it is the push provider.
    fun isReadyCheck() {
        if (BuildConfig.FEATURE_PUSH_NOTIFICATIONS == PushNotificationProvider.actito && !launched) launchActito()
    }

    // No Actito device exists without its SDK
    fun getDeviceId(): String? = null
}
