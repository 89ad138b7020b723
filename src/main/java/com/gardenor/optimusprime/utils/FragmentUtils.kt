package com.gardenor.optimusprime.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentUtils {
    // The fragment last shown by addOrResurfaceFragment
    var currentFragment: Fragment? = null
        private set

    /**
     * Shows the fragment already added under tag, or adds the given one, and hides the others of
     * the container. A new fragment that carries a deeplink replaces the one under its tag, so
     * the link is followed.
     */
    fun addOrResurfaceFragment(fm: FragmentManager, containerId: Int, fragment: Fragment, tag: String) {
        val existing = fm.findFragmentByTag(tag)
        val hasDeeplink = BundleManager().from(fragment).extractDeeplink().isNotEmpty()
        val shown = if (existing != null && !hasDeeplink) existing else fragment
        fm.beginTransaction().apply {
            fm.fragments.filter { it.id == containerId && it !== shown }.forEach { if (it === existing) remove(it) else hide(it) }
            if (shown === existing) show(existing) else add(containerId, fragment, tag)
        }.commitNow()
        currentFragment = shown
    }
}
