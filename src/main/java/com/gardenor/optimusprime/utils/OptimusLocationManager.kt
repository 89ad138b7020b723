package com.gardenor.optimusprime.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

enum class LocationError { NO_ERROR, GPS_INACTIVE, NO_LOCATION_AVAILABLE }

data class LocationOrError(val location: Location?, val error: LocationError)

/**
 * The device position, read from android.location.LocationManager.
 */
object OptimusLocationManager {
    private var appContext: Context? = null
    private var locationUsed = true

    // A new observer (for instance one coming back from the permission dialog) gets a fresh
    // reading, or the reason there is none.
    private val lastLocation = object : MutableLiveData<LocationOrError>() {
        override fun onActive() {
            appContext?.let { readLocation(it) }
        }
    }

    fun getLastLocation(): LiveData<LocationOrError> = lastLocation

    // False once the user picked a place by hand: device readings no longer follow until a new request.
    fun setLocationUsed(used: Boolean) {
        locationUsed = used
    }

    /**
     * Asks for the location permission when it is missing; otherwise publishes the device position.
     */
    fun requestLocation(activity: Activity) {
        appContext = activity.applicationContext
        locationUsed = true
        if (PermissionsManager.isLocationPermissionGranted(activity)) readLocation(activity)
        else PermissionsManager.requestLocationPermission(activity)
    }

    @SuppressLint("MissingPermission")
    private fun readLocation(context: Context) {
        if (!locationUsed) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
        lastLocation.value = when {
            !PermissionsManager.isLocationPermissionGranted(context) -> LocationOrError(null, LocationError.NO_LOCATION_AVAILABLE)
            providers.isEmpty() -> LocationOrError(null, LocationError.GPS_INACTIVE)
            else -> providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?.let { LocationOrError(it, LocationError.NO_ERROR) } ?: LocationOrError(null, LocationError.NO_LOCATION_AVAILABLE)
        }
    }
}
