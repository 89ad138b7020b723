package com.gardenor.optimusprime.api

import android.content.Context
import com.gardenor.optimusprime.utils.Utils

internal suspend fun OptimusRepository.fetchEmergenciesRequest(latitude: Double?, longitude: Double?, applicationContext: Context) {
    // Call with both coordinates or neither. If only one is null, the !! throws here, outside the
    // try, so the exception reaches the caller.
    val theaterRequest = if (latitude == null && longitude == null) {
        apiService.getEmergenciesAsync()
    } else {
        apiService.getEmergenciesAsync(latitude!!, longitude!!, 50, Utils.distanceUnit, 1)
    }

    try {
        val responseTheater = theaterRequest.await()
        val theaterFeed = responseTheater.body()

        // A missing body or an unsuccessful feed is passed to handleError together with the raw
        // HTTP response.
        if (theaterFeed != null && theaterFeed.isSuccess()) {
            database.emergenciesDao().insertEmergencies(applicationContext, theaterFeed.data())
        } else {
            handleError(applicationContext, theaterFeed?.error(), responseTheater.raw())
        }
    } catch (ex : Exception) {
        displayErrorMessage(applicationContext, ex)
    }
}
