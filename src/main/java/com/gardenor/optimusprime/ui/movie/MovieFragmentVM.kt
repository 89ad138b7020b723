/*
 * Holds every value the data-bound movie layout reads, each derived by map from one movie LiveData
 * that load fills from the local store. Construction loads the stored movie at once, asks the
 * repository to refresh it, and loads again when the refresh calls back. The page shows stored
 * data first and refreshed data after. Each time movie changes, the showtimes are queried again on
 * IO for the first next show date.
 */
package com.gardenor.optimusprime.ui.movie

import android.app.Application
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.ui.common.views.shouldDisplayRatingText
import com.gardenor.optimusprime.ui.common.views.stringToHtml
import com.gardenor.optimusprime.ui.video.TrailerActivity
import com.gardenor.optimusprime.utils.BasicListener
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Locale

/**
 * The movie page: its details, ratings and trailer, and its showtimes on the next day it plays.
 * Tab 0 shows the showtimes, tab 1 the details.
 */
class MovieFragmentVM(application: Application, private val movieId: String, openShowtimes: Boolean) : BaseViewModel(application) {
    private val repository = InjectorUtils.provideRepository(application)
    /**
     * Null until the first load completes. It is also null after a load that finds no row for the
     * id. Each mapped value below then falls back to an empty string, zero, false or GONE.
     */
    val movie = MutableLiveData<Movie?>()

    /**
     * Index 0 is the showtimes tab and 1 is the details tab. Any other index hides both.
     */
    val tabSelected = MutableLiveData(if (openShowtimes) 0 else 1)
    val showtimesVisibility: LiveData<Int> = tabSelected.map { if (it == 0) View.VISIBLE else View.GONE }
    val detailsVisibility: LiveData<Int> = tabSelected.map { if (it == 1) View.VISIBLE else View.GONE }

    val poster: LiveData<String> = movie.map { it?.posterPicture ?: "" }
    /**
     * Uses the poster when there is no still, and an empty string when neither exists.
     */
    val still: LiveData<String> = movie.map { it?.still ?: it?.posterPicture ?: "" }
    val pegi: LiveData<String> = movie.map { it?.certification ?: "" }
    val displayPegiAsText: LiveData<Boolean> = movie.map { shouldDisplayRatingText(it?.certification) }
    /**
     * Splits minutes into hours and zero-padded minutes: 135 gives 2h15 and 95 gives 1h35. The US
     * locale keeps the digits ASCII.
     */
    val duration: LiveData<String> = movie.map { m ->
        m?.duration?.let { String.format(Locale.US, "%dh%02d", it / 60, it % 60) } ?: ""
    }
    /**
     * Parsed with the API date format and reformatted in the device's medium style. A null or
     * unparseable date gives an empty string, because runCatching absorbs both the parse failure
     * and the null assertion.
     */
    val releasedDate: LiveData<String> = movie.map { m ->
        m?.releaseDate?.let { runCatching { DateFormat.getDateInstance(DateFormat.MEDIUM).format(Utils.apiDateFormat.parse(it)!!) }.getOrNull() } ?: ""
    }
    val longSynopsis: LiveData<Spanned> = movie.map { stringToHtml(it?.synopsis ?: "") }
    val pressNote: LiveData<Double> = movie.map { it?.pressRating ?: 0.0 }
    val fanNote: LiveData<Double> = movie.map { it?.userRating ?: 0.0 }
    /**
     * A null trailer and an empty trailer string both hide the trailer.
     */
    val trailerVisibility: LiveData<Int> = movie.map { if (it?.trailer.isNullOrEmpty()) View.GONE else View.VISIBLE }
    val warning: LiveData<String> = movie.map { it?.warning ?: "" }
    /**
     * Derived from warning, so the empty-string fallback for a missing movie also hides it.
     */
    val warningVisibility: LiveData<Boolean> = warning.map { it.isNotEmpty() }

    // The movie feed carries no cast, directors, gallery or premium format
    val castVisibility: LiveData<Boolean> = MutableLiveData(false)
    val directorVisibility: LiveData<Boolean> = MutableLiveData(false)
    val galleryVisibility: LiveData<Boolean> = MutableLiveData(false)
    val premium: LiveData<Boolean> = MutableLiveData(false)

    val canShare = true
    val ratingVisibility = true
    // The release date, duration and rating text sit on the dark band (bgBottomBooking) under the
    // trailer, where the toolbar's text colour reads in every palette
    val textColor = DSTheme.colors.textToolbar
    /**
     * Fades from fully transparent at the top to the secondary colour at the bottom.
     */
    val gradient: Drawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(0x00000000, DSTheme.colors.colorSecondary)
    )

    // The showtimes of the next day the movie plays
    val showtimes: LiveData<List<Showtime>> = movie.switchMap {
        // Rebuilt on every movie emission, including the one from the second load. If the movie
        // has no next show date, nothing is emitted and observers receive no value.
        liveData(Dispatchers.IO) {
            // emitSource makes that day's showtimes LiveData the source, so its later updates flow
            // through.
            repository.getNextShowdateForMovie(movieId).firstOrNull()?.let { emitSource(repository.getShowtimesForMovieAndDay(movieId, it)) }
        }
    }

    /**
     * load runs twice: once now from storage, and again when fetchSingleMovie calls onFinish.
     */
    init {
        load()
        repository.fetchSingleMovie(application, movieId, object : BasicListener {
            override fun onFinish() {
                load()
            }
        })
    }

    private fun load() {
        viewModelScope.launch {
            // The read runs on IO, and the value is set back on the main dispatcher that
            // viewModelScope uses, which assigning value requires.
            movie.value = withContext(Dispatchers.IO) { repository.getMovieById(movieId) }
        }
    }

    fun onTabSelected(position: Int) {
        tabSelected.value = position
    }

    fun clickIceIcon() {
        Toast.makeText(getApplication(), R.string.ice_description, Toast.LENGTH_LONG).show()
    }

    fun showTrailer() {
        // Does nothing until the movie has loaded.
        val current = movie.value ?: return
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        getApplication<Application>().startActivity(
            TrailerActivity.newIntent(getApplication(), current.title ?: "", current.trailer ?: "", false, current.id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun shareMovie() {
        val current = movie.value ?: return
        // Shares only the title as plain text. A null title shares an empty string.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, current.title ?: "")
        // The chooser also starts from the application context, so it needs NEW_TASK as well.
        getApplication<Application>().startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
