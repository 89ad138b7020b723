// Stand-in for play-services-recaptcha (not served here): only the members this app calls.
// reCAPTCHA is not available: execute fails with an ApiException.
package com.google.android.gms.recaptcha

import android.app.Activity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Recaptcha {
    @JvmStatic
    fun getClient(activity: Activity) = RecaptchaClient()
}

class RecaptchaClient {
    fun execute(handle: RecaptchaHandle, action: RecaptchaAction): Task<RecaptchaResultData> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "reCAPTCHA is not available")))

    fun close(handle: RecaptchaHandle): Task<Boolean> = Tasks.forResult(true)
}

interface RecaptchaHandle

class RecaptchaAction(val action: String)

class RecaptchaResultData(val tokenResult: String)
