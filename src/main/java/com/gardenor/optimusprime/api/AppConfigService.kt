package com.gardenor.optimusprime.api

import com.gardenor.optimusprime.model.AppConfig
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AppConfigService {
    @GET("config/{appId}")
    fun getAppConfig(@Path("appId") appId: String, @Query("key") key: String): Deferred<Response<AppConfig>>
}

// Requests to other services than the cinema API; none is made yet
interface ExternalRequestService
