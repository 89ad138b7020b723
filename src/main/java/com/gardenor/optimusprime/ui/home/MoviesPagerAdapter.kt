/*
 * Draws one movie page on demand. Page turns a position into its MoviesType, observes that type's
 * LiveData, and shows a spinner, an empty message or the list. It is not a view adapter: the
 * caller's pager calls Page from composition. Both maps passed in must hold every MoviesType,
 * because getValue throws on a missing key. The list states are the caller's own objects, so the
 * caller can scroll them.
 */
package com.gardenor.optimusprime.ui.home

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LiveData
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl

/**
 * Pages of the Movies tab, one per MoviesType in the enum's order: the list of the movies of
 * that type. A tap on a movie goes to onMovieClick.
 */
class MoviesPagerAdapter(
    private val movies: Map<MoviesType, LiveData<List<Movie>>>,
    private val listStates: Map<MoviesType, LazyListState>,
    private val onMovieClick: (Movie) -> Unit,
) {

    /**
     * Declaration order fixes positions: NOW_PLAYING is 0 and COMING_SOON is 1. Reordering the
     * entries changes which page an index opens.
     */
    enum class MoviesType(@StringRes val title: Int) {
        NOW_PLAYING(R.string.now_playing),
        COMING_SOON(R.string.coming_soon),
    }

    /**
     * Always equals the number of MoviesType entries, whatever the maps contain.
     */
    val count get() = MoviesType.values().size

    @Composable
    fun Page(position: Int) {
        val type = MoviesType.values()[position]
        // There is no initial value, so this is null until the LiveData first delivers, and null
        // is what shows the spinner.
        val list by movies.getValue(type).observeAsState()
        Box(Modifier.fillMaxSize().background(Color(DSTheme.colors.background))) {
            // The cases are checked in order: null shows the progress indicator, an empty list
            // shows the no-movies text, and any other list is shown in a scrollable column.
            when {
                list == null -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color(DSTheme.colors.colorAccent))
                // The null branch is checked first, so this assertion holds. A delegated property
                // cannot be smart-cast.
                list!!.isEmpty() -> Text(
                    text = stringResource(R.string.no_movies),
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color(DSTheme.colors.text)
                )
                else -> LazyColumn(state = listStates.getValue(type), modifier = Modifier.fillMaxSize()) {
                    // Rows have no key, so items are matched by list position rather than by movie
                    // id across updates.
                    items(list!!) { movie -> MovieRow(movie) }
                }
            }
        }
    }

    @Composable
    private fun MovieRow(movie: Movie) {
        // Clickable comes before padding, so the padded area also responds to taps.
        Row(
            Modifier.fillMaxWidth().clickable { onMovieClick(movie) }.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ImageFromUrl(url = movie.posterPicture, modifier = Modifier.width(80.dp))
            // A null title is drawn as empty text.
            Text(
                text = movie.title.orEmpty(),
                modifier = Modifier.padding(start = 16.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
