package com.gardenor.optimusprime.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LiveHelp
import androidx.compose.material.icons.outlined.PrivacyTip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ui.common.views.RadioButtonRows
import com.gardenor.optimusprime.ui.common.views.SettingRow
import com.gardenor.optimusprime.utils.BundleManager

// This part of AccountFragment builds the settings tab: the account and
// notification rows, the radio-button list of dark mode values, and the
// links at the bottom.
class AccountFragment : Fragment() {

    companion object {
        /**
         * Creates a new instance of this fragment with the given deeplink attached.
         *
         * @param deeplink The deeplink of the fragment.
         * @return A new instance of AccountFragment.
         */
        fun instance(deeplink: String) = AccountFragment().apply {
            // The deeplink is attached through BundleManager as part of creating the fragment,
            // before the instance is returned.
            BundleManager().attachDeeplink(deeplink).into(this)
        }
    }

    /**
     * The opt-in is required because combinedClickable, used for the double tap on the links
     * header, is an experimental foundation API.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun TabSettings(userConnected: Boolean?, itIsDday: Boolean, pagerState: PagerState) {
        // There is no initial value here, so filmReminder stays null until the LiveData emits, and
        // that null goes straight to the switch row.
        val filmReminder by viewModel.filmReminder.observeAsState()
        // The false initial value keeps the My Information section hidden until the LiveData
        // emits.
        val displaySectionMyInformation by viewModel.displaySectionMyInformation.observeAsState(false)
        // The false initial value hides the profile row until the LiveData emits, even when the
        // section is already shown.
        val displayButtonMyProfile by viewModel.displayButtonMyProfile.observeAsState(false)

        // The background is applied before the padding, so the 16dp sides and 32dp bottom take the
        // theme colour too. The scroll lets rows taller than the screen be reached.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(color = Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (displaySectionMyInformation) {
                // --- My Information ---
                Text(
                    text = stringResource(R.string.my_info),
                    modifier = Modifier.padding(top = 20.dp, bottom = 10.dp),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // The profile row needs both displaySectionMyInformation and
                // displayButtonMyProfile to be true.
                if (displayButtonMyProfile) {
                    SettingRow(
                        startVector = Icons.Filled.AccountCircle,
                        endLabel = stringResource(R.string.contact_info),
                        onClick = { clickOnMyInfos() }
                    )
                }
                if (viewModel.displayBuyCardInSettings) {
                    SettingRow(
                        startVector = Icons.Filled.CreditCard,
                        endLabel = stringResource(R.string.buy_card),
                        onClick = { openBuyCardPage() }
                    )
                }
            }

            // --- App Settings ---
            val resetPadding = if (displaySectionMyInformation) 40.dp else 20.dp
            // The top padding is 40dp when the My Information section sits above this header, and
            // 20dp when this header is first in the column.
            Text(
                text = stringResource(R.string.app_settings),
                modifier = Modifier.padding(top = resetPadding, bottom = 10.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            SettingRow(
                endLabel = stringResource(R.string.push_notification),
                onClick = { clickOnNotificationsSettings() }
            )

            // Tapping the row goes to the view model; the switch state follows only when
            // filmReminder emits again.
            SettingRow(
                endLabel = stringResource(R.string.film_reminder),
                hasSwitch = filmReminder,
                onClick = { viewModel.clickOnFilmReminder() }
            )

            // --- Appearance Section ---
            if (!itIsDday && !DSTheme.colors.dDay) {
                // The Appearance header, the dark mode choices and the divider appear only when
                // neither itIsDday nor the theme's dDay flag is set.
                Text(
                    text = stringResource(R.string.appearance),
                    modifier = Modifier.padding(top = 40.dp, bottom = 10.dp),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // --- Dark Mode Values ---
                RadioButtonRows(data = viewModel.darkModeValues, mutable = viewModel.darkModeState)
                Divider(
                    modifier = Modifier.padding(top = 8.dp),
                    color = Color(DSTheme.colors.text),
                    thickness = 1.dp
                )
            }

            // A double tap on the header copies the push notification device id
            Text(
                text = stringResource(R.string.settings_links),
                modifier = Modifier
                    .padding(top = 40.dp, bottom = 10.dp)
                    .combinedClickable(
                        onDoubleClick = { viewModel.copyPushNotificationDeviceId(this@AccountFragment.requireActivity()) },
                        onClick = {}
                    ),
                color = Color(DSTheme.colors.text),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )
            if ("https://www.moviehouse.example/contact-us".isNotEmpty()) {
                SettingRow(
                    startVector = Icons.Filled.Mail,
                    endLabel = stringResource(R.string.contact_us),
                    onClick = { contactUs() }
                )
            }
            // The rate row is the only link row that uses a drawable resource for its icon instead
            // of a vector.
            SettingRow(
                endLabel = stringResource(R.string.rate_the_app),
                onClick = { rateApp() },
                startIcon = R.drawable.ic_star_on
            )
            if ("https://www.moviehouse.example/privacy-policy".isNotEmpty()) {
                SettingRow(
                    startVector = Icons.Outlined.Info,
                    endLabel = stringResource(R.string.privacy_policy),
                    onClick = { openPrivacyPolicy() }
                )
            }
            if ("https://www.moviehouse.example/rewards-terms-and-conditions".isNotEmpty()) {
                SettingRow(
                    startVector = Icons.Filled.CardGiftcard,
                    endLabel = stringResource(R.string.terms_of_use),
                    onClick = { openCgu() }
                )
            }
            SettingRow(
                startVector = Icons.Outlined.PrivacyTip,
                endLabel = stringResource(R.string.consentement_settings),
                onClick = { openConsentementPopup() }
            )
            if ("https://www.moviehouse.example/frequently-asked-questions".isNotEmpty()) {
                SettingRow(
                    startVector = Icons.Outlined.LiveHelp,
                    endLabel = stringResource(R.string.faq),
                    onClick = { openFaq() }
                )
            }
            LogoutSection(userConnected, pagerState, 40.dp, 0.dp, 0.dp)
        }
    }
}
