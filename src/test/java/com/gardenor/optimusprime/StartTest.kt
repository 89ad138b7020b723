/*
 * Drives the app start the way a user meets it: notification and fine-location permissions are
 * granted, SplashActivity is built, and the main looper's clock is advanced two seconds so the
 * splash's delayed work can run. The intent the splash started must name MainActivity. That same
 * intent then builds MainActivity, and after one more idle the bottom bar must have the movies
 * item selected and FragmentUtils must report a visible MoviesFragment as current.
 */
package com.gardenor.optimusprime

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.ui.home.MoviesFragment
import com.gardenor.optimusprime.ui.splash.SplashActivity
import com.gardenor.optimusprime.utils.FragmentUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashOpensMainActivityOnTheMoviesTab() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idleFor moves the looper's clock forward, so work the splash posted with a delay runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        // Building from the started intent keeps any extras the splash put on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.action_movies, bar.selectedItemId)
        assertTrue(FragmentUtils.currentFragment is MoviesFragment)
        assertTrue(FragmentUtils.currentFragment!!.isVisible)
    }
}
