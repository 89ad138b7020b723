package com.gardenor.optimusprime.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.compose.runtime.livedata.observeAsState
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.views.ImpactBanner
import com.gardenor.optimusprime.ui.common.views.getActionBarSize
import com.gardenor.optimusprime.utils.BundleManager

class AccountFragment : Fragment() {

    companion object {

        /**
         * The deeplink goes onto the new fragment before it is returned, so it is in place before
         * the fragment is attached.
         */
        fun instance(deeplink: String): AccountFragment {

            return AccountFragment().also {
                BundleManager()
                    .attachDeeplink(deeplink)
                    .into(it)
            }
        }
    }


    @Composable
    fun RewardOrder(
        details: String,
        date: String,
        value: String,
        modifier: Modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 0.dp, vertical = 4.dp),
        fontSize: TextUnit = 12.sp,
        fontWeight: FontWeight = FontWeight.Normal
    ) {
        // The three weights add up to 1.0, splitting the width 65/20/15 between details, date and
        // value. With the 4dp vertical padding, the fixed 50dp height leaves about 42dp for the
        // text.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the details column truncates, to two lines with an ellipsis. Long date or value
            // strings are not clipped here.
            Text(
                text = details,
                modifier = Modifier
                    .weight(0.65f)
                    .padding(end = 16.dp),
                color = Color(DSTheme.colors.text),
                fontSize = fontSize,
                fontWeight = fontWeight,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Text(
                text = date,
                modifier = Modifier.weight(0.2f),
                color = Color(DSTheme.colors.text),
                fontSize = fontSize,
                fontWeight = fontWeight,

                textAlign = TextAlign.Start
            )
            Text(
                text = value,
                modifier = Modifier.weight(0.15f),
                color = Color(DSTheme.colors.text),
                fontSize = fontSize,
                fontWeight = fontWeight,

                textAlign = TextAlign.End
            )
        }
        // At 0.1 alpha the 1dp divider shows as a faint line under each order row.
        Divider(
            modifier = Modifier
                .padding(top = 0.dp)
                .alpha(0.1f),
            color = Color(DSTheme.colors.colorAccentText),
            thickness = 1.dp
        )
    }

    @Composable
    fun AdBanner(userConnected: Boolean?) {
        // Only an explicit true selects the logged-in ad unit. Both false and null (no value
        // observed yet) fall back to the logged-out ID, so the banner shows before login state is
        // known.
        if (userConnected == true) {
            ImpactBanner(
                stringResource(R.string.KEY_DFP_LOGGED_IN_ID),
                "header"
            )

        } else {
            ImpactBanner(
                stringResource(R.string.KEY_DFP_LOGGED_OUT_ID),
                "header"
            )

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return ComposeView(requireContext()).apply {
            setContent {
                Column(
                    modifier = Modifier
                        .padding(
                            top = getActionBarSize()
                        )
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // observeAsState() yields null until the LiveData first emits, and it
                    // recomposes whenever userConnected changes.
                    TabContainer(
                        viewModel.userConnected.observeAsState().value,
                    )
                }
            }
        }
    }


}
