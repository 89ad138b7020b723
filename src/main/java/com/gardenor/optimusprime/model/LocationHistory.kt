package com.gardenor.optimusprime.model

import androidx.room.Entity
import androidx.room.PrimaryKey

// A place the user picked; timestamp is when it was last picked
@Entity(tableName = "location_history")
data class LocationHistory(
    @PrimaryKey val placeId: String,
    var latitude: Double,
    var longitude: Double,
    var timestamp: Long,
    val label: String
)
