/*
 * Relays bottom-bar selections and emergency pager clicks (previous, next, close) to observers as
 * single-fire events, and exposes the emergencies adapter with whether any of its items is
 * visible.
 */
package com.gardenor.optimusprime.ui.home

import android.app.Application
import android.view.MenuItem
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.ui.common.custom.EmergenciesPagerAdapter
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent

class MainActivityVM(private val adapter: EmergenciesPagerAdapter, application: Application) : BaseViewModel(application) {
    val onNavigationClick = SingleLiveEvent<Int>()
    val clickOnDisplayPrevious = SingleLiveEvent<Int>()
    val clickOnDisplayNext = SingleLiveEvent<Int>()
    val clickOnClose = SingleLiveEvent<Int>()
    /**
     * True as soon as one item in the adapter's list is visible; an empty list maps to false.
     */
    val emergencyVisibility: LiveData<Boolean> = adapter.items.map { it.any { emergency -> emergency.visible } }

    fun onNavigationItemSelected(item: MenuItem): Boolean {
        onNavigationClick.value = item.itemId
        // Returning true marks the menu selection as handled, so the navigation view shows the
        // item as selected.
        return true
    }

    fun getEmergenciesAdapter(): EmergenciesPagerAdapter = adapter

    fun displayPrevious() {
        clickOnDisplayPrevious.value = 1
    }

    fun displayNext() {
        clickOnDisplayNext.value = 1
    }

    fun close() {
        clickOnClose.value = 1
    }

    override fun getMenu(): Int {
        return R.menu.menu_bottom_bar_movies_theater_event_account
    }
}
