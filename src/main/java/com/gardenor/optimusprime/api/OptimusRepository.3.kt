package com.gardenor.optimusprime.api

import android.content.Context
import android.util.Log
import com.gardenor.optimusprime.utils.AppConfigListener
import com.gardenor.optimusprime.utils.BasicStringListener
import com.gardenor.optimusprime.utils.CompatibilityListener
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.util.application.AppsUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptimusRepository(private val apiService: APIService) : CoroutineScope {
    fun getETicketCardForGoogleWallet(bookingId: String, context: Context, recaptchaHeader: String?,
                                      listener: BasicStringListener?
    ) {
        launch {
            val googleWalletKeyCall = apiService.getETicketForGooglePayForPasses(bookingId, recaptchaHeader)
            try {
                val googleWalletKey = googleWalletKeyCall.await()
                // A null or empty body is reported as a failure rather than passed on as an empty
                // key, so the body is non-null below.
                if (googleWalletKey.body().isNullOrEmpty()) {
                    listener?.onFailed()
                    return@launch
                }
                listener?.onSuccess(googleWalletKey.body()!!)
            } catch (e: Exception) {
                displayErrorMessage(context, e)
                listener?.onFailed()
            }
        }
    }

    fun getTicketingUrlForMember(
        showtimeId: String, memberRefreshToken: String, context: Context,
            listener: BasicStringListener?) {
        launch {
            val ticketingUrlForMemberCall = apiService.getTicketingUrlForMember(
                BodyTicketingUrlForMember(
                   showtimeId,
                   memberRefreshToken
                ),
            )
            try {
                val ticketingUrlForMemberResponse = ticketingUrlForMemberCall.await()

                // A null body and a body that is not a success both end in onFailed.
                if (ticketingUrlForMemberResponse.body()?.isSuccess() == true) {
                    listener?.onSuccess(ticketingUrlForMemberResponse.body()!!.singleData().url)
                    return@launch
                }
                listener?.onFailed()
            } catch (e: Exception) {
                displayErrorMessage(context, e)
                listener?.onFailed()
            }
        }
    }

    fun checkCompatibility(context: Context, listener: CompatibilityListener) {
        launch {
            // The async result is the call itself, not its response, so it is awaited a second
            // time inside the try.
            val getCompatibilityCall = async { requestCompatibility() }.await()
            var currentVersionIsHight = true
            try {
                val response = getCompatibilityCall.await()
                Log.d(TAG, "checkCompatibility $response")
                if (response.body() != null && response.body()!!.isSuccess()) {
                    val data = response.body()!!.singleData()
                    val minVersionApi = data.minimumVersion
                    if (minVersionApi != null) {
                        //from buildConfig
                        Log.d(TAG, "checkCompatibility buildconfig -> ${AppsUtil.getVersionName(context)}")
                        //min version from the api
                        Log.d(TAG, "checkCompatibility apiParam -> $minVersionApi")

                        // check the current version against the min version of the api
                        currentVersionIsHight = Utils.compareVersions(minVersionApi, AppsUtil.getVersionName(context))
                    }

                } else {
                    // An error response only reports the error and does not change the
                    // compatibility outcome.
                    handleError(context, response.body()?.error(), response.raw())
                }

            } catch (e: Exception) {
                displayErrorMessage(context, e)
            } finally {
                // This always runs, even after an exception, so the listener is always told
                // something. currentVersionIsHight stays true unless a minimum version was
                // compared, so network errors, error responses and a null minimumVersion all count
                // as compatible.
                withContext(Dispatchers.Main) {
                    if (currentVersionIsHight) {
                        listener.onCompatibilityVerificationComplete(true)
                    } else {
                        listener.onCompatibilityVerificationFailed()
                    }
                }
            }
        }
    }

    suspend fun fetchTheaters(context: Context) {
        fetchTheaters(context, null, null)
    }

    fun getAppConfig(appConfigListener: AppConfigListener) {
        launch {
            // loadAppConfig runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                loadAppConfig(appConfigListener)
            }
        }
    }
}

private const val TAG = "OptimusRepository"
