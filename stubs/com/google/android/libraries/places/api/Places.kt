// Stand-in for the Google Places SDK (not served here, and its server can't be reached): only the
// members this app calls. The client answers from the small list of cities in net/LocalPlacesClient.kt.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.LocalPlacesClient
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        initialized = true
    }

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(initialized) { "Places must be initialized first." }
        return LocalPlacesClient()
    }
}
