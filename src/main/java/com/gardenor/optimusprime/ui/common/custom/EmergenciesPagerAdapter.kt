/*
 * Feeds a ViewPager with one text page per visible emergency. The adapter observes the items
 * LiveData for the owner's lifecycle, stores the visible ones in shown and notifies the pager.
 * Since every page reports POSITION_NONE, each update makes the pager destroy and rebuild all
 * pages, each a plain TextView that is also its own key.
 */
package com.gardenor.optimusprime.ui.common.custom

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.viewpager.widget.PagerAdapter
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Emergency

/**
 * Pages of the emergency banner, one per visible emergency, following the items LiveData.
 */
class EmergenciesPagerAdapter(
    private val context: Context,
    lifecycleOwner: LifecycleOwner,
    val items: LiveData<List<Emergency>>
) : PagerAdapter() {
    /**
     * The one list that getCount and instantiateItem read, so counts and positions agree.
     */
    private var shown: List<Emergency> = emptyList()

    init {
        items.observe(lifecycleOwner) { list ->
            shown = list.orEmpty().filter { it.visible }
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = shown.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    // Pages are rebuilt on every change of the list
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val emergency = shown[position]
        // 12 dp in pixels; the sides get three times that.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val page = TextView(context).apply {
            // Title and message on separate lines, skipping null or blank parts.
            text = listOfNotNull(emergency.title, emergency.message).filter { it.isNotBlank() }.joinToString("\n")
            gravity = Gravity.CENTER
            setPadding(padding * 3, padding, padding * 3, padding)
            setBackgroundColor(DSTheme.colors.colorAccent)
            setTextColor(DSTheme.colors.textButtons)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
