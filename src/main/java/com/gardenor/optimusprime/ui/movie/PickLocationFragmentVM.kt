package com.gardenor.optimusprime.ui.movie

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * The location search: the typed text, the cities found for it, the recent locations, and the
 * user's choice.
 */
class PickLocationFragmentVM(application: Application) : BaseViewModel(application) {
    val writtenLocation = MutableLiveData("")
    val autocompletePredictions = MutableLiveData<List<AutocompletePrediction>>(emptyList())

    // The row the user tapped; its coordinates are fetched before it is kept
    val hasPickedLocation = MutableLiveData<LocationHistory>()

    // True once the user asked for the device's current location
    val waitForLocationAddress = MutableLiveData(false)

    private val recent: LiveData<List<LocationHistory>> = MyDatabase.get(application).locationHistoryDao().getLiveLocations()

    // The found cities while something is typed, else the recent locations
    val items: LiveData<List<LocationHistory>> = MediatorLiveData<List<LocationHistory>>().apply {
        val update = {
            value = if (writtenLocation.value.isNullOrEmpty()) {
                recent.value.orEmpty()
            } else {
                autocompletePredictions.value.orEmpty().map {
                    LocationHistory(it.placeId, 0.0, 0.0, System.currentTimeMillis(), it.getFullText(null).toString())
                }
            }
        }
        addSource(writtenLocation) { update() }
        addSource(autocompletePredictions) { update() }
        addSource(recent) { update() }
    }
}
