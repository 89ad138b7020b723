/*
 * Turns a live list of locations into plain text rows. It observes the list for as long as the
 * fragment's view lives, keeps the latest copy and redraws every row on each change. Row 0 is
 * fixed, and the locations start at row 1. Taps do nothing here themselves: they write into the
 * two LiveData objects the caller passed in, and whoever observes those reacts.
 */
package com.gardenor.optimusprime.ui.movie

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.LocationHistory

/**
 * Rows of the location picker: "current location" first, then the found or recent locations. A
 * tap on a location publishes it in hasPickedLocation; the first row sets waitForLocationAddress.
 */
class PickLocationAdapter(
    private val context: Context,
    activity: Activity,
    private val hasPickedLocation: MutableLiveData<LocationHistory>,
    private val waitForLocationAddress: MutableLiveData<Boolean>,
    fragment: Fragment,
    items: LiveData<List<LocationHistory>>
) : RecyclerView.Adapter<PickLocationAdapter.RowHolder>() {
    private var locations: List<LocationHistory> = emptyList()

    class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    init {
        // Tied to the view lifecycle owner, so the observer stops when the fragment's view is
        // destroyed; a null list shows as empty.
        items.observe(fragment.viewLifecycleOwner) {
            locations = it.orEmpty()
            notifyDataSetChanged()
        }
    }

    /**
     * One more than the locations for the fixed first row: 3 locations give 4 rows, and with none
     * the first row still shows.
     */
    override fun getItemCount(): Int = locations.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return RowHolder(TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
            setTextColor(DSTheme.colors.text)
            textSize = 16f
        })
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // Rows are recycled, so both branches set the typeface and the click listener each time; a
        // reused row never keeps the other kind's bold text or tap action.
        if (position == 0) {
            holder.text.text = context.getString(R.string.current_location)
            holder.text.setTypeface(null, Typeface.BOLD)
            holder.text.setOnClickListener { waitForLocationAddress.value = true }
        } else {
            // Shifted by one for the fixed row: position 1 is the first location, position 2 the
            // second.
            val location = locations[position - 1]
            holder.text.text = location.label
            holder.text.setTypeface(null, Typeface.NORMAL)
            holder.text.setOnClickListener { hasPickedLocation.value = location }
        }
    }
}
