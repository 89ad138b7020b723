package com.gardenor.optimusprime.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.gardenor.optimusprime.ui.common.custom.EmergenciesPagerAdapter

/**
 * Builds MainActivityVM with the emergencies adapter; the Application comes from the creation
 * extras the activity supplies.
 */
class MainActivityVMF(private val emergenciesAdapter: EmergenciesPagerAdapter) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        MainActivityVM(emergenciesAdapter, checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])) as T
}
