/*
 * Room type converters that store barcode and payment lists as Gson JSON in one text column and
 * read them back.
 */
package com.gardenor.optimusprime.db

import androidx.room.TypeConverter
import com.gardenor.optimusprime.model.Barcode
import com.gardenor.optimusprime.model.SummaryPayments
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// The lists a booking keeps are stored as JSON text
class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromBarcodes(value: List<Barcode>?): String? = value?.let { gson.toJson(it) }

    /**
     * The anonymous TypeToken keeps the element type at runtime, so Gson builds Barcode objects;
     * null text gives a null list.
     */
    @TypeConverter
    fun toBarcodes(value: String?): List<Barcode>? = value?.let { gson.fromJson(it, object : TypeToken<List<Barcode>>() {}.type) }

    @TypeConverter
    fun fromPayments(value: List<SummaryPayments>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun toPayments(value: String?): List<SummaryPayments>? = value?.let { gson.fromJson(it, object : TypeToken<List<SummaryPayments>>() {}.type) }
}
