/*
 * Renders a movie's showtime section in Compose. It draws a movie header with poster, title,
 * rating, duration and trailer button, then one block per list item, chosen by the item's type: a
 * theater header, an empty-filter message, or an attribute row above a grid of showtime buttons.
 * ShowtimeSection observes the view model's filtered LiveData, so the blocks recompose whenever a
 * new list is posted. The showtime grid reads its width from BoxWithConstraints to work out how
 * many buttons fit on each row. The file also holds a filter button, a prompt asking for a
 * favorite theater or location, and helpers that map certification codes to a drawable or plain
 * text.
 */
package com.gardenor.optimusprime.ui.common.views

import android.app.Activity
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.db.EmptyFilterItem
import com.gardenor.optimusprime.db.EmptyItem
import com.gardenor.optimusprime.db.HeaderItem
import com.gardenor.optimusprime.db.LoadingItem
import com.gardenor.optimusprime.db.MovieItem
import com.gardenor.optimusprime.db.ShowtimeListItem
import com.gardenor.optimusprime.db.TheaterItem
import com.gardenor.optimusprime.db.WarningItem
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Attribute
import com.gardenor.optimusprime.model.Movie
import com.gardenor.optimusprime.model.Showtime
import com.gardenor.optimusprime.ui.common.ShowtimeButtonVM
import com.gardenor.optimusprime.ui.common.ShowtimeSectionVM
import com.gardenor.optimusprime.ui.movie.MovieActivity
import com.gardenor.optimusprime.ui.theater.FilterItemVM
import com.gardenor.optimusprime.ui.video.TrailerActivity
import com.gardenor.optimusprime.utils.openTheaterFragment
import com.gardenor.optimusprime.utils.requestLocationPermissionEvenIfPermanentlyDenied
import com.gardenor.util.collection.IterUtil
import kotlin.math.roundToInt
import kotlin.math.truncate

@Composable
fun ShowtimeSection(viewModel: ShowtimeSectionVM, activity: FragmentActivity) {
    // observeAsState yields null until the LiveData holds a value, so the list is handled as
    // nullable below.
    val list by viewModel.filteredShowtimeItems.observeAsState()

    // The movie header is drawn on every composition, even before any list items have arrived.
    MovieComponent(viewModel.movie, viewModel.movieDuration(), activity)

    list?.let { items ->
        items.forEach { item ->
            ShowtimeListComponent(item, activity)
        }
    }
}

@Composable
fun ShowtimeListComponent(item: ShowtimeListItem, context: Context) {
    // MovieItem, HeaderItem, EmptyItem, WarningItem and LoadingItem render nothing here. Any other
    // ShowtimeListItem subtype falls through to ShowtimeSectionComponent, so a new subtype is
    // drawn as a showtime grid unless it gets its own branch.
    when (item) {
        is TheaterItem -> TheaterComponent(item)
        is EmptyFilterItem -> ShowtimeEmpty(item)
        is MovieItem,
        is HeaderItem,
        is EmptyItem,
        is WarningItem,
        is LoadingItem -> {}
        else -> ShowtimeSectionComponent(item, context)
    }
}

@Composable
fun TheaterComponent(item: TheaterItem) {
        // Padding comes before background in the chain, so the top 16dp stays unpainted and only
        // the lower 40dp of the 56dp row is filled with the section color.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(top = 16.dp)
                .background(color = Color(DSTheme.colors.bgShowtimeSection)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name all the width left over, which keeps the distance and the
            // star pinned to the end of the row.
            Text(
                text = item.nameTheater ?: "",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = Color(DSTheme.colors.titleShowtimeSection),
                fontSize = 14.sp
            )
            Text(
                text = item.distanceTheater ?: "",
                modifier = Modifier.padding(horizontal = 12.dp),
                color = Color(DSTheme.colors.titleShowtimeSection),
                fontSize = 14.sp
            )
            // When the theater is not a favourite, nothing is drawn in this trailing slot.
            FavoriteIcon(item = item)
        }
}

