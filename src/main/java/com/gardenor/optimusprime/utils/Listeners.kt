package com.gardenor.optimusprime.utils

import com.gardenor.optimusprime.api.feed.DataNetworkFeed
import com.gardenor.optimusprime.api.feed.PrepareConcessionStatus
import com.gardenor.optimusprime.api.feed.SummaryFeed
import com.gardenor.optimusprime.model.AppConfig
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.model.SaleTicket
import com.gardenor.optimusprime.ui.common.custom.seatlayout.SeatLayout
import com.google.android.gms.recaptcha.RecaptchaResultData

// Callbacks the repository hands its results to. Each caller overrides only what it waits for,
// so BasicListener's methods all have empty defaults.
interface BasicListener {
    fun onFinish() {}
    fun onSuccess() {}
    fun onSuccess(response: okhttp3.Response) {}
    fun onError(networkError: DataNetworkFeed.NetworkError<*>?, rawError: okhttp3.Response) {}
}

interface BasicStringListener {
    fun onSuccess(value: String)
    fun onFailed()
}

interface IdListener {
    fun ongetId(id: String)
    fun onFailed()
}

// Every outcome also ends in onComplete, for callers that only wait for the request to be over.
interface GenericListener {
    fun onSuccess() = onComplete()
    fun onFailure() = onComplete()
    fun onError() = onComplete()
    fun onComplete() {}
}

interface LoginListener {
    fun onSuccess(connexionData: ConnectionData)
    fun onFailed(hasToChangePassword: Boolean?)
}

interface CompatibilityListener {
    fun onCompatibilityVerificationComplete(isCompatible: Boolean)
    fun onCompatibilityVerificationFailed()
}

interface AppConfigListener {
    fun onSuccess(appConfig: AppConfig?)
    fun onError()
}

// A failed request reports a null status.
interface PrepareConcesssionListener {
    fun onPrepareConcession(status: PrepareConcessionStatus?)
}

interface RecaptchaListener {
    fun onSuccess(result: RecaptchaResultData)
    fun onFailed(e: Exception)
}

// Booking flow: each step reports its result or an error message (null when there is none).
interface TicketsListener {
    fun onTicketsLoaded(tickets: List<SaleTicket>?)
    fun onTicketsError(message: String?)
}

interface SeatMapListener {
    fun onSeatMapLoaded(seats: List<SeatLayout>)
    fun onSeatMapError(message: String?)
}

interface BookingFeedListener {
    fun onBookingFeedLoaded(summary: SummaryFeed)
    fun onBookingFeedError(message: String?)
}

interface InitPaymentListener {
    fun onPaymentInitialized(url: String)
    fun onPaymentError(message: String?)
}

interface BookingListener {
    fun onBookingCompleted(booking: Booking)
    fun onBookingError(message: String?)
}

interface BookingWebviewListener {
    fun onTicketFetched(booking: Booking)
    fun onTicketError(message: String?)
}

open class OptimusInterstitialListener {
    open fun onAdOpened() {}
    open fun onAdFailed() {}
    open fun onAppEvent(deeplink: String?) {}
    open fun onAdClosed(deeplink: String?) {}
}
