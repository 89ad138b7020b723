// Stand-in for the Batch push SDK (not served here): only the members this app calls.
// Nothing is sent anywhere; the installation id and user attributes stay in memory.
package com.batch.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.UUID

object Batch {
    private var installationId: String? = null

    @JvmStatic
    fun start(context: Context) {
        if (installationId == null) installationId = UUID.randomUUID().toString()
    }

    /**
     * Always false here, unlike Batch, which reports the installation's recorded opt-out.
     */
    @JvmStatic
    fun isOptedOut(context: Context) = false

    object User {
        val attributes = mutableMapOf<String, String>()

        @JvmStatic
        fun getInstallationID(): String? = installationId

        @JvmStatic
        fun editor() = Editor()
    }

    class Editor {
        private val changes = mutableMapOf<String, String>()
        fun setAttribute(key: String, value: String) = apply { changes[key] = value }
        fun save() = User.attributes.putAll(changes)
    }

    object Messaging {
        var doNotDisturb = false
            private set

        @JvmStatic
        fun setDoNotDisturbEnabled(enabled: Boolean) {
            doNotDisturb = enabled
        }
    }
}

/**
 * Callbacks are empty here; Batch's helper forwards lifecycle events to the SDK.
 */
class BatchActivityLifecycleHelper : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