@Composable
fun MovieComponent(movie: Movie, duration: String, activity: FragmentActivity) {

  // The 60dp colored band and the row share this Box, and CenterStart centers both vertically. The
  // 128dp poster therefore sticks out above and below the band.
  Box(modifier = Modifier
      .fillMaxWidth()
      .padding(top = 8.dp), contentAlignment = Alignment.CenterStart) {
      Box(modifier = Modifier
          .height(60.dp)
          .fillMaxWidth()
          .background(color = Color(DSTheme.colors.bgShowtimeSection)))

      Row(modifier = Modifier
          .padding(end = 8.dp),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically
      ) {
          // clickable comes after padding, so the 8dp start padding is not part of the tap area
          // that opens MovieActivity.
          ImageFromUrl(url = movie.posterPicture, modifier = Modifier
              .size(width = 80.dp, height = 128.dp)
              .padding(start = 8.dp)
              .clickable { activity.startActivity(MovieActivity.newIntent(activity, movie.id, false)) })

          Column(modifier = Modifier
              .padding(12.dp)
              .weight(1f),
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.Start) {
              Text(
                  text = movie.title ?: "",
                  color = Color(DSTheme.colors.titleShowtimeSection),
                  fontSize = 14.sp
              )

              Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {

                  // The rating shows as text only when it is non-empty, has no drawable and is not
                  // "tou"; otherwise an icon is tried. For example, "PG13" gives an icon, "14A"
                  // gives text, and "TOU" or null gives neither.
                  if (shouldDisplayRatingText(movie.certification)) {
                      Text(
                          text = movie.certification ?: "",
                          modifier = Modifier.padding(end = 12.dp),
                          color = Color(DSTheme.colors.subtitleShowtimeSection),
                          fontSize = 14.sp
                      )
                  } else {
                      ratingDrawableRes(movie.certification)?.let {
                          Icon(
                              painter = painterResource(id = it) ,
                              contentDescription = "icon pegi",
                              modifier = Modifier
                                  .height(18.dp)
                                  .padding(end = 12.dp),
                              tint = Color(DSTheme.colors.iconShowtimeSection)
                          )
                      }
                  }
                  Text(text = duration, color = Color(DSTheme.colors.subtitleShowtimeSection), fontSize = 14.sp)
              }
          }

          // The trailer button is always shown, but a tap does nothing when the trailer is null or
          // empty.
          Button(
              modifier = Modifier.size(36.dp),
              onClick = {
                  if (!movie.trailer.isNullOrEmpty()) {
                      activity.startActivity(
                          TrailerActivity.newIntent(
                              context = activity,
                              movieTitle = movie.title ?: "",
                              trailer = movie.trailer!!,
                              isTv = false,
                              movieId = movie.id
                          )
                      )
                  }
              },
              shape = RoundedCornerShape(50),
              colors = ButtonDefaults.buttonColors(backgroundColor = Color(DSTheme.colors.colorAccent)),
              contentPadding = PaddingValues(2.dp)
          ) {
              Icon(Icons.Default.PlayArrow, contentDescription = "Trailer", tint = Color(DSTheme.colors.colorSecondary))
          }
      }
  }
}

