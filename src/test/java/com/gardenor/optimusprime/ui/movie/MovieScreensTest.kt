package com.gardenor.optimusprime.ui.movie

import android.Manifest
import android.app.Activity
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.AppTest
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.LocationHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MovieScreensTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun waitFor(condition: () -> Boolean) {
        var tries = 100
        while (!condition() && tries-- > 0) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        assertTrue(condition())
    }

    private fun openPicker() = Robolectric.buildActivity(PickLocationActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Binds row [position] of the picker list and taps it; returns the row text. */
    private fun tapRow(activity: Activity, position: Int, tap: Boolean = true): String {
        val list = activity.findViewById<RecyclerView>(R.id.list_recent)
        val adapter = list.adapter!!
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        if (tap) holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (holder.itemView as TextView).text.toString()
    }

    private fun editText(view: View): EditText =
        if (view is EditText) view else (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf {
            runCatching { editText(view.getChildAt(it)) }.getOrNull()
        }

    @Test
    fun searchingACityAndChoosingItReturnsThePickedLocation() {
        val picker = openPicker()
        editText(picker.findViewById(R.id.container)).setText("Aust")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, picker.findViewById<RecyclerView>(R.id.list_recent).adapter!!.itemCount)
        assertEquals("Austin, TX, USA", tapRow(picker, 1))

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals("pickedLocation", result.getStringExtra("pickedLocation"))
        val picked = (app as OptimusPrime).pickedLocation.value!!
        assertEquals("city-austin", picked.placeId)
        assertEquals(30.2672, picked.latitude, 1e-4)
    }

    @Test
    fun recentLocationsCurrentLocationAndACityOutsideTheCountry() {
        runBlocking(Dispatchers.IO) { MyDatabase[app].locationHistoryDao().insert(LocationHistory("city-boston", 0.0, 0.0, 1L, "Boston, MA, USA")) }
        val picker = openPicker()
        // Empty search: the recent locations follow the current-location row
        waitFor { picker.findViewById<RecyclerView>(R.id.list_recent).adapter!!.itemCount == 2 }
        assertEquals(picker.getString(R.string.current_location), tapRow(picker, 0, tap = false))
        assertEquals("Boston, MA, USA", tapRow(picker, 1, tap = false))

        // A city outside the US is not suggested (only the current-location row stays)
        editText(picker.findViewById(R.id.container)).setText("Paris")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, picker.findViewById<RecyclerView>(R.id.list_recent).adapter!!.itemCount)
        assertFalse(picker.isFinishing)

        // Current location with a device fix returns the localized label
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.3; longitude = -97.7; time = 1000L
        })
        val second = openPicker()
        tapRow(second, 0)
        assertTrue(second.isFinishing)
        assertEquals(second.getString(R.string.current_location), shadowOf(second).resultIntent.getStringExtra("pickedLocation"))
    }
}
