/*
 * Builds an event's detail screen in Jetpack Compose inside a fragment. The screen stacks a poster
 * with a share button, the date and short synopsis, an HTML long description, an optional booking
 * button, location and date pickers, attribute filters, and then either a location prompt or the
 * showtimes. The event id is read from the fragment arguments at the start of onCreateView, and
 * the eventVM factory reads that id lazily. Each composable observes LiveData from eventVM or
 * showtimeFiltersVM. Every per-movie ShowtimeSectionVM feeds the attributes of its showtimes into
 * showtimeFiltersVM and reads back its active filters, and both location fixes and theater-set
 * changes make eventVM reload showtimes.
 */
package com.gardenor.optimusprime.ui.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.ui.booking.BookingWebviewActivity
import com.gardenor.optimusprime.ui.common.ShowtimeFiltersVM
import com.gardenor.optimusprime.ui.common.ShowtimeFiltersVMFactory
import com.gardenor.optimusprime.ui.common.ShowtimeSectionVM
import com.gardenor.optimusprime.ui.common.TheaterSectionVM
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.ui.common.views.HtmlTextAndroidView
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.ui.common.views.ShowtimeListComponent
import com.gardenor.optimusprime.ui.common.views.ShowtimeSection
import com.gardenor.optimusprime.ui.common.views.EmptyMessageLocationIsNeeded
import com.gardenor.optimusprime.ui.common.views.SimplePicker
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusLocationManager

/**
 * Create instances through the companion's instance(id), because onCreateView expects the event id
 * in the arguments bundle.
 */
class EventFragment : Fragment() {

    /**
     * Assigned at the start of onCreateView from the arguments. Reading it earlier throws
     * UninitializedPropertyAccessException, and that includes the first access of eventVM, whose
     * factory captures it.
     */
    lateinit var eventId: String
    /**
     * The viewModels delegate is lazy, so the factory runs on first access with whatever eventId
     * holds then. Every access here happens in onCreateView after the assignment, or later from
     * composition and observers.
     */
    val eventVM by viewModels<EventFragmentVM> { EventFragmentVMFactory(requireActivity(), eventId) }
    /**
     * Scoped to this fragment by viewModels, so the attribute list and active filters belong to
     * this fragment instance. Both are shared by filterSection and every ShowtimeSectionVM.
     */
    val showtimeFiltersVM: ShowtimeFiltersVM by viewModels {
        ShowtimeFiltersVMFactory(requireActivity())
    }

