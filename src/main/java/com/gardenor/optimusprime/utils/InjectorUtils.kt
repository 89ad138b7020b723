/*
 * Gives every caller one shared OptimusRepository. It is built from the application context, so
 * the Context passed in, even an activity, is used only to reach that context.
 */
package com.gardenor.optimusprime.utils

import android.content.Context
import com.gardenor.optimusprime.api.APIService
import com.gardenor.optimusprime.api.AppConfigService
import com.gardenor.optimusprime.api.ExternalRequestService
import com.gardenor.optimusprime.api.OptimusRepository
import com.gardenor.optimusprime.api.ServiceBuilder
import com.gardenor.optimusprime.db.MyDatabase

object InjectorUtils {
    private var repository: OptimusRepository? = null

    // The services are built only for the first call; OptimusRepository keeps one instance.
    @Synchronized
    fun provideRepository(context: Context): OptimusRepository = repository ?: ServiceBuilder(context.applicationContext).let {
        OptimusRepository.get(
            it.buildService(APIService::class.java),
            it.buildService(AppConfigService::class.java),
            it.buildService(ExternalRequestService::class.java),
            MyDatabase.get(context.applicationContext)
        )
    }.also { repository = it }
}
