/*
 * Holds the state of an event screen. The event row from the repository feeds the detail texts
 * through map, and the movies follow the event's stored associations. The showtimes list and
 * selectedDate are filled by reloadShowtimes once the event fetch succeeds. The hasPickedDateOnce
 * flag decides whether a reload keeps the chosen day.
 */
package com.gardenor.optimusprime.ui.event

import android.app.Application
import android.content.Intent
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.model.Event
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.ui.common.views.stringToHtml
import com.gardenor.optimusprime.ui.movie.PickLocationActivity
import com.gardenor.optimusprime.utils.IdListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One event: its details, its movies and their showtimes on the selected day.
 */
class EventFragmentVM(application: Application, private val eventId: String) : BaseViewModel(application) {
    private val repository = InjectorUtils.provideRepository(application)
    // Room gives null while the event is not stored (yet), though the repository declares it non-null
    @Suppress("UNCHECKED_CAST")
    private val event = repository.getEventById(eventId) as LiveData<Event?>
    /**
     * Parses the yyyy-MM-dd day strings of showtimes; Locale.US keeps parsing independent of the
     * device language.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Set from outside through setHasPickedDateOnce; while false, every reload moves the selection
     * to the first day.
     */
    private var hasPickedDateOnce = false

    // Neither a location nor a favourite theater: showtimes near the user cannot be found
    val shouldDisplayPopUpForFavoriteTheaters: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val app = application as OptimusPrime
        // True only when there is no picked location and the favourite list is null or empty; a
        // change in either source recomputes it.
        val update = { value = app.pickedLocation.value == null && app.listOfFavouriteIds.value.isNullOrEmpty() }
        addSource(app.pickedLocation) { update() }
        addSource(app.listOfFavouriteIds) { update() }
    }

    /**
     * While the event is not stored, each of these fields maps to an empty string (or empty HTML).
     */
    val poster: LiveData<String> = event.map { it?.poster ?: "" }
    val hasReleaseDate: LiveData<Boolean> = event.map { !it?.startDate.isNullOrEmpty() }
    /**
     * Dates that are missing or fail to parse with Utils.apiDateFormat also give an empty string.
     */
    val eventDate: LiveData<String> = event.map { date(it?.startDate)?.let { d -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(d) } ?: "" }
    val time: LiveData<String> = event.map { date(it?.startDate)?.let { d -> Utils.hourUSticket.format(d) + " " + Utils.pmOrAm.format(d) } ?: "" }
    val endDate: LiveData<String> = event.map { date(it?.endDate)?.let { d -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(d) } ?: "" }
    val shortSynopsis: LiveData<String> = event.map { it?.shortSynopsis ?: "" }
    val longSynopsis: LiveData<Spanned> = event.map { stringToHtml(it?.longSynopsis ?: "") }
    val bookingUrl: LiveData<String> = event.map { it?.bookingUrl ?: "" }
    val buttonLabel: LiveData<String> = event.map { it?.buttonLabel ?: "" }

    /**
     * Each new list of associations starts a new query for those movie ids.
     */
    val movies: LiveData<List<Movie?>> = repository.getLiveMoviesAssociatedToEvent(eventId).switchMap { associated ->
        repository.getMoviesWithIds(associated.map { it.movieId }).map { it }
    }

    val loading = MutableLiveData(true)
    val showtimes = MutableLiveData<List<Showtime>>(emptyList())
    // No day while the event has no showtime
    val selectedDate = MutableLiveData<String?>()
    /**
     * Shows the day in the medium date style; a day that fails to parse shows as stored, and no
     * day shows empty.
     */
    val displayDate: LiveData<String> = selectedDate.map { day ->
        runCatching { DateFormat.getDateInstance(DateFormat.MEDIUM).format(dayFormat.parse(day)!!) }.getOrDefault(day.orEmpty())
    }
    // Null without a location, so that the picker falls back to its "pick a location" label
    val displayLocation: LiveData<String?> = (application as OptimusPrime).pickedLocation.map { it?.label }

    init {
        // Showtimes are reloaded only after the event fetch reports success; on failure only the
        // loading flag is cleared.
        repository.fetchSingleEvent(application, eventId, object : IdListener {
            override fun ongetId(id: String) {
                reloadShowtimes()
            }

            override fun onFailed() {
                loading.postValue(false)
            }
        })
    }

    private fun date(value: String?): Date? = value?.let { runCatching { Utils.apiDateFormat.parse(it) }.getOrNull() }

    fun shareEvent(activity: FragmentActivity) {
        // Nothing is shared before the event is stored.
        val current = event.value ?: return
        // Title and booking URL on separate lines, skipping missing or empty ones.
        val text = listOfNotNull(current.title, current.bookingUrl).filter { it.isNotEmpty() }.joinToString("\n")
        activity.startActivity(
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
        )
    }

    fun openLocationPicker(activity: FragmentActivity) {
        // The picked location comes back through the activity's result callback under
        // PickLocationActivity.REQUEST_CODE, not through this class.
        activity.startActivityForResult(Intent(activity, PickLocationActivity::class.java), PickLocationActivity.REQUEST_CODE)
    }

    fun setHasPickedDateOnce(picked: Boolean) {
        hasPickedDateOnce = picked
    }

    fun openDatePicker(eventId: String, activity: FragmentActivity) {
        viewModelScope.launch {
            val days = withContext(Dispatchers.IO) { repository.getShowdatesForEvent(eventId) }
            // An event without show dates opens no dialog.
            if (days.isEmpty()) return@launch
            // Labels use the full date style, falling back to the raw day string when it fails to
            // parse.
            val labels = days.map { day ->
                runCatching { DateFormat.getDateInstance(DateFormat.FULL).format(dayFormat.parse(day)!!) }.getOrDefault(day)
            }
            // Choosing an entry sets selectedDate but does not set hasPickedDateOnce.
            AlertDialog.Builder(activity)
                .setTitle(R.string.pick_date)
                .setItems(labels.toTypedArray()) { _, which -> selectedDate.value = days[which] }
                .show()
        }
    }

    // Fetches the showtimes of every movie of the event, then keeps the picked day if it still has
    // some, else selects the first day.
    fun reloadShowtimes() {
        viewModelScope.launch {
            loading.value = true
            val all = withContext(Dispatchers.IO) {
                // Each associated movie's showtimes are fetched in turn on the IO dispatcher
                // before the stored showtimes of the event are read.
                repository.getMoviesAssociatedToEvent(eventId).forEach {
                    repository.fetchAssociatedMovieShowtimes(getApplication(), eventId, it)
                }
                repository.getShowtimesForEvent(eventId)
            }
            // Days in yyyy-MM-dd sort as text in calendar order.
            val days = all.mapNotNull { it.day }.distinct().sorted()
            // With a day picked once and still among the days, it stays; otherwise the first day
            // is taken, or null when there are none.
            if (!hasPickedDateOnce || selectedDate.value !in days) selectedDate.value = days.firstOrNull()
            showtimes.value = all
            loading.value = false
        }
    }
}

/**
 * Ignores modelClass and always builds an EventFragmentVM for this event.
 */
class EventFragmentVMFactory(private val activity: FragmentActivity, private val eventId: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EventFragmentVM(activity.application, eventId) as T
}