    /**
     * Root composable: the order of the calls below is the top-to-bottom order on screen, all
     * inside one vertical scroll. The scroll state is remembered so the position survives
     * recomposition.
     */
    @Composable
    fun EventFragmentContent() {
        val state = rememberScrollState()
        // Starts as false, so the showtime section renders until the view model emits true.
        val shouldDisplayPopUp by eventVM.shouldDisplayPopUpForFavoriteTheaters.observeAsState(
            initial = false
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(state)
                .background(Color(DSTheme.colors.colorSecondary)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            PosterAndShareButton()
            ShortDescriptionSection()
            LongDescriptionSection()
            BookingUrlButton()
            pickersSection()
            filterSection()

            // When true, the location prompt replaces the whole showtime area, while the pickers
            // and filters above it stay visible.
            if (shouldDisplayPopUp) {
                EmptyMessageLocationIsNeeded(requireActivity())
            } else {
                showtimeSection()
            }
        }
    }

    /**
     * The outer Box takes its height from the 3:2 cropped image. The share button is aligned
     * bottom-end inside that area, so it overlays the poster's corner. A null poster before the
     * first emission is passed through unchanged.
     */
    @Composable
    fun PosterAndShareButton() {

        val poster by eventVM.poster.observeAsState()
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            ImageFromUrl(
                poster,
                modifier = Modifier.aspectRatio(3f / 2f),
                contentScale = ContentScale.Crop
            )

            //SHARE BUTTON
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .align(Alignment.BottomEnd),
                contentAlignment = Alignment.TopStart
            ) {
                // RoundedCornerShape(50) means 50 percent corners, so the 36dp button is a circle.
                // The 2dp content padding leaves room for the 18dp icon.
                Button(
                    onClick = {
                        eventVM.shareEvent(requireActivity())
                    },
                    modifier = Modifier.size(36.dp),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color(DSTheme.colors.colorAccent)),
                    contentPadding = PaddingValues(2.dp),
                    content = {
                        Icon(
                            painter = painterResource(id = R.drawable.share),
                            tint = Color(DSTheme.colors.colorSecondary),
                            contentDescription = "Share",
                            modifier = Modifier
                                .width(18.dp)
                                .height(18.dp)
                        )
                    }
                )
            }
        }
    }

    /**
     * The block renders only if the short synopsis is non-blank, or if hasReleaseDate is true and
     * eventDate is non-blank. A null hasReleaseDate counts as false because of the == true
     * comparison.
     */
    @Composable
    fun ShortDescriptionSection() {
        val hasReleaseDate by eventVM.hasReleaseDate.observeAsState()
        val eventDate by eventVM.eventDate.observeAsState()
        val time by eventVM.time.observeAsState()
        val endDate by eventVM.endDate.observeAsState()
        val shortSynopsis by eventVM.shortSynopsis.observeAsState()

        if (shortSynopsis.isNullOrBlank().not() || (hasReleaseDate == true && eventDate.isNullOrBlank().not())) {
            Column(
                modifier = Modifier
                    .background(Color(DSTheme.colors.bgPicker))
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Date and time
                if (hasReleaseDate == true && eventDate.isNullOrBlank().not()) {
                    // The date row reuses the same condition as the outer check, so the block can
                    // exist with only a synopsis and no date row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Today,
                            contentDescription = "Icon",
                            tint = Color(DSTheme.colors.iconPicker)
                        )
                        Spacer(Modifier.width(4.dp))

                        // A null or empty endDate shows just eventDate. Any other value, a
                        // whitespace-only one included since this uses isNullOrEmpty, goes through
                        // the date_range format with eventDate as the first argument and endDate
                        // as the second.
                        if (endDate.isNullOrEmpty()) {
                            Text(
                                text = eventDate ?: "",
                                color = Color(DSTheme.colors.textPicker),
                                fontSize = 14.sp
                            )
                        } else {
                            Text(
                                text = stringResource(
                                    R.string.date_range,
                                    eventDate ?: "",
                                    endDate ?: ""
                                ),
                                color = Color(DSTheme.colors.textPicker),
                                fontSize = 14.sp
                            )
                        }

                        // The clock icon and time appear only for a non-blank time. The 16dp
                        // spacer separates them from the date, and the trailing 12dp spacer sits
                        // at the row's end.
                        if (time.isNullOrBlank().not()) {
                            Spacer(Modifier.width(16.dp))
                            Icon(
                                imageVector = Icons.Default.Schedule,
                                contentDescription = "Icon",
                                tint = Color(DSTheme.colors.iconPicker)
                            )
                            Spacer(Modifier.width(4.dp))

                            Text(
                                text = time ?: "",
                                color = Color(DSTheme.colors.textPicker),
                                fontSize = 14.sp
                            )
                            Spacer(Modifier.width(12.dp))
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // Short description
                if (shortSynopsis.isNullOrBlank().not()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {

                        // The !! relies on the isNullOrBlank check just above, which already
                        // excludes null.
                        Text(
                            text = shortSynopsis!!,
                            color = Color(DSTheme.colors.textPicker),
                            fontSize = 16.sp
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }
            }
        }

    }

    @Composable
    fun LongDescriptionSection() {
        val longSynopsis by eventVM.longSynopsis.observeAsState()

        // The row itself is always emitted with its 18dp top padding, so that gap remains even
        // when there is no long synopsis.
        Row(
            modifier = Modifier
                .background(Color(DSTheme.colors.colorSecondary))
                .fillMaxWidth()
                .padding(start = 12.dp, top = 18.dp, end = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                // Show info
                if (longSynopsis.isNullOrBlank().not()) {

                    // The heading, the HTML body and the 32dp bottom spacer appear only together,
                    // when the long synopsis is non-blank.
                    Text(
                        text = stringResource(id = R.string.about_event),
                        color = Color(DSTheme.colors.text),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(12.dp))
                    HtmlTextAndroidView(longSynopsis)
                    Spacer(Modifier.height(32.dp))
                }
            }
        }

    }

    @Composable
    fun BookingUrlButton() {
        val bookingUrl by eventVM.bookingUrl.observeAsState()
        val buttonLabel by eventVM.buttonLabel.observeAsState()


        // Both a non-empty booking URL and a non-empty label are required. The URL itself is not
        // passed on, because newEventIntent gets only the event id.
        if (bookingUrl.isNullOrEmpty().not()) {

            if (buttonLabel.isNullOrEmpty().not()) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The !! is covered by the label check on the enclosing if.
                    DefaultButton(
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        buttonLabel!!,
                        onClick = {
                            requireActivity().startActivity(
                                BookingWebviewActivity.newEventIntent(
                                    requireActivity(),
                                    eventId
                                )
                            )
                        },
                        bgColor = Color(DSTheme.colors.colorAccent)
                    )
                }

            }

        }
    }

    /**
     * The pickers appear only once the event has at least one movie. Each one falls back to a
     * placeholder string while its display value is null.
     */
    @Composable
    fun pickersSection() {

        val displayDate by eventVM.displayDate.observeAsState()
        val displayLocation by eventVM.displayLocation.observeAsState()
        val movies by eventVM.movies.observeAsState()

        if(!movies.isNullOrEmpty()) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // Both pickers use weight 1f, so they split the row width evenly. The inner
                // paddings of 6dp on each side form a 12dp gap between them.
                SimplePicker(
                    Modifier
                        .weight(1f)
                        .padding(start = 8.dp, end = 6.dp),
                    Icons.Default.LocationOn,
                    displayLocation ?: stringResource(id = R.string.pick_location),
                    onClick = { eventVM.openLocationPicker(requireActivity()) }
                )
                // The click first records that a date was picked at least once, and only then
                // opens the date picker for this event.
                SimplePicker(
                    Modifier
                        .weight(1f)
                        .padding(start = 6.dp, end = 8.dp),
                    Icons.Default.Event,
                    displayDate ?: stringResource(id = R.string.pick_date),
                    onClick = {
                        eventVM.setHasPickedDateOnce(true)
                        eventVM.openDatePicker(eventId,requireActivity())
                    }
                )
            }
        }
    }

    /**
     * Hidden entirely while the attribute list is null or empty. Attributes arrive from
     * addAttributesFromShowtimes, called by each movie's ShowtimeSectionVM.
     */
    @Composable
    fun filterSection() {

        val filterAttributes by showtimeFiltersVM.attributes.observeAsState()

        filterAttributes?.let {
            if (it.count() > 0) {

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.filter_title),
                        modifier = Modifier.padding(horizontal = 12.dp),
                        color = Color(DSTheme.colors.titleShowtimeSection),
                        fontSize = 14.sp
                    )
                }

                //Filters Picker
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, top = 8.dp)
                ) {
                    // Null entries are skipped. In onSelected, it is the selection value
                    // AttributeAdapter passes back, not the list. The attribute object is mutated
                    // first and then updateActiveFilters is called, so the view model recomputes
                    // its filters from the already-updated flag.
                    items(it) { item ->
                        item?.let { attrib ->
                            AttributeAdapter(
                                attrib,
                                onSelected = {
                                    attrib.isSelected = it
                                    showtimeFiltersVM.updateActiveFilters()
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null loading value counts as not loading. Once loading is false, a non-empty movie list
     * gives one section per movie; otherwise the theater list for the event is shown.
     */
    @Composable
    fun showtimeSection() {

        val loading by eventVM.loading.observeAsState()
        val movies by eventVM.movies.observeAsState()

        if (loading == true) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {

                CircularProgressIndicator(color = Color(DSTheme.colors.colorAccent))
            }
        } else {

            //Display showtimeList if event if not empty
            if (movies.isNullOrEmpty().not()) {
                // Null entries in the movie list are skipped.
                movies?.forEach {
                    it?.let {
                        DisplayMoviesAndTheatersList(it)
                    }
                }
            } else {

                DisplayTheatersList()

            }
        }
    }

    /**
     * One ShowtimeSectionVM per movie, kept across recompositions by remember(movie) and rebuilt
     * only when the movie changes. It shares eventVM's showtimes and selected date and
     * showtimeFiltersVM's active filters.
     */
    @Composable
    fun DisplayMoviesAndTheatersList(movie: Movie) {
        ShowtimeSection(
            remember(movie) { ShowtimeSectionVM(
                eventVM.getApplication(),
                eventId,
                movie,
                eventVM.showtimes,
                eventVM.selectedDate,
                showtimeFiltersVM.activeFilters
            ).apply {
                // Attached once when the view model is created and tied to the view lifecycle.
                // Every emission of showtimes for the selected date adds their attributes to the
                // filter row.
                showtimesforSelectedDate.observe(viewLifecycleOwner) {
                    showtimeFiltersVM.addAttributesFromShowtimes(it)
                }
            } },
            requireActivity()
        )
    }

    @Composable
    fun DisplayTheatersList() {
        // The TheaterSectionVM is remembered without a key, so it is created once per composition
        // of this call. Nothing renders until eventTheaters emits, and then each theater gets one
        // ShowtimeListComponent.
        remember { TheaterSectionVM(eventVM.getApplication(), eventId) }.eventTheaters.observeAsState().value?.let {
            it.forEach { theater ->
                ShowtimeListComponent(
                    theater,
                    requireActivity()
                )
            }
        }

    }

    /**
     * instance(id) writes the id into the fragment arguments through BundleManager. Fragment
     * arguments are restored when the system recreates the fragment, so onCreateView can always
     * read the id back with extractEvent.
     */
    companion object {
        fun instance(id: String): EventFragment {
            return EventFragment().apply {
                BundleManager().attachEvent(id).into(this)
            }
        }
    }


    /**
     * eventId must be set before anything below touches eventVM, because both observers and the
     * composition do. The fragment's view is the ComposeView returned at the end.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        //GET EVENT ID
        eventId = BundleManager().from(this).extractEvent()

        // LOCATION UPDATES
        OptimusLocationManager.getLastLocation().observe(viewLifecycleOwner, {
            // Only a fix with no error and a non-null location is stored on the application and
            // triggers a reload. Any other result is ignored.
            if (it.error == LocationError.NO_ERROR && it.location != null) {
                (requireActivity().application as OptimusPrime).setDeviceLocation(it)
                eventVM.reloadShowtimes()
            }
        })

        // THEATERS: picking a city stores the theaters near it and deletes the showtimes of the others,
        // so the event's showtimes are fetched again once the stored theaters change
        var theaterIds: Set<Int>? = null
        // theaterIds is null on the first emission, so the initial set is only recorded and causes
        // no reload. Afterwards a reload happens only when the id set really differs. For example,
        // {1, 2} followed by {1, 2, 3} reloads, while {2, 1} does not, since the ids are compared
        // as sets.
        InjectorUtils.provideRepository(requireContext()).liveTheaters.observe(viewLifecycleOwner) { theaters ->
            val ids = theaters.map { it.id }.toSet()
            if (theaterIds != null && ids != theaterIds) eventVM.reloadShowtimes()
            theaterIds = ids
        }

        // The content is composed from EventFragmentContent, which reads the view models through
        // the observers set up above.
        return ComposeView(requireContext()).apply {
            setContent { EventFragmentContent() }
        }
    }

}
