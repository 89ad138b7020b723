/*
 * Holds the state of one filter chip for its layout: selection follows the shared filter list
 * live, while the logo fields are fixed when the object is made.
 */
package com.gardenor.optimusprime.ui.theater

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.gardenor.optimusprime.model.Attribute

/**
 * One filter chip: selected while its attribute is among the active filters.
 */
class FilterItemVM(
    private val attribute: Attribute,
    position: Int,
    activeFilters: MutableLiveData<List<Attribute>>,
    context: Context
) {
    /**
     * Matched by id rather than by object, so a different instance of the same attribute in the
     * filter list still selects the chip.
     */
    val isSelected: LiveData<Boolean> = activeFilters.map { filters -> filters.any { it.id == attribute.id } }

    val logoVisible: Boolean = !attribute.logo.isNullOrEmpty()

    val urlLogo: String? = attribute.logo

    fun isPremium(): Boolean = attribute.premium == true
}
