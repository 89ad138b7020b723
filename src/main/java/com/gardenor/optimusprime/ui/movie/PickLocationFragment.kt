/*
 * Lets the user choose a location, either by typing a city name that Places autocomplete resolves
 * or by asking for the device's current location, and returns the choice to the hosting activity.
 * The fragment binds a view model and observes three of its LiveData. Typed text starts a
 * prediction lookup whose results go back into the view model. A request flag starts permission
 * handling and a location request. A picked place starts a details fetch for its coordinates, then
 * the place is saved, published on the application instance, used to start a theater fetch, and
 * the activity finishes with RESULT_OK. placesClient is created in onActivityCreated before any
 * observer is registered.
 */
package com.gardenor.optimusprime.ui.movie

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.exoplayer2.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.databinding.FragmentPickLocationBinding
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.requestLocationPermissionEvenIfPermanentlyDenied

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PickLocationFragment : Fragment() {
    companion object {
        /**
         * Returns a new fragment with no arguments; nothing is read from a Bundle.
         */
        fun instance(): PickLocationFragment {
            return PickLocationFragment()
        }
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentPickLocationBinding
    /**
     * Assigned in onActivityCreated, before the observers that call fetchPlace and
     * findAutocompletePredictions are registered.
     */
    lateinit var placesClient: PlacesClient

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPickLocationBinding.inflate(inflater)
        // Ties binding expressions in the layout to the view's lifecycle, so LiveData bound there
        // updates only while the view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is built directly each time this runs, so its LiveData start fresh with
        // every new fragment view.
        val viewModel = PickLocationFragmentVM(
                requireActivity().application
        )
        binding.viewModel = viewModel
        binding.listRecent.layoutManager = LinearLayoutManager(requireContext())
        // The adapter is handed the same hasPickedLocation and waitForLocationAddress LiveData
        // that the observers below react to.
        binding.listRecent.adapter = PickLocationAdapter(
                requireContext(),
                activity as Activity,
                viewModel.hasPickedLocation,
                viewModel.waitForLocationAddress, this,
                viewModel.items
        )
        // Places is initialized before createClient on the next line, which relies on it.
        Places.initialize(requireActivity().applicationContext, "YOUR_PLACES_API_KEY")
        this.placesClient = Places.createClient(requireContext())
        // One session token is made per onActivityCreated and reused for every autocomplete query;
        // the fetchPlace request below does not pass it.
        val token = AutocompleteSessionToken.newInstance()
        binding.viewModel?.writtenLocation?.observe(viewLifecycleOwner, {
            // Empty text starts no lookup, so clearing the field leaves the last predictions in
            // place.
            if (it.isNotEmpty()) {
                searchForAutocompletion(it, token)
            }

        })
        binding.viewModel?.waitForLocationAddress?.observe(viewLifecycleOwner, {
            if (it) {
                // The settings dialog appears only when permission is missing and permanently
                // denied; in every other case a location request is made.
                if (!PermissionsManager.isLocationPermissionGranted(requireContext()) && PermissionsManager.isLocationPermanentlyDenied(requireActivity())) {
                    activity?.let { it1 ->
                        Utils.simpleDialog(
                                it1, getString(R.string.open_settings_for_location),
                                { },
                                getString(R.string.set_location_setttings),
                                {
                                    requireActivity().requestLocationPermissionEvenIfPermanentlyDenied() }
                        )
                    }
                } else OptimusLocationManager.requestLocation(requireActivity())
                // The last-location observer is registered in both branches above; results with an
                // error or a null location are ignored.
                OptimusLocationManager.getLastLocation().observe(viewLifecycleOwner, { poiLocation ->
                    if (poiLocation.error == LocationError.NO_ERROR) {
                        poiLocation.location?.run {
                            val intent=Intent()
                            intent.putExtra("pickedLocation",getString(R.string.current_location))

                            // Outside the picked-location mode this returns the localized
                            // current-location label and closes the activity; in that mode it only
                            // switches the type to CURRENT_LOCATION and stays open.
                            if (OptimusPrime.instance?.selectedLocationType?.value != OptimusPrime.PICKED_LOCATION) {

                                activity?.setResult(Activity.RESULT_OK, intent)
                                activity?.finish()
                            } else OptimusPrime.instance?.setTypeLocation(OptimusPrime.CURRENT_LOCATION)

                        }
                    }
                })
            }
        })
        // Only ID and LAT_LNG are requested, because only the coordinates are missing from the
        // chosen prediction.
        binding.viewModel?.hasPickedLocation?.observe(viewLifecycleOwner, { selectedLocation ->
            // Specify the fields to return.
            val placeFields = listOf(Place.Field.ID, Place.Field.LAT_LNG)

            // Construct a request object, passing the place ID and fields array.
            val request = FetchPlaceRequest.newInstance(selectedLocation.placeId, placeFields)

            placesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place
                // The chosen object is changed in place, so both the repository copy and the
                // published value carry the coordinates.
                selectedLocation.also {
                    it.latitude = place.latLng!!.latitude
                    it.longitude = place.latLng!!.longitude
                }
                InjectorUtils.provideRepository(requireContext())
                        .addChoosenLocation(selectedLocation)
                // Published before finish() so that observers of pickedLocation see the new place
                // when the calling screen resumes.
                OptimusPrime.instance?.pickedLocation?.value = selectedLocation
                val intent = Intent()
                intent.putExtra("pickedLocationId", selectedLocation.placeId)
                // The same key is filled with the localized current-location label on the other
                // path, so callers can tell the two results apart by its value.
                intent.putExtra("pickedLocation", "pickedLocation")
                // Runs in GlobalScope, so the theater fetch is not cancelled when the activity
                // finishes below; it keeps the application context, as the fragment may be
                // detached by then.
                val appContext = requireContext().applicationContext
                GlobalScope.launch(Dispatchers.IO) {
                    InjectorUtils.provideRepository(appContext)
                            .fetchTheaters(
                                    appContext,
                                    place.latLng!!.latitude,
                                    place.latLng!!.longitude
                            )
                }
                OptimusLocationManager.setLocationUsed(false)

                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()

            }.addOnFailureListener { exception: Exception ->
                if (exception is ApiException) {
                    // Failures that are not ApiException are not logged, and the activity stays
                    // open in either case.
                    Log.e("PickLocationFragment", "Place not found: ${exception.statusCode}")
                }
            }

        })
    }

    /**
     * Asks only for cities in the US, sharing the session token, and writes the predictions into
     * the view model for the layout to show.
     */
    private fun searchForAutocompletion(newText: String, token: AutocompleteSessionToken) {
        val request =
                FindAutocompletePredictionsRequest.builder()
                        .setTypeFilter(TypeFilter.CITIES)
                        .setSessionToken(token)
                        .setQuery(newText)
        // Kotlin property syntax on the builder, which calls setCountry.
        request.country = "us"
        val predictions = request.build()

        placesClient.findAutocompletePredictions(predictions).addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
            binding.viewModel?.autocompletePredictions?.value = response.autocompletePredictions

        }.addOnFailureListener { exception: Exception ->
            if (exception is ApiException) {
                Log.e("PickLocationFragment", "Place not found: ${exception.statusCode}")
            }
        }
    }
}
