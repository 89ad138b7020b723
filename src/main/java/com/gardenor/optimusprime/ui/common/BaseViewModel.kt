package com.gardenor.optimusprime.ui.common

import android.app.Application
import android.content.ContentResolver
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel

/**
 * Base of the view models; an Observable so data-binding layouts can bind it as a variable.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application), Observable {
    private val callbacks = PropertyChangeRegistry()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    // The menu resource of the screen's bottom bar; 0 when it has none.
    open fun getMenu(): Int = 0

    fun getString(context: Context, @StringRes id: Int): String = context.getString(id)

    // An android.resource:// URI, which image loaders accept like a URL.
    fun getUriStringFromResourceDrawable(context: Context, @DrawableRes id: Int): String =
        "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$id"
}
