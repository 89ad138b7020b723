/*
 * Returns a new AccountFragmentVM for whatever class the provider asks for, built from the
 * application, repository and loading flag given at construction.
 */
package com.gardenor.optimusprime.ui.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gardenor.optimusprime.api.OptimusRepository

class AccountFragmentVMFactory(
    private val application: Application,
    private val repository: OptimusRepository,
    private val loadingUserAccount: MutableLiveData<Boolean>
) : ViewModelProvider.Factory {
    /**
     * Each call builds a new view model, but every one of them receives the same
     * loadingUserAccount object that was passed to this factory.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AccountFragmentVM(application, repository, loadingUserAccount) as T
}
