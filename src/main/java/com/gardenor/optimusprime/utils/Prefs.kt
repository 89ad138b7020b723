package com.gardenor.optimusprime.utils

import android.content.Context
import com.gardenor.optimusprime.OptimusPrime

/**
 * The app's settings and one-time flags, kept in SharedPreferences.
 */
class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("optimus_prefs", Context.MODE_PRIVATE)

    // How the location is chosen: OptimusPrime.NONE, PICKED_LOCATION or CURRENT_LOCATION
    var pickedLocation: String
        get() = prefs.getString("picked_location", OptimusPrime.NONE) ?: OptimusPrime.NONE
        set(value) = prefs.edit().putString("picked_location", value).apply()

    var lastGeolocationPermission: Boolean
        get() = prefs.getBoolean("last_geolocation_permission", false)
        set(value) = prefs.edit().putBoolean("last_geolocation_permission", value).apply()

    // Tells a never-asked location permission from a permanently denied one
    var hasAskedLocationPermission: Boolean
        get() = prefs.getBoolean("has_asked_location_permission", false)
        set(value) = prefs.edit().putBoolean("has_asked_location_permission", value).apply()

    var hasMigratedTicketsFromBumble: Boolean
        get() = prefs.getBoolean("has_migrated_tickets", false)
        set(value) = prefs.edit().putBoolean("has_migrated_tickets", value).apply()

    // 1 light, 2 dark, -1 follow the device
    var darkMode: Int
        get() = prefs.getInt("dark_mode", -1)
        set(value) = prefs.edit().putInt("dark_mode", value).apply()

    var filmReminder: Boolean
        get() = prefs.getBoolean("film_reminder", true)
        set(value) = prefs.edit().putBoolean("film_reminder", value).apply()

    // The D-day the app config last announced (an API date), "" for none
    var ddayDate: String
        get() = prefs.getString("dday_date", "") ?: ""
        set(value) = prefs.edit().putString("dday_date", value).apply()
}