@Composable
fun ShowtimeSectionComponent(showtimeItem: ShowtimeListItem,
                             context: Context,
                             showtimeWith: Dp = 56.dp
) {

    // The same spacing serves as the column's side padding and as each button's horizontal
    // padding. It is also added to the button width when counting how many buttons fit on a row.
    val horizontalSpacing: Dp = 4.dp

    // The attribute row is drawn even when the item has no showtimes.
    AttributesSectionComponent(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        groupingId = showtimeItem.groupingId,
        context
    )

    // With no showtimes, only the attribute row appears and the grid is skipped.
    if (!IterUtil.isEmpty(showtimeItem.showtimes)) {

        BoxWithConstraints(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp)) {
            // maxWidth is measured at the BoxWithConstraints level, before the Column's horizontal
            // padding is taken away.
            val availableWidth = maxWidth

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = horizontalSpacing),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {
                val showTimesSize = showtimeItem.showtimes?.size ?: 0
                val showtimes: List<Showtime> = showtimeItem.showtimes ?: listOf()

                // Dividing Dp by Dp gives a Float. With the defaults, each slot counts 60dp: a
                // 360dp width gives truncate(6.0) = 6 per row, and 350dp gives 5. A width under
                // 60dp is raised to 1, so the loop step below is never zero.
                val showtimeButtonSize = (showtimeWith + horizontalSpacing)
                // Number of showtime buttons that fit in one row
                val perRow: Int = truncate(availableWidth / showtimeButtonSize).roundToInt().coerceAtLeast(1)

                // i walks the first index of each row. For example, 13 showtimes at 6 per row
                // start rows at 0, 6 and 12, and the last row holds a single button.
                for (i in 0 until showTimesSize step perRow) {
                    Row(
                        modifier = Modifier.padding(bottom = 8.dp),
                        verticalAlignment = Alignment.Top){
                        for (j in 0 until perRow) {
                            // This bound check skips the empty slots in the last row. It reads the
                            // size from showtimeItem again rather than using showTimesSize.
                            if (i + j < showtimeItem.showtimes?.size?: 0) {
                                ShowtimeButton(showtimes.get(i + j), horizontalSpacing, context)
                            }
                        }
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AttributesSectionComponent(modifier: Modifier, groupingId: String?, context: Context) {
    // remember is keyed on groupingId only, so a new AttributeSectionVM is built only when the id
    // changes, and a changed context alone does not rebuild it. A null id is passed as "0".
    val vm = remember(groupingId) { AttributeSectionVM(groupingId ?: "0", context = context) }
    // Until the LiveData hold a value, both lists are empty, so the fallback text below can show
    // first.
    val attributesWithLogo: List<Attribute> by vm.attributesWithLogo.observeAsState(emptyList())
    val attributesWithoutLogo: List<String> by vm.attributesWithoutLogo.observeAsState(emptyList())

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start)
    ) {

        // Logo attributes come first, then the text-only ones, and FlowRow wraps them onto extra
        // lines when they overflow the width.
        attributesWithLogo.forEach { attribute ->
            AttributeLogo(attribute = attribute)
        }

        attributesWithoutLogo.forEach { stringValue ->
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringValue,
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp
                )
            }
        }

        // The no-attribute message appears only when both lists are empty.
        if (attributesWithLogo.isEmpty() && attributesWithoutLogo.isEmpty()) {
            Box(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .align(Alignment.CenterVertically),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = stringResource(id = R.string.showtime_without_attribute),
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp
                )
            }

        }
    }

}

@Composable
fun AttributeLogo(attribute: Attribute) {
    // The logo is 24dp tall and at most 64dp wide, scaled with Fit so its aspect ratio is kept.
    // The theme text color is passed as its color.
    ImageFromUrl(
        url = attribute.logo,
        modifier = Modifier
            .height(24.dp)
            .widthIn(max = 64.dp)
            .padding(top = 4.dp),
        contentScale = ContentScale.Fit,
        color = Color(color = DSTheme.colors.text)
    )
}

@Composable
fun ShowtimeButton(showtime: Showtime, horizontalSpacing: Dp, context: Context) {
    // The view model is not wrapped in remember, so a new ShowtimeButtonVM is built on every
    // recomposition of this button.
    val vm = ShowtimeButtonVM(showtime, context)
    DefaultButton(
        modifier = Modifier
            .padding(horizontal = horizontalSpacing)
            .height(30.dp),
        text = vm.getTime(),
        contentColor = Color(color = DSTheme.colors.textShowtime),
        bgColor = if (vm.isClickable()) {
            Color(color = DSTheme.colors.showtimeBtnBg)
        } else {
            // A showtime that is not clickable keeps the same base color but is drawn lightened
            // through lightenColor.
            lightenColor(Color(color = DSTheme.colors.showtimeBtnBg), 0f, 0.48f)
        },
        buttonElevation = 0.dp,
        onClick = {
            if (vm.isClickable()) {
                // The button stays tappable either way; the isClickable check decides whether the
                // booking tunnel opens.
                vm.openBookingTunnel()
            }
        }
    )
}

@Suppress("SameParameterValue")
@Composable
fun FilterButton(filter: Attribute, activeFilters: MutableLiveData<List<Attribute>>, onClick: () -> Unit, context: Context) {
    val vm = FilterItemVM(filter, 0, activeFilters, context)
    val isSelected by vm.isSelected.observeAsState()

    val premium = vm.isPremium()

    // The label is blank when the filter is premium or shows a logo, so only the icon or logo is
    // drawn. The blank label also drops the horizontal padding from 8dp to 6dp.
    val label = if (premium || vm.logoVisible) "" else filter.name ?: ""

    IconButton(
        modifier = Modifier
            .defaultMinSize(minWidth = 64.dp)
            .padding(horizontal = 4.dp),
        iconDrawable = if (premium) R.drawable.ic_premium else null,
        horizontalPadding = if (label.isEmpty()) 6.dp else 8.dp,
        text = label,
        iconHeight = 24.dp,
        height = 72.dp,
        selected = isSelected ?: false,
        bgSelected = if (premium) Color(color = DSTheme.colors.colorPrimary) else Color(DSTheme.colors.bgSelectedFilter),
        onClick = onClick,
        iconUrl = if (vm.logoVisible) vm.urlLogo else null
    )
}

