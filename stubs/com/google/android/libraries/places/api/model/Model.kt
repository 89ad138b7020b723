// Stand-in for the Google Places SDK's model classes (not served here): only the members this app uses.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng

class AutocompleteSessionToken private constructor() {
    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken()
    }
}

enum class TypeFilter { CITIES }

class Place(val id: String, val latLng: LatLng?) {
    enum class Field { ID, LAT_LNG }
}

class AutocompletePrediction(val placeId: String, private val primaryText: String, private val secondaryText: String) {
    // The style is not applied: no part of the text is highlighted
    fun getPrimaryText(style: CharacterStyle?) = SpannableString(primaryText)
    fun getFullText(style: CharacterStyle?) = SpannableString("$primaryText, $secondaryText")
}
