package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.SectionEntity
import com.gardenor.optimusprime.ui.common.views.DefaultButton

class AccountFragment : Fragment() {
	@OptIn(ExperimentalFoundationApi::class)
	@Composable
	fun TabAccountLoggedIn(userConnected: Boolean?, pagerState: PagerState) {
		// The points section always comes first, whatever the build list holds.
		PointsSection()
		// Only the sections enabled for this build are shown
		BuildConfig.FEATURE_ACCOUNT_SECTIONS.forEach {
			// Sections render in the build list's order; unmatched entries render nothing, and a
			// repeated entry renders twice.
			when (it) {
				SectionEntity.rewards -> RewardsSection()
				SectionEntity.loyaltyCard -> LoyaltyCardSection()
				SectionEntity.cardList -> CardsSection()
				else -> {}
			}
		}
		// Top padding is raised to 20 dp here; the other sides keep the 16 dp default.
		LogoutSection(userConnected, pagerState, 20.dp)
	}

	@OptIn(ExperimentalFoundationApi::class)
	@Composable
	fun LogoutSection(
		userConnected: Boolean?,
		pagerState: PagerState,
		top: Dp = 16.dp,
		bottom: Dp = 16.dp,
		horizontal: Dp = 16.dp
	) {
		// A null connection state counts as false, so the logout row appears only when the user is
		// known to be connected.
		if (userConnected == true) {
			Row(
				modifier = Modifier
					.background(Color(DSTheme.colors.colorSecondary))
					.fillMaxSize()
					.padding(start = horizontal, top = top, end = horizontal, bottom = bottom),
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.Top,
			) {
				DefaultButton(
					modifier = Modifier.fillMaxWidth(),
					text = stringResource(id = R.string.logout).uppercase(),
					onClick = {
						logout(pagerState)
					}
				)
			}
		}
	}

}
