package com.gardenor.optimusprime.utils.dday

import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.model.AppConfig
import com.gardenor.optimusprime.utils.AppConfigListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.Prefs
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * D-day: the day the app config names (ddayDate) for the special theme and splash logo. The date is kept in
 * Prefs so the splash knows it before the config answers.
 */
object DdayManager {
    // False while the application is not set up yet
    fun isItDday(): Boolean {
        val app = OptimusPrime.instance ?: return false
        // The config gives a date or an API date-time: its day part is compared
        return Prefs(app).ddayDate.take(10) == SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    // Each time the app comes to the foreground: takes the D-day from the config and switches the
    // theme when the day starts or ends.
    fun checkUpdate(app: OptimusPrime) {
        InjectorUtils.provideRepository(app).getAppConfig(object : AppConfigListener {
            override fun onSuccess(appConfig: AppConfig?) {
                Prefs(app).ddayDate = appConfig?.ddayDate ?: ""
                if (isItDday() != app.currentTheme.dDay) app.updateCurrentTheme()
            }

            override fun onError() {
                if (isItDday() != app.currentTheme.dDay) app.updateCurrentTheme()
            }
        })
    }
}
