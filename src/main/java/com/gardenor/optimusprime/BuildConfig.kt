package com.gardenor.optimusprime

import com.gardenor.optimusprime.model.PushNotificationProvider
import com.gardenor.optimusprime.model.SectionEntity
import com.gardenor.optimusprime.model.TheaterEntity

// The build's feature settings (what a Gradle build would generate), only the fields the code reads
object BuildConfig {
    @JvmField
    val THEATER_ENTITY = TheaterEntity.STARLIGHT

    @JvmField
    val FEATURE_PUSH_NOTIFICATIONS = PushNotificationProvider.batch

    // The tabs of the account screen after "Account"
    @JvmField
    val FEATURE_SECTION_ITEMS = listOf(SectionEntity.tickets, SectionEntity.historical, SectionEntity.settings)

    // The sections of the logged-in account tab
    @JvmField
    val FEATURE_ACCOUNT_SECTIONS = listOf(SectionEntity.rewards, SectionEntity.loyaltyCard, SectionEntity.cardList)
}
