/*
 * Requests emergencies from the API service, near a coordinate when one is given and unfiltered
 * when both values are null. A successful feed is stored through the emergencies DAO, while a
 * failed feed goes to handleError and a thrown exception to displayErrorMessage.
 */
package com.gardenor.optimusprime.api

import android.content.Context
import com.gardenor.optimusprime.utils.Utils

internal suspend fun OptimusRepository.fetchEmergenciesRequest(latitude: Double?, longitude: Double?, applicationContext: Context) {
    val emergenciesRequest = if (latitude == null && longitude == null) {
        apiService.getEmergenciesAsync()
    } else {
        // The request is built before the try, so the catch covers only awaiting and handling the
        // response.
        apiService.getEmergenciesAsync(latitude!!, longitude!!, 50, Utils.distanceUnit, 1)
    }

    try {
        val responseEmergencies = emergenciesRequest.await()
        val emergenciesFeed = responseEmergencies.body()

        if (emergenciesFeed != null && emergenciesFeed.isSuccess()) {
            database.emergenciesDao().insertEmergencies(applicationContext, emergenciesFeed.data())
        } else {
            handleError(applicationContext, emergenciesFeed?.error(), responseEmergencies.raw())
        }
    } catch (ex : Exception) {
        displayErrorMessage(applicationContext, ex)
    }
}