@Composable
fun ShowtimeEmpty(item: EmptyFilterItem) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When filtersSelected is null, the column stays 64dp tall but holds nothing.
        item.filtersSelected?.let { filtersSelected ->
            val messageForUserMismatchFiltersSelected = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = Color(color = DSTheme.colors.titleShowtimeSection),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )
                ) {
                    append(item.filtersSelected ?: "")
                }

                // When future dates exist, the " " + next-showtimes string is appended in normal
                // weight, followed by the dates in bold. For example, dates ["A", "B"] render as
                // "<filters> <next showtimes text> A, B".
                if (!IterUtil.isEmpty(item.futureDates)) {
                    withStyle(style = SpanStyle(
                        color = Color(color = DSTheme.colors.titleShowtimeSection),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                    )) {
                        append(" " + stringResource(id = R.string.next_showtimes_on))
                    }
                    withStyle(style = SpanStyle(
                        color = Color(color = DSTheme.colors.titleShowtimeSection),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,

                        )) {
                        append(item.futureDates.joinToString(", "))
                    }
                }
            }


            Text(
                text = messageForUserMismatchFiltersSelected,
                modifier = Modifier.padding(horizontal = 12.dp),
                color = Color(DSTheme.colors.titleShowtimeSection),
                fontSize = 14.sp
            )
        }
    }

}

@Composable
fun EmptyMessageLocationIsNeeded(activity: Activity?) {
    // With a null activity, both buttons are disabled; their click handlers also use safe calls.
    val enabled = activity != null
    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .background(
                color = Color(DSTheme.colors.bgEmptyMessageView)
            ), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.choose_favorite_or_location),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp),
            color = Color(DSTheme.colors.textEmptyMessageView),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Row(
            modifier = Modifier.padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The two buttons each take weight(1f), so they split the row evenly after the 8dp gap
            // between them.
            DefaultButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                text = stringResource(id = R.string.add_favorite_theater),
                fontSize = 13.sp,
                onClick = { activity?.openTheaterFragment() },
                enabled = enabled
            )
            DefaultButton(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                text = stringResource(id = R.string.set_location_setttings),
                fontSize = 13.sp,
                onClick = { activity?.requestLocationPermissionEvenIfPermanentlyDenied() },
                enabled = enabled
            )
        }
    }
}

@Composable
fun FavoriteIcon(item: TheaterItem) {
    // Comparing with true treats a null isFavourite as not a favourite.
    if (item.isFavourite == true) {
        Icon(
            painter = painterResource(id = R.drawable.ic_star_on) ,
            contentDescription = "Icon with number",
            modifier = Modifier
                .padding(end = 12.dp)
                .size(12.dp),
            tint = Color(DSTheme.colors.iconShowtimeSection)
        )
    }
}

/**
 * "tou" is excluded here and has no drawable in ratingDrawableRes, so it shows neither text nor
 * icon. Any other unknown non-empty code, such as "pg-13", is shown as plain text.
 */
fun shouldDisplayRatingText(rating: String?): Boolean {
    return !rating.isNullOrEmpty() && ratingDrawableRes(rating) == null && rating.lowercase() != "tou"
}

@DrawableRes
fun ratingDrawableRes(rating: String?): Int? {
    // A null rating returns null through the elvis return. Matching is case-insensitive because of
    // lowercase, so "PG13" and "pg13" map to the same drawable.
    return when (rating?.lowercase() ?: return null) {
        "av", "avert" -> R.drawable.rating_fr_avert
        "i12" -> R.drawable.rating_fr_12
        "i16" -> R.drawable.rating_fr_16
        "i18" -> R.drawable.rating_fr_18
        "g" -> R.drawable.rated_g
        "pg" -> R.drawable.rated_pg
        "pg13" -> R.drawable.rated_pg_13
        "r" -> R.drawable.rated_r
        "nc17" -> R.drawable.rated_nc_17
        "nr" -> R.drawable.not_rated
        else -> null
    }
}
