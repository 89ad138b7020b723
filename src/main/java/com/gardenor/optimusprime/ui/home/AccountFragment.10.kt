package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.BadgedBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.Entitlement
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.utils.BundleManager
import kotlin.math.roundToInt

class AccountFragment : Fragment() {

    companion object {
        fun instance(deeplink: String) = AccountFragment().apply {
            BundleManager()
                .attachDeeplink(deeplink)
                .into(this)
        }
    }

	// Draws one reward card: badge with availability, name and, if it costs points, its price.
	@Composable
	fun RewardItem(itemWidth: Dp, rewardItem: RewardItems) {
		val entitlement: Entitlement? = rewardItem.entitlement
		// A missing entitlement counts as zero available, so the badge gets hasAvailability =
		// false.
		val available = entitlement?.currentlyAvailable ?: 0
		val hasAvailability = available > 0

		Column(
			Modifier
				.fillMaxHeight()
				.width(itemWidth)
				.padding(top = 8.dp),
			Arrangement.Top,
			Alignment.CenterHorizontally
		) {
			BadgedBox(
				badge = { RewardItemBadge(hasAvailability, available) },
				Modifier,
				content = { RewardItemContent(rewardItem, hasAvailability, itemWidth) }
			)

			Text(
				rewardItem.displayName,
				Modifier.padding(top = 5.dp),
				color = Color(DSTheme.colors.text),
				fontSize = 16.sp,
				textAlign = TextAlign.Center
			)

			// Rounding happens before the check, so a cost such as 0.4 rounds to 0 and shows no
			// price line, while 0.5 rounds to 1 and shows "1". A NaN cost makes roundToInt throw.
			if (rewardItem.pointsCost.roundToInt() > 0) {
				val pointsCost = rewardItem.pointsCost.roundToInt()
				val pointsText = buildAnnotatedString {
					append(pointsCost.toString())
					append(" ")
					// The plural form is chosen from the rounded count, so the word agrees with
					// the number shown.
					append(resources.getQuantityString(R.plurals.points, pointsCost))
				}

				Text(
					pointsText,
					Modifier.padding(vertical = 5.dp),
					color = Color(DSTheme.colors.colorAccent),
					fontSize = 11.sp,
					textAlign = TextAlign.Center
				)
			}
		}
	}
}
