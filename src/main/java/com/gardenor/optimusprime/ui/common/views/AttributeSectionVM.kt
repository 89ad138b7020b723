package com.gardenor.optimusprime.ui.common.views

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.utils.InjectorUtils

/**
 * The attributes of a showtime group, split into those drawn as a logo and those written as text.
 */
class AttributeSectionVM(groupingId: String, context: Context) {
    private val attributes: LiveData<List<Attribute>> =
        InjectorUtils.provideRepository(context).getAttributesInfosForShowtime(groupingId)

    val attributesWithLogo: LiveData<List<Attribute>> = attributes.map { list -> list.filter { !it.logo.isNullOrEmpty() } }

    val attributesWithoutLogo: LiveData<List<String>> =
        attributes.map { list -> list.filter { it.logo.isNullOrEmpty() }.mapNotNull { it.name } }
}
