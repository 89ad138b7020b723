package com.gardenor.optimusprime.api

import android.content.Context
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the API found at baseUrl.
 */
class ServiceBuilder(@Suppress("UNUSED_PARAMETER") context: Context) {

    fun <T> buildService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()
        .create(service)

    companion object {
        /**
         * The one place the app's API host is set. Read when a service is built, so set it before
         * the first InjectorUtils.provideRepository; the system property "optimusprime.baseUrl"
         * sets it for a run (e.g. a local server).
         */
        @JvmStatic
        var baseUrl: String = System.getProperty("optimusprime.baseUrl") ?: "https://api.cinema.example/"
    }
}
