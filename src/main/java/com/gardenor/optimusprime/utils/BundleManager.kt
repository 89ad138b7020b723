/*
 * Wraps a single Bundle in a builder. The attach calls add keys and return the same object for
 * chaining, into copies the bundle to an intent or a fragment, and from swaps in an existing
 * bundle for the extract calls to read. Reading a missing key gives an empty string or false.
 */
package com.gardenor.optimusprime.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Puts values into, and reads them back from, the extras of an intent or the arguments of a
 * fragment: `BundleManager().attachDeeplink(link).into(intent)`, `BundleManager().from(arguments).extractDeeplink()`.
 */
class BundleManager {
    /**
     * Starts empty. Only from replaces it, so any attach calls made before a from are lost.
     */
    var bundle = Bundle()
        private set

    fun from(activity: Activity) = from(activity.intent?.extras)
    fun from(fragment: Fragment) = from(fragment.arguments)
    /**
     * A null source, such as an intent without extras or a fragment without arguments, becomes a
     * fresh empty Bundle, so the extract calls never read null.
     */
    fun from(bundle: Bundle?) = apply { this.bundle = bundle ?: Bundle() }

    fun into(intent: Intent) {
        intent.putExtras(bundle)
    }

    fun into(target: Fragment) {
        // Merges into any arguments already set instead of replacing them; a key present in both
        // takes this builder's value.
        target.arguments = (target.arguments ?: Bundle()).apply { putAll(bundle) }
    }

    fun attachDeeplink(deeplink: String) = apply { bundle.putString(DEEPLINK, deeplink) }
    fun extractDeeplink(): String = bundle.getString(DEEPLINK) ?: ""

    fun attachIceTab(iceTab: Boolean) = apply { bundle.putBoolean(ICE_TAB, iceTab) }
    fun extractIceTab() = bundle.getBoolean(ICE_TAB)

    fun attachEvent(eventId: String) = apply { bundle.putString(EVENT, eventId) }
    fun extractEvent(): String = bundle.getString(EVENT) ?: ""

    fun attachUrl(url: String) = apply { bundle.putString(URL, url) }
    fun extractUrl(): String = bundle.getString(URL) ?: ""

    fun attachTitle(title: String) = apply { bundle.putString(TITLE, title) }
    fun extractTitle(): String = bundle.getString(TITLE) ?: ""

    fun attachBoolean(value: Boolean) = apply { bundle.putBoolean(BOOLEAN, value) }
    fun extractBoolean() = bundle.getBoolean(BOOLEAN)

    fun addTicketReference(reference: String) = apply { bundle.putString(TICKET_REFERENCE, reference) }

    // The extras that pick the bottom-bar tab, dropped once read so a recreated activity does
    // not follow the same deeplink again.
    fun clearBottomBarTab(intent: Intent) {
        intent.removeExtra(DEEPLINK)
        intent.removeExtra(ICE_TAB)
    }

    companion object {
        const val DEEPLINK = "deeplink"
        const val ICE_TAB = "ice_tab"
        const val EVENT = "event_id"
        const val URL = "url"
        const val TITLE = "title"
        const val BOOLEAN = "boolean"
        const val TICKET_REFERENCE = "ticket_reference"
    }
}
