package com.gardenor.optimusprime.ui.common

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.utils.InjectorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The attribute chips of a showtimes screen and the ones the user selected.
 */
class ShowtimeFiltersVM(application: Application) : AndroidViewModel(application) {
    private val repository = InjectorUtils.provideRepository(application)

    // Every attribute of the showtimes shown so far, each once
    val attributes = MutableLiveData<List<Attribute?>>(emptyList())

    // The selected attributes; a showtime group is shown only if it has all of them
    val activeFilters = MutableLiveData<List<Attribute>>(emptyList())

    fun addAttributesFromShowtimes(showtimes: List<Showtime>) {
        viewModelScope.launch {
            val found = withContext(Dispatchers.IO) { repository.getAttributesFromShowtimes(showtimes) }
            val known = attributes.value.orEmpty()
            val added = found.distinctBy { it.id }.filter { attribute -> known.none { it?.id == attribute.id } }
            if (added.isNotEmpty()) attributes.value = known + added
        }
    }

    fun updateActiveFilters() {
        activeFilters.value = attributes.value.orEmpty().filterNotNull().filter { it.isSelected }
    }
}

class ShowtimeFiltersVMFactory(private val activity: FragmentActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ShowtimeFiltersVM(activity.application) as T
}
