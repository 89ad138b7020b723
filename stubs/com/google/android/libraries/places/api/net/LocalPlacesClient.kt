// Stand-in for the Google Places SDK's client and requests (not served here): only the members this
// app calls. Answers come from the cities below; predictions are filtered by the query and country.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface PlacesClient {
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse>
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse>
}

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    companion object {
        @JvmStatic
        fun newInstance(placeId: String, placeFields: List<Place.Field>) = FetchPlaceRequest(placeId, placeFields)
    }
}

class FetchPlaceResponse(val place: Place)

class FindAutocompletePredictionsRequest private constructor(val query: String, val country: String?, val typeFilter: TypeFilter?) {
    class Builder {
        private var query = ""
        private var typeFilter: TypeFilter? = null
        var country: String? = null

        fun setQuery(query: String) = apply { this.query = query }
        fun setTypeFilter(typeFilter: TypeFilter) = apply { this.typeFilter = typeFilter }
        /**
         * The token is ignored here, unlike the Places SDK, which ties a session's queries
         * together for billing.
         */
        fun setSessionToken(token: AutocompleteSessionToken) = this
        fun build() = FindAutocompletePredictionsRequest(query, country, typeFilter)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

internal class LocalPlacesClient : PlacesClient {
    private class City(val id: String, val name: String, val region: String, val country: String, val latitude: Double, val longitude: Double)

    private val cities = listOf(
        City("city-new-york", "New York", "NY, USA", "US", 40.7128, -74.0060),
        City("city-los-angeles", "Los Angeles", "CA, USA", "US", 34.0522, -118.2437),
        City("city-chicago", "Chicago", "IL, USA", "US", 41.8781, -87.6298),
        City("city-houston", "Houston", "TX, USA", "US", 29.7604, -95.3698),
        City("city-austin", "Austin", "TX, USA", "US", 30.2672, -97.7431),
        City("city-college-station", "College Station", "TX, USA", "US", 30.6280, -96.3344),
        City("city-phoenix", "Phoenix", "AZ, USA", "US", 33.4484, -112.0740),
        City("city-albuquerque", "Albuquerque", "NM, USA", "US", 35.0844, -106.6504),
        City("city-seattle", "Seattle", "WA, USA", "US", 47.6062, -122.3321),
        City("city-boston", "Boston", "MA, USA", "US", 42.3601, -71.0589),
        City("city-paris", "Paris", "France", "FR", 48.8566, 2.3522),
        City("city-london", "London", "UK", "GB", 51.5072, -0.1276)
    )

    /**
     * Looks the id up in the fixed city list with no network call; an unknown id fails with status
     * ERROR.
     */
    override fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val city = cities.firstOrNull { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "Place not found: ${request.placeId}")))
        val latLng = if (Place.Field.LAT_LNG in request.placeFields) LatLng(city.latitude, city.longitude) else null
        return Tasks.forResult(FetchPlaceResponse(Place(city.id, latLng)))
    }

    // A city matches when one of the words of its name and region starts with the query.
    override fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.trim()
        // typeFilter is ignored when matching, unlike the Places SDK, which limits results to that
        // type; for example, the query "col" matches only College Station, through the first word
        // of its name.
        val predictions = cities.filter { city ->
            (request.country == null || city.country.equals(request.country, true)) && query.isNotEmpty() &&
                    ("${city.name} ${city.region}".startsWith(query, true) ||
                            "${city.name} ${city.region}".split(' ', ',').any { it.startsWith(query, true) })
        }.map { AutocompletePrediction(it.id, it.name, it.region) }
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }
}
