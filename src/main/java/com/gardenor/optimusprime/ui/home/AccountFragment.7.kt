package com.gardenor.optimusprime.ui.home

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import com.gardenor.optimusprime.utils.BundleManager

class AccountFragment : Fragment() {

    @Composable
    fun LoyaltyCardSection() {
        // Live update
        val loyaltyCardDataUiState by cardHolderVM.loyaltyCard.observeAsState()
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 10.dp),
            backgroundColor = Color(DSTheme.colors.colorSecondary),
            content = { loyaltyCardContent(loyaltyCardDataUiState, true, this@AccountFragment) }
        )
    }

    /**
     * When pointsExceedsHighestReward is true, the sweep is drawn full, the point count is hidden
     * and the caption switches from "to your next" to "get"; topRewardCost is not read here.
     */
    @Composable
    fun ProgressSweepComponent(
        topRewardName: String,
        topRewardCost: Int,
        pointsExceedsHighestReward: Boolean
    ): Unit {
        val rewardImgUrl by viewModel.topRewardImgUrl.observeAsState()
        // The initial values 0 and 0f give non-null states, so both animations start from zero
        // until the first emission arrives.
        val progressPoints by viewModel.topRewardProgressPoints.observeAsState(0)
        val progress by viewModel.topRewardProgress.observeAsState(0f)
        val rewardRedeemNeedText by viewModel.rewardRedeemTextCustomId.observeAsState()

        // Animations

        // Points to next reward
        val animatedProgressPoints by animateIntAsState(
            targetValue = progressPoints,
            animationSpec =
                tween(
                    durationMillis = if (progress < 0.04f) 100 else 900,
                    delayMillis = 0,
                    easing = FastOutSlowInEasing
                )
        )

        // Progress sweep angle
        val animatedProgress: Float by
        animateFloatAsState(
            targetValue = if (pointsExceedsHighestReward) 1f else progress,
            animationSpec =
                tween(
                    durationMillis = 900,
                    delayMillis = 0,
                    easing = CubicBezierEasing(0.8f, 0.0f, 0.0f, 1f)
                )
        )

        // The plural form is chosen from the target progressPoints rather than the animated count,
        // so the unit word already matches the final number while the digits are still counting.
        val pointsLabel: String = resources.getQuantityString(R.plurals.points, progressPoints).lowercase()

        BoxWithConstraints(
            contentAlignment = Alignment.TopCenter,
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = 30.dp
                ),
        ) {
            // maxWidth is in dp, but ProgressSweep takes pixels: 360.dp at a density of 3 gives
            // 1080f.
            val mw = with(LocalDensity.current) {
                // The number of pixels from fixed value in Modifier
                maxWidth.roundToPx().toFloat()
            }
            Box(contentAlignment = Alignment.TopStart) {
                // The count runs for 900 ms, or 100 ms when the target progress is below 0.04,
                // while the sweep always takes 900 ms, so the two may finish at different times.
                ProgressSweep(mw, progress = animatedProgress)
                // Size and offsets scale with the available width: at 360.dp the badge is about
                // 34.3.dp square, placed about 232.3.dp right and 138.5.dp down.
                BadgedReward(
                    modifier =
                        Modifier
                            .size(maxWidth / 10.5f)
                            .offset(
                                x = maxWidth / 1.55f,
                                y = maxWidth / 2.6f
                            ),
                    imageUrl = rewardImgUrl
                )
                // A Box takes the size of its largest child, so this spacer keeps the area at
                // least maxWidth / 1.7 tall (about 211.8.dp at 360.dp).
                Spacer(modifier = Modifier.height(maxWidth / 1.7f))
            }
            // This box is drawn over the sweep. At 360.dp it is 144.dp wide and starts about
            // 25.7.dp down.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .width(maxWidth / 2.5f)
                    .offset(x = 0.dp, y = maxWidth / 14f),
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom,
                        modifier = Modifier.height(maxWidth / 7)
                    ) {
                        ImageFromUrl(
                            url = rewardImgUrl,
                            placeholderColorFilter = Color(DSTheme.colors.colorAccentLight),
                            placeholderBG = R.drawable.ic_placeholder_stars,
                            placeholderError = R.drawable.ic_placeholder_stars,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                        )
                    }
                    // With no count shown, a small spacer (maxWidth / 40, 9.dp at 360.dp) stands
                    // in for it, so the caption below does not rise to the image.
                    if (!pointsExceedsHighestReward) {
                        Text(
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            textAlign = TextAlign.Center,
                            text =
                                buildAnnotatedString {
                                    withStyle(
                                        SpanStyle(
                                            color = Color(DSTheme.colors.text),
                                            fontSize = 23.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                    ) {
                                        append(animatedProgressPoints.toString())
                                    }
                                    withStyle(
                                        style =
                                            SpanStyle(
                                                color = Color(DSTheme.colors.text),
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                    ) {
                                        append(" ")
                                        append(pointsLabel)
                                    }
                                }
                        )
                    } else {
                        Spacer(modifier = Modifier.height(maxWidth / 40))
                    }
                    Text(
                        modifier = Modifier.offset(0.dp, maxWidth / 120),
                        text =
                            buildAnnotatedString {
                                if (pointsExceedsHighestReward) append(stringResource(R.string.reward_get))
                                else append(stringResource(R.string.reward_to_your_next))
                                append(" ")
                                withStyle(
                                    style =
                                        SpanStyle(
                                            color = Color(DSTheme.colors.text),
                                            fontWeight = FontWeight.Bold
                                        )
                                ) {
                                    append(topRewardName)
                                }
                            },
                        color = Color(DSTheme.colors.text),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        textAlign = TextAlign.Center
                    )
                }
            }
            // The hint appears only once the LiveData holds a string resource id. Before the first
            // emission, or while the id is null, nothing is drawn.
            rewardRedeemNeedText?.let {
                Box(
                    modifier = Modifier
                        .offset(y = maxWidth / 2f)
                        .height(50.dp)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // stringResource throws if the id does not name a string resource.
                    Text(
                        text = stringResource(it),
                        color = Color(DSTheme.colors.text),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    companion object {
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()
            // The deeplink is attached to the new instance before it is returned, so it travels
            // with the fragment itself.
            BundleManager()
                .attachDeeplink(deeplink)
                .into(fragment)

            return fragment
        }
    }
}
