// Stand-in for play-services-pay, the Google Wallet client (not served here): only the members this app calls.
// Saving a pass starts the Wallet's save request carrying the pass token; no Wallet app is here to answer it.
package com.google.android.gms.pay

import android.app.Activity
import android.content.Intent

object Pay {
    @JvmStatic
    fun getClient(activity: Activity) = PayClient()
}

class PayClient {
    fun savePassesJwt(jwt: String, activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent("com.google.android.gms.pay.SAVE_PASSES_JWT").putExtra("jwt", jwt), requestCode)
}
