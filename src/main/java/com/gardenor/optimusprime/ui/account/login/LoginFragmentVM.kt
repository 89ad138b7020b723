/*
 * Holds the login form's state as LiveData for the screen to bind: the two field texts, a derived
 * button-enabled flag, the loading and error flags, and the hint and keyboard type of the login
 * field.
 */
package com.gardenor.optimusprime.ui.account.login

import android.app.Application
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseViewModel

/**
 * State of the login form: the two fields, the loading spinner and the error flags.
 */
class LoginFragmentVM(application: Application) : BaseViewModel(application) {
    val loginLD = MutableLiveData("")
    val passwordLD = MutableLiveData("")

    // The login button is enabled only while both fields hold something.
    val loginButtonClickable: LiveData<Boolean> = MediatorLiveData(false).apply {
        // Recomputed whenever either field changes. isNullOrBlank treats whitespace as empty, so "
        // " in one field keeps the button disabled whatever the other holds.
        val update = { value = !loginLD.value.isNullOrBlank() && !passwordLD.value.isNullOrBlank() }
        addSource(loginLD) { update() }
        addSource(passwordLD) { update() }
    }

    val loading = MutableLiveData(false)
    val errorInputFields = MutableLiveData(false)
    val errorConnexion = MutableLiveData(false)

    val ietHint: String = getString(application, R.string.email)
    val inputType = KeyboardType.Email
}

/**
 * Gives the view model the Application its base class requires; any requested class gets a
 * LoginFragmentVM.
 */
class LoginFragmentVMFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginFragmentVM(application) as T
}
