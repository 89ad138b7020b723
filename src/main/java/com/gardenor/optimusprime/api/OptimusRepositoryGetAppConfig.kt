/*
 * Requests the app config and reports the result to the listener. The listener gets onSuccess on
 * the main dispatcher for HTTP 200, and onError for any other code or any exception.
 */
package com.gardenor.optimusprime.api

import com.gardenor.optimusprime.utils.AppConfigListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OptimusRepository.loadAppConfig(appConfigListener: AppConfigListener) {
    try {
        val requestAppConfig = appConfigService.getAppConfig("43", "YOUR_APP_CONFIG_KEY")
        val responseAppConfig = requestAppConfig.await()
        val appConfigResponse = responseAppConfig.body()

        if (responseAppConfig.code() == 200) {
            withContext(Dispatchers.Main) {
                // Only the status code is checked, so the body passed here may be null.
                appConfigListener.onSuccess(appConfigResponse)
            }
        } else {
            appConfigListener.onError()
        }
    } catch (e: Exception) {
        appConfigListener.onError()
    }
}
