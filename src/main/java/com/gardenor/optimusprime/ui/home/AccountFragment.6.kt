package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.UserManager

class AccountFragment : Fragment() {

    companion object {
        /**
         * The deeplink is handed to BundleManager before the fragment is returned, so callers get
         * an instance that already carries it.
         */
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()
            BundleManager().attachDeeplink(deeplink).into(fragment)
            return fragment
        }
    }

    /** Points card: greeting, points total, reward progress and points expiration date. */
    @Composable
    fun PointsSection() {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
            backgroundColor = Color(DSTheme.colors.colorSecondary)
        ) {
            // observeAsState without an initial value yields null until the LiveData first emits,
            // so each of these reads has to tolerate null.
            val isPremium = viewModel.isPremium().observeAsState()
            val moneytotal = viewModel.getMoneyTotal().observeAsState()
            val pointstotal = viewModel.getPointsTotal().observeAsState()
            // Starts as an empty list, not null, so the reward branch below is taken before any
            // rewards arrive. The spinner shows only if the source itself emits null.
            val rewardList = viewModel.getRewardList().observeAsState(emptyList())
            val rewardCost = viewModel.getTopRewardCost().observeAsState()
            val pointsExceedsHighestReward = viewModel.getPointsExceedsHighestReward().observeAsState()
            val rewardName = viewModel.getTopRewardName().observeAsState()
            val dateExpiration = viewModel.getDateExpirationToDisplay().observeAsState()

            Column(
                Modifier.padding(vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val helloStringFirst = stringResource(R.string.hello_user)
                // With no profile or no first name, the bold part is empty; the greeting text, the
                // space and the comma still render.
                val helloStringSecond = UserManager(requireContext()).getProfile()?.firstName ?: ""
                val textColor = Color(DSTheme.colors.text)
                Text(text = buildAnnotatedString {
                    append(helloStringFirst); append(" ")
                    withStyle(
                        SpanStyle(
                            color = textColor,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        append(helloStringSecond)
                    }
                    append(",")
                }, color = Color(DSTheme.colors.text), fontSize = 22.sp, textAlign = TextAlign.Center)

                // Dividers are drawn at 10% opacity, so they stay faint on the secondary card
                // background.
                Divider(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)
                        .alpha(0.1f),
                    color = Color(DSTheme.colors.colorAccentText),
                    thickness = 1.dp
                )




                // The value span overrides size and weight inside the 20 sp Text. With a title
                // "Points" and a total of 120, it reads "Points : 120", and only "120" is drawn at
                // 25 sp extra bold.
                val pointsTotalString = AnnotatedString.Builder().apply {
                    val textwhite = Color(DSTheme.colors.text)
                    val init = viewModel.pointsTitle
                    append(init + " : ")
                    withStyle(
                        SpanStyle(
                            color = textwhite,
                            fontSize = 25.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    ) {
                        append(pointstotal.value.toString())
                    }
                }
                Text(
                    text = pointsTotalString.toAnnotatedString(),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center
                )




                if (rewardList.value != null) {

                    Divider(
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 13.dp, bottom = 8.dp)
                            .alpha(0.1f),
                        color = Color(DSTheme.colors.colorAccentText),
                        thickness = 1.dp
                    )
                    // Until the cost and flag emit, the sweep is drawn with cost 0 and not
                    // exceeded; the name falls back to an empty string.
                    ProgressSweepComponent(
                        rewardName.value.orEmpty(),
                        rewardCost.value ?: 0,
                        pointsExceedsHighestReward.value ?: false
                    )
                } else {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(48.dp),
                        color = Color(DSTheme.colors.colorAccent)
                    )
                }





                // The divider and expiration line appear only when a non-empty date string is
                // present, so no empty label is left behind.
                if (dateExpiration.value.isNullOrEmpty().not()) {
                    Divider(
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 0.dp)
                            .alpha(0.1f),
                        color = Color(DSTheme.colors.colorAccentText),
                        thickness = 1.dp
                    )
                    val expirationStringFirst = stringResource(R.string.expiration_points)
                    // orEmpty only satisfies the type here, since the check above already excluded
                    // null and empty.
                    val expirationStringSecond = dateExpiration.value.orEmpty()
                    val textColor = Color(DSTheme.colors.text)
                    Text(
                        text = buildAnnotatedString {
                            append(expirationStringFirst); append(" ")
                            withStyle(
                                SpanStyle(
                                    color = textColor,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            ) {
                                append(expirationStringSecond)
                            }
                        },
                        modifier = Modifier.padding(top = 16.dp),
                        color = Color(DSTheme.colors.text),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
