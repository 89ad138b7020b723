package com.gardenor.optimusprime.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.gardenor.optimusprime.OptimusPrime

object PermissionsManager {
    const val LOCATION_REQUEST_CODE = 1001
    const val NOTIFICATION_REQUEST_CODE = 1002
    private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    // A coarse location is enough
    fun isLocationPermissionGranted(context: Context) = LOCATION_PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    // Asked before, refused, and Android no longer shows the dialog ("don't ask again")
    fun isLocationPermanentlyDenied(activity: Activity) = !isLocationPermissionGranted(activity) &&
            Prefs(activity).hasAskedLocationPermission &&
            LOCATION_PERMISSIONS.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    fun requestLocationPermission(activity: Activity) {
        Prefs(activity).hasAskedLocationPermission = true
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE)
    }

    // Before Android 13 notifications need no permission
    fun isNotificationPermissionGranted(context: Context) = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_REQUEST_CODE)
        }
    }
}

/**
 * Asks for the location permission; once Android no longer shows the dialog, opens the app's
 * settings so the user can grant it there.
 */
fun Activity.requestLocationPermissionEvenIfPermanentlyDenied() {
    if (PermissionsManager.isLocationPermanentlyDenied(this)) {
        (application as OptimusPrime).run {
            hasOpenApplicationSettings = true
            openApplicationSettings(this@requestLocationPermissionEvenIfPermanentlyDenied)
        }
    } else PermissionsManager.requestLocationPermission(this)
}
