package com.gardenor.optimusprime.model

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.gardenor.optimusprime.R

/**
 * The remote app configuration. updateMode is a Play AppUpdateType (0 flexible, 1 immediate),
 * ddayDate the API date of the D-day theme.
 */
data class AppConfig(val isUpdateRequired: Boolean? = null, val updateMode: Int = 0, val ddayDate: String? = null)

// A notice shown in the banner while visible is true
@Entity(tableName = "emergency")
data class Emergency(@PrimaryKey var id: String = "", var title: String? = null, var message: String? = null, var visible: Boolean = false)

enum class PushNotificationProvider { batch, actito }

enum class SectionEntity { tickets, historical, settings, rewards, loyaltyCard, cardList }

enum class TheaterEntity {
    ABINGDON, PHOENIX_THEATRES, MILAGRO, COLLEGE_STATION, RIALTO, CGR, CELEBRITY, CINEMA_CITY, LMT, CINEPOLIS,
    SHOWCASE_US, BNB, CINEPOLIS_BRAZIL, FILMCA, EYE, GQT, DPLACE, PROSPECTOR, STARLIGHT
}

fun accountPageTitle(context: Context): String = context.getString(R.string.action_account)
