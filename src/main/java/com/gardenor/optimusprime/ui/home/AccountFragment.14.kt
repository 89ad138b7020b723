package com.gardenor.optimusprime.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation.findNavController
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.ui.common.views.DefaultRadioButton
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.Utils
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The opt-in is part of the class signature, so code referencing this fragment must opt in as
 * well.
 */
@ExperimentalMaterialApi
class AccountFragment : Fragment() {
	val viewModel by viewModels<AccountFragmentVM> { AccountFragmentVM.Factory }

	companion object {
		/**
		 * The deeplink goes through BundleManager rather than a constructor parameter, because the
		 * framework re-creates fragments through the no-argument constructor.
		 */
		fun instance(deeplink: String): AccountFragment {
			val fragment = AccountFragment()
			BundleManager().attachDeeplink(deeplink).into(fragment)
			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = ComposeView(requireContext())
		view.setContent { AppTheme(activity) { Home(viewModel) } }

		return view
	}

	@Composable
	fun Home(viewModel: AccountFragmentVM) {
		val user = viewModel.user.collectAsState()
		val bookings = viewModel.bookings.collectAsState()

		// Keyed on the view model, so the fetch runs when Home enters composition, not on every
		// recomposition. A newly created view fetches again.
		LaunchedEffect(viewModel) { viewModel.fetchAccount() }

		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(DSTheme.colors.bgHome)
				.padding(top = 32.dp, bottom = 6.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// Plain remember means an open sign-out dialog is dropped on configuration change.
			var signOutAlert by remember { mutableStateOf(false) }
			if (signOutAlert) {
				AlertDialog(
					onDismissRequest = { signOutAlert = false },
					title = { Text(text = stringResource(R.string.account_fragment_sign_out_alert_title)) },
					text = { Text(stringResource(R.string.account_fragment_sign_out_alert_message)) },
					confirmButton = {
						TextButton(onClick = {
							signOutAlert = false
							viewModel.onSignOutClick()
						}) { Text(stringResource(android.R.string.ok)) }
					},
					dismissButton = {
						TextButton(onClick = { signOutAlert = false }) { Text(stringResource(android.R.string.cancel)) }
					}
				)
			}

			Row(modifier = Modifier.padding(start = 8.dp, end = 8.dp)) {
				// The placeholder shows while both names are null or blank. A user whose names are
				// both blank keeps seeing the fetching text.
				if (user.value?.firstName.isNullOrBlank() && user.value?.lastName.isNullOrBlank()) {
					Text(
						text = stringResource(R.string.fetching_user_information),
						Modifier.weight(1f),
						style = Typography().heading1.copy(fontStyle = FontStyle.Italic),
						color = Color(DSTheme.colors.text)
					)
				} else {
					// Each part is trimmed, then the joined string is trimmed again, so a missing
					// name leaves no stray space. For example, "Ann" and null give "Ann", not "Ann
					// ".
					Text(
						text = "${user.value?.firstName?.trim() ?: ""} ${user.value?.lastName?.trim() ?: ""}".trim(),
						modifier = Modifier.weight(1f),
						color = Color(DSTheme.colors.text),
						style = Typography().heading1,
						fontStyle = FontStyle.Normal,
						fontSize = 24.sp
					)
				}
				Icon(
					imageVector = Icons.Default.Person,
					contentDescription = null,
					tint = DSTheme.colors.colorPrimary,
					modifier = Modifier
						.clip(RoundedCornerShape(2.dp))
						.shadow(2.dp)
						.background(Color(DSTheme.colors.bgEmptyMessageView))
						.padding(2.dp)
						.size(40.dp)
						.border(width = 1.dp, color = DSTheme.colors.colorPrimary, shape = CircleShape)
				)
			}

			DefaultButton(modifier = Modifier.padding(top = 12.dp), text = stringResource(R.string.menu_sign_out), {
				signOutAlert = true
			})

			// selectableGroup lets accessibility services treat the language buttons as one
			// single-choice group.
			Row(
				Modifier
					.selectableGroup()
					.padding(start = 16.dp, end = 16.dp)
			) {
				// Lets the user switch the language on the fly.
				Language.values().forEach {
					DefaultRadioButton(
						itemKey = it,
						itemSelectedKey = viewModel.selectedLanguage,
						stringRes = stringResource(it.stringRes)
					) {
						viewModel.onLanguageChanged(it)
					}
				}
			}

			val upcomingPastTabs = UpcomingPast.values()
			// The first enum entry is the default tab. Plain remember does not survive
			// configuration changes, so rotation resets the tab.
			var selectedValue by remember { mutableStateOf(upcomingPastTabs[0]) }
			Row(
				modifier = Modifier
					.padding(top = 30.dp, start = 16.dp, end = 16.dp)
					.fillMaxWidth()
					.shadow(1.dp),
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.CenterVertically
			) {
				upcomingPastTabs.forEach { option ->
					val selected = option == selectedValue
					// The float overload takes pixels, not dp. This shape is given only to the
					// shadow; the background stays rectangular.
					val shape =
						RoundedCornerShape(topStart = 20f, bottomStart = 20f, bottomEnd = 0f, topEnd = 0f)
					val backgroundColor = if (selected) {
						DSTheme.colors.bgOrange
					} else {
						Color(DSTheme.colors.bgEmptyMessageView)
					}

					Text(
						text = stringResource(option.label),
						Modifier
							.fillMaxWidth()
							.shadow(1.dp, shape = shape)
							.background(backgroundColor)
							.padding(top = 5.dp, bottom = 4.dp)
							.weight(1f)
							.clickable { selectedValue = option },
						textAlign = TextAlign.Center,
						style = TextStyle(
							color = Color(DSTheme.colors.text),
							fontSize = 16.sp,
							fontWeight = FontWeight.Bold,
							fontStyle = FontStyle.Normal
						)
					)
				}
			}

			// Crossfade is keyed on the bookings state only. Switching tabs recomposes the list
			// without a fade, because the lambda reads selectedValue directly.
			Crossfade(bookings.value) { item ->
				when (item) {
					is Bookings.Loading -> Column {
						Text(
							text = stringResource(R.string.tickets_fragment_loading),
							Modifier
								.padding(horizontal = 16.dp, vertical = 16.dp)
								.align(Alignment.CenterHorizontally),
							color = Color(DSTheme.colors.text),
							style = Typography().heading2,
							fontStyle = FontStyle.Italic,
							textAlign = TextAlign.Center
						)
					}
					is Bookings.SelectedList -> {
						// Any tab other than UP_COMING shows the past list.
						RenderTicketsList(
							if (selectedValue == UpcomingPast.UP_COMING)
								item.upcoming
							else
								item.past
						)
					}
					is Bookings.FetchingSelectedListError -> Column {
						Text(
							text = stringResource(R.string.tickets_fragment_failed_to_load_movies),
							Modifier
								.padding(horizontal = 16.dp, vertical = 16.dp)
								.align(Alignment.CenterHorizontally),
							color = Color(DSTheme.colors.text),
							style = Typography().heading1,
							fontStyle = FontStyle.Italic,
							textAlign = TextAlign.Center
						)
						DefaultButton(
							modifier = Modifier.padding(top = 8.dp, start = 16.dp, end = 16.dp),
							text = stringResource(R.string.blocking_ui_retry_button_text),
							{ viewModel.onRetryRetrieveBooking() }
						)
					}
				}
			}
		}

		// Navigation is driven from this collector, not from the click handlers. filterNotNull
		// skips the empty starting value, and launchIn(this) ties collection to this effect, so it
		// stops when Home leaves composition.
		LaunchedEffect(viewModel) {
			viewModel.clickOnTicket
				.filterNotNull()
				.onEach {
					val bundle = BundleManager().addTicketReference(it)
					findNavController(requireActivity(), R.id.nav_host_fragment)
						.navigate(R.id.action_AccountFragment_to_TicketFragment, bundle.bundle, null)
				}
				.launchIn(this)
		}
	}

	@Composable
	fun RenderTicketsList(bookings: List<Booking>) {
		Column(modifier = Modifier
			.fillMaxSize()
			.background(DSTheme.colors.bgHome)) {
			// An empty list shows a message instead of an empty LazyColumn.
			if (bookings.isEmpty()) {
				Text(
					text = stringResource(R.string.no_ticket_to_render),
					modifier = Modifier
						.fillMaxSize()
						.align(Alignment.CenterHorizontally),
					color = Color(DSTheme.colors.text),
					style = Typography().heading2,
					fontStyle = FontStyle.Italic,
					textAlign = TextAlign.Center
				)
			} else {
				LazyColumn(
					contentPadding = PaddingValues(
						top = 14.dp,
						bottom = 94.dp,
						start = 14.dp,
						end = 14.dp
					)
				) {
					// No item key is given, so items are tracked by position.
					items(bookings) { ticket -> TicketItem(ticket) }
				}
			}
		}
	}

	@Composable
	fun TicketItem(booking: Booking) {
		Column(modifier = Modifier.padding(bottom = 32.dp)) {
			ImageFromUrl(
				booking.moviePoster,
				Modifier
					.clip(RoundedCornerShape(3))
					.aspectRatio(0.66f)
					.fillMaxWidth()
					.align(Alignment.CenterHorizontally)
					.background(Color(DSTheme.colors.bgEmptyMessageView))
					.clickable { viewModel.clickOnTicket.value = booking.bookingReference },
				ContentScale.FillHeight
			)
			DefaultButton(
				modifier = Modifier
					.fillMaxWidth()
					.padding(top = 6.dp),
				text = stringResource(R.string.show_ticket_details),
				{ viewModel.clickOnTicket.value = booking.bookingReference }
			)
			Row(
				modifier = Modifier.padding(top = 10.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				Icon(
					imageVector = Icons.Default.Event,
					contentDescription = "Date",
					modifier = Modifier.width(24.dp),
					tint = Color(DSTheme.colors.colorAccentText)
				)
				// A null showtime leaves the text empty but keeps the icon.
				Text(
					text = booking.showtimeDate?.let { Utils.displayDateWithDash(it) } ?: "",
					modifier = Modifier.padding(start = 2.dp),
					color = Color(DSTheme.colors.text),
					fontSize = 12.sp
				)
			}
			Row(verticalAlignment = Alignment.CenterVertically) {
				Icon(
					imageVector = Icons.Default.LocalMovies,
					contentDescription = "Time",
					modifier = Modifier.width(24.dp),
					tint = Color(DSTheme.colors.colorAccentText)
				)
				Text(
					text = booking.showtimeDate?.let { Utils.displayTime(it) } ?: "",
					modifier = Modifier.padding(start = 2.dp),
					color = Color(DSTheme.colors.text),
					fontSize = 12.sp
				)
			}
			// The seats row is omitted entirely when seats are null or no quantity string results.
			booking.seats?.let { Utils.getSeatsQuantity(it) }?.let { seatsQuantity ->
				Row(verticalAlignment = Alignment.CenterVertically) {
					Icon(
						imageVector = Icons.Default.Person,
						contentDescription = "Seats",
						modifier = Modifier.width(24.dp),
						tint = Color(DSTheme.colors.colorAccentText)
					)
					Text(
						text = seatsQuantity,
						modifier = Modifier.padding(start = 2.dp),
						color = Color(DSTheme.colors.text),
						fontSize = 12.sp
					)
				}
			}
		}
	}
}
