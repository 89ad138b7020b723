package com.gardenor.optimusprime.utils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.gardenor.optimusprime.OptimusPrime
import kotlinx.coroutines.launch

/**
 * For as long as the activity lives, reloads the location-dependent lists (theaters, movies,
 * events) each time the location in use changes, and once when it starts.
 */
class DataObserver(activity: FragmentActivity) {
    init {
        val app = activity.application as OptimusPrime
        val repository = InjectorUtils.provideRepository(app)
        app.pickedLocation.observe(activity) { location ->
            val latitude = location?.latitude
            val longitude = location?.longitude
            activity.lifecycleScope.launch {
                repository.fetchTheaters(app, latitude, longitude)
                repository.fetchNowPlayingMovies(app, latitude, longitude)
                repository.fetchComingSoonMovies(app, latitude, longitude)
                repository.fetchEvents(app, latitude, longitude)
            }
        }
    }
}
