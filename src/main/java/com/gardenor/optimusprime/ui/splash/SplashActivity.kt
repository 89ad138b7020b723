/*
 * Runs a one-way startup chain before handing off to MainActivity. Once the Didomi SDK reports
 * ready, it settles the notification permission, then resolves a location, either the last picked
 * one from the database or the device location, and then navigates. Boolean flags carry progress
 * across system permission dialogs, and onResume re-enters the chain when the activity comes back
 * to the foreground. Batch in-app messages are held back for as long as this activity exists.
 */
package com.gardenor.optimusprime.ui.splash

import android.Manifest
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.batch.android.Batch
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.databinding.ActivitySplashBinding
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusInterstitialListener
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.dday.DdayManager
import com.gardenor.optimusprime.utils.notifications.ActitoManager
import com.gardenor.optimusprime.utils.setVisible
import com.gardenor.util.application.AppsUtil
import io.didomi.sdk.Didomi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

  private lateinit var binding: ActivitySplashBinding
  /**
   * Set in onCreate and used by requestOpenMainActivity to measure how long the splash has been
   * shown.
   */
  internal var timerStart: Long = 0
  /**
   * Set by initInterstitial so that repeated LiveData emissions in the observers do not trigger
   * navigation more than once.
   */
  private var hasAskedForIntersitial: Boolean = false
  internal var hasShownInterstitial: Boolean = false
  /**
   * Set by a location permission result or by a GPS-inactive or no-location error, and makes
   * onResume start observing the device location.
   */
  private var hasSetLocationPermissions: Boolean = false
  /**
   * Marks the notification step as done; onResume consumes it once to start geolocation.
   */
  private var hasSetNotificationsPermission: Boolean = false

  private val DDAY_MIN_SPLASH_DURATION: Long = 1200
  private val DEFAULT_MIN_SPLASH_DURATION: Long = 500

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    timerStart = System.currentTimeMillis()
    OptimusPrime.instance?.updateCurrentTheme()
    binding = ActivitySplashBinding.inflate(layoutInflater).apply {
      logo.setVisible(!DdayManager.isItDday())
      logoDday.setVisible(DdayManager.isItDday())
      background.setBackgroundColor(DSTheme.colors.bgSplash)
      version.text = getString(R.string.version, AppsUtil.getVersionName(this@SplashActivity), AppsUtil.getVersionCode(this@SplashActivity).toString())
    }

    setContentView(binding.root)
    Didomi.getInstance().setupUI(this)
    // Paired with the disable call in onDestroy, so Batch messages stay suppressed only while the
    // splash is alive.
    Batch.Messaging.setDoNotDisturbEnabled(true)
    startDidomi()
  }

  override fun onDestroy() {
    super.onDestroy()
    Batch.Messaging.setDoNotDisturbEnabled(false)
  }

  override fun onResume() {
    super.onResume()
    if (hasSetNotificationsPermission) {
      // Reset before initGeoloc so that later resumes do not restart the location lookup.
      hasSetNotificationsPermission = false
      initGeoloc()
    }
    if (hasSetLocationPermissions) {
      observeLastLocation()
    }
    if (hasShownInterstitial) {
      requestOpenMainActivity()
    }
  }

  private fun startDidomi() {
    Didomi.getInstance().apply { onReady { initApp() } }
  }

  internal fun initApp() {
    initNotifications()
  }

  private fun initNotifications() {
    // Before Android 13 there is no runtime notification permission, so the step is marked done
    // and onResume is called directly to continue the chain.
    if (SDK_INT >= TIRAMISU) {
      if (!PermissionsManager.isNotificationPermissionGranted(this)) {
        if (!hasSetNotificationsPermission) {
          // The result handler sets the flag whether or not permission was granted, and the
          // following onResume moves on to geolocation.
          PermissionsManager.requestNotificationPermission(this)
        }
      } else {
        hasSetNotificationsPermission = true
        onResume()
      }
    } else {
      hasSetNotificationsPermission = true
      onResume()
    }
  }

  private fun initGeoloc() {
    val pickedLocationType = OptimusPrime.instance?.selectedLocationType?.value
    if (pickedLocationType == OptimusPrime.PICKED_LOCATION) observeLastPickedLocation() else {
      OptimusLocationManager.requestLocation(this)
      // Without permission nothing is observed here; observation starts from onResume once
      // hasSetLocationPermissions is set.
      if (PermissionsManager.isLocationPermissionGranted(this)) observeLastLocation()
    }
  }

  private fun observeLastPickedLocation() {
    MyDatabase.get(this).locationHistoryDao().getLastLocation().observe(this) {
      // A null result, meaning no saved history, still lets navigation proceed.
      it?.let { lastPickedLocation -> (application as OptimusPrime).setPickedLocation(lastPickedLocation) }
      if (!hasAskedForIntersitial) {
        initInterstitial()
      }
    }
  }

  private fun observeLastLocation() {
    OptimusLocationManager.getLastLocation().observe(this) { locationOrError ->
      if (locationOrError.error == LocationError.NO_ERROR) {
        locationOrError.location?.apply {
          (application as OptimusPrime).setDeviceLocation(locationOrError)
          if (!hasAskedForIntersitial) {
            initInterstitial()
          }
        }
      } else {
        // Once location permission has been answered, any error still proceeds; otherwise only
        // GPS-inactive or no-location errors unblock the flow.
        if (!hasAskedForIntersitial && hasSetLocationPermissions) {
          initInterstitial()
        } else if (locationOrError.error == LocationError.GPS_INACTIVE || locationOrError.error == LocationError.NO_LOCATION_AVAILABLE) {
          hasSetLocationPermissions = true
          if (!hasAskedForIntersitial) {
            initInterstitial()
          }
        }
      }
    }
  }

  private fun initInterstitial() {
    Log.d("SplashActivity", "initInterstitial")
    hasAskedForIntersitial = true
    requestOpenMainActivity()
  }

  internal fun requestOpenMainActivity() {
    // The default minimum is computed but never waited for, because the delay branch below runs
    // only on D-day.
    val minDuration = if (DdayManager.isItDday()) DDAY_MIN_SPLASH_DURATION else DEFAULT_MIN_SPLASH_DURATION
    val now = System.currentTimeMillis()
    // On D-day, keep the splash visible for at least the minimum duration
    if (DdayManager.isItDday() && (now - timerStart) < minDuration) lifecycleScope.launch {
      // Example: on D-day with 400 ms elapsed, this waits 1200 − 400 = 800 ms.
      delay(minDuration - (now - timerStart))
      openMainActivity()
    } else openMainActivity()
  }

  internal fun openMainActivity(deeplink: String? = null) {
    ActitoManager.isReadyCheck()
    // A null or empty deeplink falls back to the plain intent.
    startActivity(if (deeplink.isNullOrEmpty()) MainActivity.newIntent(this) else MainActivity.newIntent(this, deeplink))
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    // Finishing removes the splash from the back stack.
    finish()
  }

  /**
   * On onAdOpened it only records the flag, so navigation waits for the next onResume. A failure
   * goes through the minimum-duration path, app events open MainActivity directly with the
   * deeplink, and onAdClosed does nothing.
   */
  private inner class InitInterstitialListener(private val activity: SplashActivity) : OptimusInterstitialListener() {
    override fun onAdOpened() {
      activity.hasShownInterstitial = true
    }

    override fun onAdFailed() {
      activity.requestOpenMainActivity()
    }

    override fun onAppEvent(deeplink: String?) {
      activity.openMainActivity(deeplink)
    }

    override fun onAdClosed(deeplink: String?) {
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // An empty array, as from a cancelled request, is ignored.
    if (permissions.isEmpty()) return
    // Only the first permission is inspected, and grantResults is never read.
    when (permissions[0]) {
      Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> hasSetLocationPermissions = true
      Manifest.permission.POST_NOTIFICATIONS -> hasSetNotificationsPermission = true
    }
  }
}
