/*
 * Builds a fragment's account screen entirely in Compose: an ad banner, a scrollable tab row and a
 * HorizontalPager whose pages (account, tickets, history, settings) are chosen from build-time
 * section lists. Login state flows from viewModel.userConnected, observed once in onCreateView,
 * down into every tab, and each tab picks its logged-in or logged-out layout from it. onResume and
 * the login and logout paths write that state back from UserManager. Three view models share the
 * screen: AccountFragmentVM holds account data and click events, LoginFragmentVM holds the login
 * form, and CardHolderFragmentVM holds loyalty and gift cards. Many navigation helpers share the
 * hasClickedOnce flag as a one-shot guard, which onResume, the login callbacks and logout clear
 * again so the next tap works.
 */
package com.gardenor.optimusprime.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderFragmentVM
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderFragmentVMFactory
import com.gardenor.optimusprime.ui.account.login.LoginFragmentVM
import com.gardenor.optimusprime.ui.account.login.LoginFragmentVMFactory
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.UIUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabPosition
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.ds.Typography
import com.gardenor.optimusprime.model.SectionEntity
import com.gardenor.optimusprime.utils.dday.DdayManager
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Divider
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.gardenor.optimusprime.ui.common.views.BaseInputText
import com.gardenor.optimusprime.ui.common.views.DefaultButton
import com.gardenor.optimusprime.utils.Utils
import androidx.compose.ui.unit.Dp
import androidx.compose.material.Card
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import com.gardenor.optimusprime.utils.UserManager
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.ui.text.style.TextOverflow
import com.gardenor.optimusprime.ui.common.views.ImageFromUrl
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.TheaterEntity
import androidx.compose.material.BadgedBox
import com.gardenor.optimusprime.model.Entitlement
import com.gardenor.optimusprime.ui.account.cardholder.CardItem
import com.gardenor.optimusprime.ui.common.views.OutlinedButtonDefault
import com.gardenor.util.collection.IterUtil
import androidx.compose.foundation.border
import androidx.compose.material.Badge
import androidx.compose.material.Icon
import androidx.compose.material.icons.outlined.LocalActivity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.em
import com.gardenor.optimusprime.ui.account.cardholder.AccountCardItemVM
import androidx.compose.foundation.lazy.LazyColumn
import com.gardenor.optimusprime.ui.common.views.gridItems
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.AlertDialog
import androidx.compose.material.TextButton
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.LocalMovies
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.navigation.Navigation.findNavController
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.ui.common.views.DefaultRadioButton
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.combinedClickable
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.LiveHelp
import androidx.compose.material.icons.outlined.PrivacyTip
import com.gardenor.optimusprime.ui.common.views.RadioButtonRows
import com.gardenor.optimusprime.ui.common.views.SettingRow
import androidx.compose.ui.unit.TextUnit
import com.gardenor.optimusprime.ui.common.views.ImpactBanner
import com.gardenor.optimusprime.ui.common.views.getActionBarSize
import android.content.Intent
import com.google.android.gms.recaptcha.Recaptcha
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gardenor.optimusprime.api.LoginUserInfo
import com.gardenor.optimusprime.databinding.DialogInviteUserChangePswdBinding
import com.gardenor.optimusprime.model.ConnectionData
import com.gardenor.optimusprime.ui.account.cardholder.CardHolderActivity
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.ui.payment.giftcard.ManageMyCardsActivity
import com.gardenor.optimusprime.ui.ticket.stub.TicketStubActivity
import com.gardenor.optimusprime.utils.LoginListener
import com.gardenor.optimusprime.utils.RecaptchaListener
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.asFlow
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.ui.account.cardholder.GiftCardItem
import com.gardenor.optimusprime.ui.account.signup.SignupActivity
import com.gardenor.optimusprime.ui.ticket.MyTicketsActivity
import io.didomi.sdk.Didomi
import kotlinx.coroutines.Dispatchers

/**
 * The composables are member functions so they can reach the fragment's view models, resources,
 * requireContext() and navigation helpers directly. The opt-in covers the experimental pager and
 * material APIs used throughout the class.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
class AccountFragment : Fragment() {
    companion object {
        /**
         * Stores the deeplink with BundleManager; handleDeeplink later reads it back through
         * BundleManager().from(arguments) once the activity is created.
         */
        fun instance(deeplink: String): AccountFragment {
            val fragment = AccountFragment()
            BundleManager()
                .attachDeeplink(deeplink)
                .into(fragment)
            return fragment
        }
    }

    /**
     * The factory lambda runs lazily on first access, so the fragment must be attached by then. It
     * casts the host to MainActivity, which throws ClassCastException under any other activity,
     * and hands over that activity's loadingUserAccount.
     */
    val viewModel: AccountFragmentVM by viewModels {
        val application = requireActivity().application
        val repository = InjectorUtils.provideRepository(requireContext())
        AccountFragmentVMFactory(application, repository, (requireActivity() as MainActivity).loadingUserAccount)
    }

    /**
     * Scoped to this fragment, so the typed login and password survive a configuration change but
     * are gone once the fragment is destroyed.
     */
    val loginViewModel: LoginFragmentVM by viewModels { LoginFragmentVMFactory(requireActivity().application) }

    /**
     * Supplies loyaltyCard, giftCards and card balances to the account tab; fetchData is triggered
     * from TabAccount and fetchCardBalancesIfRequired from onResume.
     */
    val cardHolderVM: CardHolderFragmentVM by viewModels {
        CardHolderFragmentVMFactory(
            requireContext()
        )
    }

    /**
     * This is a plain field, so it goes back to false whenever the fragment is recreated.
     */
    // prevent multiple click when a movement is starting
    // Keeps repeated taps from opening a screen twice; cleared on resume and on logout.
    private var hasClickedOnce = false

    /**
     * Two-tap flow: with READ_PHONE_STATE granted, the first call shows a hint toast and arms
     * hasClickedOnce, and the second opens the wallet link. If the permission is missing, only the
     * system request is shown and the flag is left as it was.
     */
    private fun addCardWithCapitainWallet() {

        // The permission is checked on every call, so revoking it in system settings sends the
        // next call back to the permission request.
        val permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_PHONE_STATE)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // The first click only shows a hint; the second one opens the tag activity
            if (hasClickedOnce) {
                hasClickedOnce = false
                startTagActivity()
            } else {
                hasClickedOnce = true
                UIUtils.makeToast(requireContext(), getString(R.string.account_add_card_clip_info))
            }
        }
        else {
            // The request code 100 is the only thing identifying this request in any
            // permission-result callback.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_PHONE_STATE),100)
        }
    }


    /**
     * Builds the tab list on each recomposition, then stacks the banner, the tab row and the
     * pager. The tab row and pager share one PagerState, so tapping a tab and swiping a page both
     * move the same currentPage.
     */
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
    @Composable
    fun TabContainer(userConnected: Boolean?) {
        lateinit var tabs: MutableList<TabRowItem>
        val pagerState = rememberPagerState(0) { tabs.size }
        val scope = rememberCoroutineScope()
        val tabHeight = 48.dp
        // The tab height in pixels, e.g. 48dp at density 2.75 gives 132f; it bounds how far the
        // tab row may slide up and how far the pager sits below it.
        val tabHeightPx = with(LocalDensity.current) { tabHeight.roundToPx().toFloat() }
        // Remembered across recompositions; holds the tab row's vertical shift in pixels, from
        // -tabHeightPx (fully hidden) to 0 (fully shown).
        val tabOffsetHeightPx = remember { mutableStateOf(0f) }
        // Moves the tab row with the scroll of the pager content, within the tab row height
        val nestedScrollConnection = remember {
            object : NestedScrollConnection {
                /**
                 * Runs before the page content scrolls, for both drag and fling sources.
                 */
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    val delta = available.y
                    // available.y is negative when content scrolls up, so the offset moves toward
                    // -tabHeightPx and the tab row slides out of view.
                    val newOffset = tabOffsetHeightPx.value + delta
                    // Clamped, e.g. offset -100 with a delta of -80 gives -180, clamped to -132 at
                    // 48dp and density 2.75; a downward delta brings it back no higher than 0.
                    tabOffsetHeightPx.value = newOffset.coerceIn(-tabHeightPx, 0f)
                    // Nothing is consumed, so the page still receives the whole scroll delta while
                    // the tab row moves alongside it.
                    return Offset.Zero
                }
            }
        }

        // The account tab is always page 0; logout relies on this when it scrolls the pager back
        // to page zero.
        tabs = mutableListOf(
            TabRowItem(
                title = stringResource(R.string.tab_account),
                content = { TabAccount(userConnected, pagerState) },
            )
        )

        // Tabs follow the order of FEATURE_SECTION_ITEMS. Entries other than tickets, historical
        // and settings add nothing, and a repeated entry adds the same tab twice.
        BuildConfig.FEATURE_SECTION_ITEMS.forEach { sectionItem ->
            when (sectionItem) {
                SectionEntity.tickets -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_tickets),
                        content = { TabTickets(userConnected, pagerState) },
                    )
                )

                SectionEntity.historical -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_history),
                        content = { TabHistory(userConnected, pagerState) },
                    )
                )

                // DdayManager.isItDday() is evaluated each time the settings page composes, not
                // once when the list is built.
                SectionEntity.settings -> tabs.add(
                    TabRowItem(
                        title = stringResource(R.string.tab_settings),
                        content = { TabSettings(userConnected, DdayManager.isItDday(), pagerState) },
                    )
                )

                else -> {}
            }
        }

        // zIndex 1 draws the banner above the offset tab row and pager, which can slide up under
        // it.
        Row(
            modifier = Modifier.zIndex(1f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            AdBanner(userConnected)
        }

        // The offset moves the tab row and the pager together, so scrolling up hides up to one tab
        // height of the tab row behind the banner.
        Box(
            modifier = Modifier.offset {
                IntOffset(0, tabOffsetHeightPx.value.roundToInt())
            },
            contentAlignment = Alignment.TopStart,
        ) {
            // selectedTabIndex follows pagerState.currentPage, so swiping pages keeps the
            // highlighted tab in sync without extra state.
            ScrollableTabRow(
                modifier = Modifier.height(tabHeight),
                backgroundColor = Color(DSTheme.colors.colorPrimary),
                contentColor = Color(DSTheme.colors.textSelectedTab),
                edgePadding = 0.dp,
                selectedTabIndex = pagerState.currentPage,
                indicator = { tabPositions: List<TabPosition> ->
                    val currentTabPosition = tabPositions[pagerState.currentPage]
                    val offset = pagerState.currentPageOffsetFraction.absoluteValue
                    if (offset > 0) {
                        // The coerceIn keeps the neighbour index inside the list at the first and
                        // last tabs, where the indicator then interpolates toward itself.
                        val nextTabIndex =
                            if (pagerState.currentPageOffsetFraction > 0) {
                                (pagerState.currentPage + 1).coerceIn(0, tabPositions.size - 1)
                            } else {
                                (pagerState.currentPage - 1).coerceIn(0, tabPositions.size - 1)
                            }
                        val nextTabPosition = tabPositions[nextTabIndex]
                        val currentTabWidth = currentTabPosition.width
                        val nextTabWidth = nextTabPosition.width
                        // Linear blend of the two widths, e.g. current 100dp, next 140dp, offset
                        // 0.25 gives 100·0.75 + 140·0.25 = 110dp.
                        val indicatorWidth =
                            (currentTabWidth * (1 - offset) + nextTabWidth * offset)
                        // With lefts at 0dp and 100dp and offset 0.25 the indicator starts 25dp
                        // right of the current tab.
                        val delta =
                            (nextTabPosition.left - currentTabPosition.left) * offset
                        // fillMaxWidth then wrapContentSize(BottomStart) pins the indicator to the
                        // row's bottom-left corner, so the x offset is measured from the row
                        // start.
                        TabRowDefaults.Indicator(
                            Modifier
                                .fillMaxWidth()
                                .wrapContentSize(Alignment.BottomStart)
                                .offset(x = currentTabPosition.left + delta)
                                .width(indicatorWidth)
                        )
                    } else {
                        // At rest the standard helper places and sizes the indicator exactly on
                        // the current tab.
                        TabRowDefaults.Indicator(
                            Modifier.tabIndicatorOffset(currentTabPosition)
                        )
                    }
                },
                tabs = {
                    tabs.forEachIndexed { index, item ->
                        Tab(
                            selected = pagerState.currentPage == index,
                            selectedContentColor = Color(DSTheme.colors.textSelectedTab),
                            text = {
                                Text(text = item.title)
                            },
                            onClick = {
                                scope.launch {
                                    // scrollToPage jumps straight to the page without a swipe
                                    // animation.
                                    pagerState.scrollToPage(index)
                                }
                            },
                        )
                    }
                }
            )

            // The pager box is shifted down by one tab height so it begins under the tab row.
            // offset only moves placement and does not shrink the measured fillMaxHeight size.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .offset { IntOffset(0, tabHeightPx.roundToInt()) },
                contentAlignment = Alignment.TopStart,
            ) {
                // Setting beyondViewportPageCount to the tab count keeps every page composed, so
                // off-screen tabs keep their state.
                HorizontalPager(
                    state = pagerState,
                    beyondViewportPageCount = tabs.size,
                    pageNestedScrollConnection = nestedScrollConnection,
                ) { page ->
                    tabs[page].content()
                }
            }
        }
    }

    /**
     * Scrollable column that switches between the login form and the member content on
     * userConnected; null counts as logged out.
     */
    @Composable
    fun TabAccount(userConnected: Boolean?, pagerState: PagerState) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(Color(DSTheme.colors.bgColorSecondary)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (userConnected == true) {
                // Called directly in composition, so fetchData runs every time this branch
                // recomposes, not once per login.
                cardHolderVM.fetchData()

                // With only the points section, the logged-in content fills the remaining height
                Column(if(viewModel.hasPointsSectionOnly){Modifier.weight(1f)} else {Modifier},
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    TabAccountLoggedIn(userConnected, pagerState)
                }
            } else {
                // Reached for both false and null, so the form also shows before the first login
                // state is known.
                TabAccountLoggedOut(userConnected)
            }
        }
    }


    /**
     * Login and password live in loginViewModel's LiveData; each keystroke writes the value back,
     * and observeAsState returns it to the field, closing the loop.
     */
    @Composable
    fun TabAccountLoggedOut(userConnected: Boolean?) {
        val login by loginViewModel.loginLD.observeAsState()
        val password by loginViewModel.passwordLD.observeAsState()
        // Password visibility is local UI state and resets to hidden when this form leaves
        // composition.
        var passwordVisible by remember { mutableStateOf(false) }
        val loginButtonClickable by loginViewModel.loginButtonClickable.observeAsState()
        val loading by loginViewModel.loading.observeAsState()
        val errorInputFields by loginViewModel.errorInputFields.observeAsState()

        Column(
            modifier = Modifier
                .background(Color(DSTheme.colors.colorSecondary))
                .padding(
                    horizontal = 16.dp,
                    vertical = 20.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                modifier = Modifier.align(Alignment.Start),
                text = stringResource(R.string.login_loyalty_title),
                color = Color(DSTheme.colors.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .align(Alignment.Start),
                text = stringResource(viewModel.loginLoyaltyText),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )

            // Both fields share errorInputFields, so a failed login marks the identifier and the
            // password together; hint and keyboard type come from loginViewModel.
            BaseInputText(
                modifier = Modifier.padding(top = 20.dp),
                hint = loginViewModel.ietHint,
                text = login ?: "",
                supportingText = stringResource(R.string.wrong_mail_address),
                icon = Icons.Filled.Person,
                isError = errorInputFields,
                keyboardType = loginViewModel.inputType,
                onValueChange = {
                    loginViewModel.loginLD.value = it
                }
            )

            // The eye button toggles passwordVisible through onShowPasswordButtonClick, which
            // recomposes the field with showPassword flipped.
            BaseInputText(
                modifier = Modifier.padding(top = 16.dp),
                hint = stringResource(R.string.password),
                text = password ?: "",
                supportingText = stringResource(R.string.wrond_password),
                icon = Icons.Filled.Lock,
                isError = errorInputFields,
                keyboardType = KeyboardType.Password,
                showPassword = passwordVisible,
                onShowPasswordButtonClick = { passwordVisible = it },
                onValueChange = {
                    loginViewModel.passwordLD.value = it
                }
            )
            // Guarded by hasClickedOnce inside onClickForgotPassword, so repeated taps open the
            // reset page once.
            Text(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { onClickForgotPassword() },
                text = stringResource(R.string.forgot_your_password),
                color = Color(DSTheme.colors.colorAccentText)
            )

            // While loading or once connected, a progress indicator replaces the login button
            if (loading != true && userConnected != true) {
                // enabled stays false until loginButtonClickable emits true; a null value counts
                // as disabled.
                DefaultButton(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                    text = stringResource(R.string.login).uppercase(),
                    onClick = {
                        onClickLogin()
                    },
                    enabled = loginButtonClickable ?: false,
                    bgColor = Color(DSTheme.colors.colorAccent),
                    contentColor = Color(DSTheme.colors.textButtons)
                )
            } else {
                CircularProgressIndicator(color = Color(DSTheme.colors.colorAccent))
            }

            // This link calls Utils.contactUs directly, without the hasClickedOnce guard that
            // contactUs() in settings applies.
            Text(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable { Utils.contactUs(requireContext()) },
                text = buildAnnotatedString {
                    // Two spans in one Text: the lead-in in the text colour, then the
                    // clickable-looking part in the accent colour.
                    withStyle(style = SpanStyle(color = Color(DSTheme.colors.text))) {
                        append(stringResource(R.string.contact_us_problem_part1))
                        append(" ")
                    }

                    withStyle(style = SpanStyle(color = Color(DSTheme.colors.colorAccent))) {
                        append(stringResource(R.string.contact_us_problem_part2))
                    }
                }
            )

            Divider(
                modifier = Modifier
                    .padding(top = 30.dp)
                    .alpha(0.5f),
                color = Color(DSTheme.colors.colorAccentText),
                thickness = 1.dp
            )

            Text(
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(top = 20.dp),
                text = stringResource(R.string.join_loyalty_title),
                color = Color(DSTheme.colors.text),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )

            Text(
                modifier = Modifier
                    .padding(top = 6.dp),
                text = stringResource(viewModel.joinProgramText),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp
            )

            // Goes through the view model; openSignupPage is called only from the
            // clickOnSignupButton observer in onActivityCreated, which also applies the one-shot
            // guard.
            DefaultButton(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.signup).uppercase(),
                onClick = {
                    viewModel.onClickSignupButton()
                },
                bgColor = Color(DSTheme.colors.colorAccent)
            )

            Spacer(modifier = Modifier.height(120.dp))
        }
    }

	/**
	 * The points card always comes first and the logout button always last, with 20dp above it;
	 * only the middle sections depend on the build.
	 */
	@OptIn(ExperimentalFoundationApi::class)
	@Composable
	fun TabAccountLoggedIn(userConnected: Boolean?, pagerState: PagerState) {
		PointsSection()
		// Only the sections enabled for this build are shown
		BuildConfig.FEATURE_ACCOUNT_SECTIONS.forEach {
			when (it) {
				SectionEntity.rewards -> RewardsSection()
				SectionEntity.loyaltyCard -> LoyaltyCardSection()
				SectionEntity.cardList -> CardsSection()
				else -> {}
			}
		}
		LogoutSection(userConnected, pagerState, 20.dp)
	}

	/**
	 * Draws nothing unless userConnected is exactly true; the three padding parameters let the
	 * account and settings tabs place the same button differently.
	 */
	@OptIn(ExperimentalFoundationApi::class)
	@Composable
	fun LogoutSection(
		userConnected: Boolean?,
		pagerState: PagerState,
		top: Dp = 16.dp,
		bottom: Dp = 16.dp,
		horizontal: Dp = 16.dp
	) {
		if (userConnected == true) {
			Row(
				modifier = Modifier
					.background(Color(DSTheme.colors.colorSecondary))
					.fillMaxSize()
					.padding(start = horizontal, top = top, end = horizontal, bottom = bottom),
				horizontalArrangement = Arrangement.Center,
				verticalAlignment = Alignment.Top,
			) {
				// logout also scrolls the shared pager back to the first tab, so the button needs
				// pagerState even from the settings page.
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


    /** Points card: greeting, points total, reward progress and points expiration date. */
    @Composable
    fun PointsSection() {
        // All values come from AccountFragmentVM LiveData; the card shows a greeting, the points
        // total, the reward progress arc and, when known, the expiration date.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
            backgroundColor = Color(DSTheme.colors.colorSecondary)
        ) {
            val isPremium = viewModel.isPremium.observeAsState()
            val moneytotal = viewModel.moneyTotal.observeAsState()
            val pointstotal = viewModel.pointsTotal.observeAsState()
            // The emptyList() initial value means the progress block shows at once; the spinner
            // below appears only if the LiveData itself holds null.
            val rewardList = viewModel.rewardList.observeAsState(emptyList())
            val rewardCost = viewModel.topRewardCost.observeAsState()
            val pointsExceedsHighestReward = viewModel.pointsExceedsHighestReward.observeAsState()
            val rewardName = viewModel.topRewardName.observeAsState()
            val dateExpiration = viewModel.dateExpirationToDisplay.observeAsState()

            Column(
                Modifier.padding(vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val helloStringFirst = stringResource(R.string.hello_user)
                // The first name is read from UserManager's stored profile on every recomposition;
                // with no profile or no name the bold part is empty and the greeting reads as the
                // prefix, a space and a comma.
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

                Divider(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)
                        .alpha(0.1f),
                    color = Color(DSTheme.colors.colorAccentText),
                    thickness = 1.dp
                )




                // pointsTitle and " : " precede the total in a larger, extra-bold span. Before the
                // first emission pointstotal.value is null and toString() renders the word null.
                val pointsTotalString = AnnotatedString.Builder().apply {
                    val pointsColor = Color(DSTheme.colors.text)
                    append(viewModel.pointsTitle + " : ")
                    withStyle(
                        SpanStyle(
                            color = pointsColor,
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




                // Non-null rewardList shows the arc; null cost falls back to 0 and a null exceed
                // flag to false.
                if (rewardList.value != null) {

                    Divider(
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 13.dp, bottom = 8.dp)
                            .alpha(0.1f),
                        color = Color(DSTheme.colors.colorAccentText),
                        thickness = 1.dp
                    )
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





                // The expiration row and its divider appear only for a non-null, non-empty date
                // string.
                if (dateExpiration.value.isNullOrEmpty().not()) {
                    Divider(
                        modifier = Modifier
                            .padding(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 0.dp)
                            .alpha(0.1f),
                        color = Color(DSTheme.colors.colorAccentText),
                        thickness = 1.dp
                    )
                    val expirationStringFirst = stringResource(R.string.expiration_points)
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

    /**
     * The card content is delegated to loyaltyCardContent with this fragment, so that helper can
     * call fragment members; it recomposes on each loyaltyCard emission.
     */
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
     * Animated progress arc with the top reward badge on its rim and a centred block showing the
     * reward image, the remaining points and the reward name. Every position and size is a
     * fraction of the available width, so the layout scales with the card.
     */
    @Composable
    fun ProgressSweepComponent(
        topRewardName: String,
        topRewardCost: Int,
        pointsExceedsHighestReward: Boolean
    ): Unit {
        val rewardImgUrl by viewModel.topRewardImgUrl.observeAsState()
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

        // The plural is chosen from the target progressPoints, not the animated value, so the
        // label can switch form before the counter finishes counting.
        val pointsLabel: String = resources.getQuantityString(R.plurals.points, progressPoints).lowercase()

        // Worked example at maxWidth 360dp: badge 34.3dp at x 232.3dp, y 138.5dp; arc box height
        // 211.8dp; text column 144dp wide at y 25.7dp; image row 51.4dp high; redeem text at y
        // 180dp.
        BoxWithConstraints(
            contentAlignment = Alignment.TopCenter,
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = 30.dp
                ),
        ) {
            // Read here, since the nested layout scopes below cannot reach this scope's receiver.
            val maxWidth = maxWidth
            // This pixel width is passed to ProgressSweep as sizeReference.
            val maxWidthPx = with(LocalDensity.current) {
                // The number of pixels from fixed value in Modifier
                maxWidth.roundToPx().toFloat()
            }
            // The Spacer gives this Box its height, since the Canvas inside only fills width and
            // adds no height of its own.
            Box(contentAlignment = Alignment.TopStart) {
                ProgressSweep(maxWidthPx, progress = animatedProgress)
                BadgedReward(
                    modifier =
                        Modifier
                            .size(maxWidth / 10.5f)
                            .offset(
                                x = maxWidth / 1.55f,
                                y = maxWidth / 2.6f
                            ),
                    url = rewardImgUrl.orEmpty()
                )
                Spacer(modifier = Modifier.height(maxWidth / 1.7f))
            }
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
                            placeHolder = R.drawable.ic_placeholder_stars,
                            errorIcon = R.drawable.ic_placeholder_stars,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                        )
                    }
                    // In the exceeded state the points line is replaced by a small gap of
                    // maxWidth/40 (9dp at 360dp) and the caption below switches wording.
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
                                // Chooses between the get-reward and to-your-next wording before
                                // the bold reward name.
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
            // The redeem hint is a string resource id; nothing is drawn while it is null.
            rewardRedeemNeedText?.let {
                Box(
                    modifier = Modifier
                        .offset(y = maxWidth / 2f)
                        .height(50.dp)
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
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
// The progress sweep and the badged reward composables draw their content with the theme's progress colours.
    @Composable
    fun ProgressSweep(
        sizeReference: Float,
        sweepRotation: Float = 270f,
        maxAngle: Float = 260f,
        progress: Float = 1f,
        sweepBgColor: Color = Color(DSTheme.colors.pbBackground),
        sweepStartColor: Color = Color(DSTheme.colors.pbStart),
        sweepEndColor: Color = Color(DSTheme.colors.pbEnd),
    ) {
        // Background arc over the full angle, then the gradient arc for the current progress.
        Canvas(modifier = Modifier.fillMaxWidth()) {
            // Stroke width in pixels; the diameter is reduced by it below so the rounded stroke
            // stays within the reference size.
            val strokeWidth = 12.dp.toPx()
            // sizeReference is converted as a dp value before the stroke width is subtracted.
            val diameter = sizeReference.dp.toPx() - strokeWidth
            // Centres the arc's bounding square on the canvas, using the canvas size before the
            // local size below shadows it.
            val topLeft = Offset(
                (size.width / 2) - diameter / 2,
                (size.height / 2) - diameter / 2
            )
            // Declared after topLeft on purpose: from here on size names the arc square, not the
            // DrawScope size.
            val size = Size(diameter, diameter)
            // Compose measures angles clockwise from 3 o'clock, so 270° starts at 12 o'clock; the
            // 260° track leaves a 100° gap at the bottom.
            drawArc(
                color = sweepBgColor,
                startAngle = sweepRotation,
                sweepAngle = maxAngle,
                useCenter = false,
                topLeft = topLeft,
                size = size,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
            )

            // The filled part sweeps progress × maxAngle, e.g. 0.5 gives 130°; the gradient runs
            // from the start colour to the end colour and back, so both ends of the sweep share a
            // colour.
            drawArc(
                brush = Brush.sweepGradient(
                    0f to sweepStartColor,
                    0.5f to sweepEndColor,
                    1f to sweepStartColor,
                    center = Offset(0.5f, 0.5f)
                ),
                startAngle = sweepRotation,
                sweepAngle = progress * maxAngle,
                useCenter = false,
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
            )
        }
    }
    /**
     * Circular card in the badge colour that wraps badgedRewardContent for the given image url;
     * size and position come from the caller's modifier.
     */
    @Composable
    fun BadgedReward(
        modifier: Modifier = Modifier,
        url: String,
        background: Color = Color(DSTheme.colors.pbBadge),
    ) {
        Card(
            modifier = modifier,
            shape = CircleShape,
            backgroundColor = background,
        ) {
            badgedRewardContent(url)
        }
    }

    /**
     * Header with an available-rewards counter, a description and the rewards grid; the grid is
     * skipped while rewardList is null.
     */
    @Composable
    fun RewardsSection() {
        val rewardList = viewModel.rewardList.observeAsState()
        val availableRewardsCount = viewModel.availableRewardsCount.observeAsState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.your_rewards),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Start,
                )

                // The star counter is left out for the CGR theater entity only; every other build
                // shows it.
                if (BuildConfig.THEATER_ENTITY != TheaterEntity.CGR)
                    IconWithNumber(
                        drawable = R.drawable.ic_star_on,
                        text = availableRewardsCount.value,
                    )
            }

            Text(
                text = stringResource(viewModel.rewardDescriptionText),
                modifier = Modifier.padding(top = 4.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
            )

            rewardList.value?.let {
                RewardsGrid(reward = it)
            }
        }
    }

    /**
     * toMutableList copies the list on each recomposition, so the padding added in
     * RewardsGridContent never touches the view model's list.
     */
    @Composable
    fun RewardsGrid(
        reward: List<RewardItems>,
        itemDefaultWidth: Dp = 120.dp,
        itemsInRowMin: Int = 3,
    ) {
        val mutableList = reward.toMutableList()

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
        ) {
            RewardsGridContent(itemDefaultWidth, itemsInRowMin, mutableList, this@AccountFragment)
        }
    }


	// Draws one reward card: badge with availability, name and, if it costs points, its price.
	@Composable
	fun RewardItem(itemWidth: Dp, rewardItem: RewardItems) {
		// A reward with no entitlement counts as 0 available, so it gets no availability badge.
		val entitlement: Entitlement? = rewardItem.entitlement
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

			// Costs are rounded before the check, e.g. 0.4 points shows no price line and 2.6
			// shows 3 with the matching plural.
			if (rewardItem.pointsCost.roundToInt() > 0) {
				val pointsCost = rewardItem.pointsCost.roundToInt()
				val pointsText = buildAnnotatedString {
					append(pointsCost.toString())
					append(" ")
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

    /**
     * Gift-card list with an add button; each card row fetches its own balance through
     * AccountCardItemVM.
     */
    @Composable
    fun CardsSection() {
        val giftCards by cardHolderVM.giftCards.observeAsState()
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(top = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.your_gift_cards),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(DSTheme.colors.text),
                    textAlign = TextAlign.Start,
                )
            }
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = stringResource(viewModel.giftCardsDescription),
                color = Color(DSTheme.colors.text),
                fontSize = 14.sp,
                textAlign = TextAlign.Start,
            )

            // addCard is guarded by hasClickedOnce and starts ManageMyCardsActivity for a result.
            DefaultButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                text = stringResource(R.string.add_card).uppercase(),
                onClick = { addCard() },
                bgColor = Color(DSTheme.colors.colorAccent)
            )

            Divider(
                modifier = Modifier.padding(top = 20.dp),
                thickness = 1.dp,
                color = Color(DSTheme.colors.iconPicker),
            )
            // The !! below requires IterUtil.isEmpty to return true for a null list, so the loop
            // only runs on a non-null one.
            if (!IterUtil.isEmpty(giftCards)) {
                giftCards!!.forEach { cardItem: CardItem ->
                    CardItem(cardItem)
                }
            }
            if ("".isNotEmpty() || "".isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    if ("".isNotEmpty()) {
                        OutlinedButtonDefault(
                            Modifier
                                .weight(1f)
                                .padding(end = if ("".isEmpty()) 0.dp else 8.dp),
                            stringResource(R.string.buy_card).uppercase(),
                            { openBuyCardPage() }
                        )
                    }
                    if ("".isNotEmpty()) {
                        OutlinedButtonDefault(
                            Modifier.weight(1f),
                            stringResource(R.string.reload_card).uppercase(),
                            { openReloadCardPage() }
                        )
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    fun CardItem(cardItem: CardItem) {
        // The badge count comes from the card item itself; the balance text below comes from the
        // card's own view model.
        val badge = cardItem.balance
        Row(
            modifier = Modifier.padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box {
                Icon(
                    imageVector = Icons.Outlined.LocalActivity,
                    contentDescription = "Remaining tickets",
                    modifier = Modifier.size(36.dp),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
                // A null or non-positive count shows the ticket icon with no badge.
                if ((badge ?: 0) > 0) {
                    Badge(
                        modifier = Modifier.offset(x = (-2).dp, y = (-2).dp),
                        content = {
                            CardItemBadgeContent(badge = badge)
                        }
                    )
                }
            }

            Column(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 6.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // Cards without a number fall back to the generic prepaid label.
                Text(
                    text = cardItem.number ?: stringResource(R.string.prepaid_card),
                    color = Color(DSTheme.colors.text),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The balance text comes from this VM's apiBalance, not from cardItem.balance,
                // which only drives the badge. requireContext() throws if the fragment is not
                // attached, so CardItem must be composed only while it is. Remembered: a new VM on
                // each recomposition brings a new LiveData, which recomposes again without end.
                val vm = remember(cardItem) { AccountCardItemVM(requireContext(), cardItem) }
                val balance by vm.apiBalance.observeAsState()

                Text(
                    text = buildAnnotatedString {
                        append(stringResource(id = R.string.balance))
                        append(" ")
                        // Until apiBalance emits, balance is null and toString() prints the word
                        // null after the label.
                        append(balance.toString())
                    },
                    color = Color(DSTheme.colors.text),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Start
                )
                val expiracy = cardItem.expiracy
                // The use-before line is omitted for a null or blank expiry.
                if (!expiracy.isNullOrBlank()) {
                    Text(
                        text = buildAnnotatedString {
                            append(stringResource(id = R.string.use_before))
                            append(" ")
                            append(Utils.displayDateWithDash(expiracy))
                        },
                        color = Color(DSTheme.colors.text),
                        fontSize = 10.sp,
                        textAlign = TextAlign.Start
                    )
                }
            }

            // Opens the card holder for this card number, subject to the shared one-shot guard.
            DefaultButton(
                text = stringResource(R.string.view_card).uppercase(),
                bgColor = Color(DSTheme.colors.colorAccent),
                onClick = {
                    openCardHolder(cardItem.number)
                },
            )
        }
        // A divider follows every card row, including the last one.
        Divider(
            color = Color(DSTheme.colors.iconPicker),
            thickness = 1.dp
        )
    }


    // Tickets tab: header, the user's bookings in a two-column grid, then a footer.
    @Composable
    fun TabTickets(userConnected: Boolean?, pagerState: PagerState) {
        // While tickets is null only the header and footer items are emitted.
        val tickets by viewModel.lastTickets.observeAsState()
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
                .background(color = Color(DSTheme.colors.colorSecondary))
        ) {
            item {
                TabTicketsHeader(this@AccountFragment, tickets)
            }

            tickets?.let {
                // gridItems lays the bookings out in two equal columns with 16dp between them.
                gridItems(
                    data = it,
                    columnCount = 2,
                    modifier = Modifier.padding(top = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    itemContent = { booking -> MovieHistoryItem(booking) },
                )
            }

            item {
                TabTicketsFooter(this@AccountFragment, userConnected, pagerState)
            }
        }
    }

	/**
	 * Account home driven by StateFlows: name header, sign-out confirmation, language radios, an
	 * upcoming/past switch and the bookings list. fetchAccount runs once per viewModel instance
	 * while this stays composed, and ticket taps navigate through the nav controller.
	 */
	@Composable
	fun Home(viewModel: AccountFragmentVM) {
		val user = viewModel.user.collectAsState()
		val bookings = viewModel.bookings.collectAsState()

		LaunchedEffect(viewModel) { viewModel.fetchAccount() }

		Column(
			modifier = Modifier
				.fillMaxSize()
				.background(Color(DSTheme.colors.bgHome))
				.padding(top = 32.dp, bottom = 6.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// Sign-out asks first: the button only raises this flag, and onSignOutClick runs only
			// from the dialog's OK button.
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
				// While both names are null or blank, an italic fetching message stands in for the
				// name.
				if (user.value?.firstName.isNullOrBlank() && user.value?.lastName.isNullOrBlank()) {
					Text(
						text = stringResource(R.string.fetching_user_information),
						Modifier.weight(1f),
						style = Typography().heading1.copy(fontStyle = FontStyle.Italic),
						color = Color(DSTheme.colors.text)
					)
				} else {
					// Names are trimmed separately and then together, e.g. first " Ann " with no
					// last name gives "Ann " and then "Ann".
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
					tint = Color(DSTheme.colors.colorPrimary),
					modifier = Modifier
						.clip(RoundedCornerShape(2.dp))
						.shadow(2.dp)
						.background(Color(DSTheme.colors.bgEmptyMessageView))
						.padding(2.dp)
						.size(40.dp)
						.border(width = 1.dp, color = Color(DSTheme.colors.colorPrimary), shape = CircleShape)
				)
			}

			DefaultButton(modifier = Modifier.padding(top = 12.dp), text = stringResource(R.string.menu_sign_out), {
				signOutAlert = true
			})

			// selectableGroup marks the row as one radio group for accessibility; the selected key
			// is read from viewModel.selectedLanguage.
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

			// The switch starts on the first UpcomingPast entry and is remembered across
			// recompositions, but not across leaving composition.
			val upcomingPastTabs = UpcomingPast.values()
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
					// Every option gets the same shape, rounded only on its start corners.
					val shape =
						RoundedCornerShape(topStart = 20f, bottomStart = 20f, bottomEnd = 0f, topEnd = 0f)
					val backgroundColor = if (selected) {
						Color(DSTheme.colors.bgOrange)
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

			// Crossfade animates between loading, list and error states; the SelectedList branch
			// also reads selectedValue, so switching upcoming/past recomposes the list without
			// refetching.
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
						// Retry asks the view model to fetch bookings again, which is expected to
						// pass back through the Loading state.
						DefaultButton(
							modifier = Modifier.padding(top = 8.dp, start = 16.dp, end = 16.dp),
							text = stringResource(R.string.blocking_ui_retry_button_text),
							{ viewModel.onRetryRetrieveBooking() }
						)
					}
				}
			}
		}

		// Converts clickOnTicket to a Flow, drops nulls and navigates to the ticket screen with
		// the reference. The collection is tied to this effect, so it stops when Home leaves
		// composition.
		LaunchedEffect(viewModel) {
			viewModel.clickOnTicket.asFlow()
				.filterNotNull()
				.onEach {
					val bundle = BundleManager().addTicketReference(it)
					findNavController(requireActivity(), R.id.nav_host_fragment)
						.navigate(R.id.action_AccountFragment_to_TicketFragment, bundle.bundle, null)
				}
				.launchIn(this)
		}
	}

	/**
	 * An empty list shows a centred no-tickets message; otherwise a lazy list with 94dp bottom
	 * padding keeps the last ticket clear of the bottom edge.
	 */
	@Composable
	fun RenderTicketsList(bookings: List<Booking>) {
		Column(modifier = Modifier
			.fillMaxSize()
			.background(Color(DSTheme.colors.bgHome))) {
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
					items(bookings) { ticket -> TicketItem(ticket) }
				}
			}
		}
	}

	/**
	 * Both the poster and the details button set clickOnTicket to the booking reference; observers
	 * of that LiveData do the navigation.
	 */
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
				// A missing showtime leaves the date and time rows with empty text instead of
				// hiding them.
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
			// The seats row appears only when seats is non-null and getSeatsQuantity returns
			// non-null.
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

    /**
     * Icon with a number centred over it. imageVector wins over drawable, and the caller's
     * modifier is applied again to the inner Icon and Text, so any padding or offset in it is
     * repeated there.
     */
    @Composable
    fun IconWithNumber(
        modifier: Modifier = Modifier,
        imageVector: ImageVector? = null,
        drawable: Int? = null,
        text: Any? = null,
        size: Dp = 36.dp,
        textOffsetY: Dp = 0.dp
    ) {
        Box(
            modifier = modifier
                .size(size),
            contentAlignment = Alignment.TopStart
        ) {
            if (imageVector != null) {
                Icon(
                    imageVector = imageVector,
                    contentDescription = "Icon with number",
                    modifier = modifier.size(size),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
            } else if (drawable != null) {
                Icon(
                    painter = painterResource(drawable),
                    contentDescription = "Icon with number",
                    modifier = modifier.size(size),
                    tint = Color(DSTheme.colors.colorAccentLight)
                )
            } else {
                // Without an icon nothing is drawn, not even the number
                return
            }

            // A null text shows an empty string; any other value goes through toString().
            Text(
                text = (text ?: "").toString(),
                modifier = modifier
                    .align(Alignment.Center)
                    .offset(y = textOffsetY),
                color = Color(DSTheme.colors.colorSecondary),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
// TabSettings builds the settings tab: the account and
// notification rows, the radio-button list of dark mode values, and the
// links at the bottom.

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun TabSettings(userConnected: Boolean?, itIsDday: Boolean, pagerState: PagerState) {
        // filmReminder stays null until its LiveData emits, and SettingRow receives that null as
        // switchValue.
        val filmReminder by viewModel.filmReminder.observeAsState()
        val displaySectionMyInformation by viewModel.displaySectionMyInformation.observeAsState(false)
        val displayButtonMyProfile by viewModel.displayButtonMyProfile.observeAsState(false)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(color = Color(DSTheme.colors.colorSecondary))
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The My Information header and its rows appear only when displaySectionMyInformation
            // is true; the profile row and the buy-card row each have their own flag as well.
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
                if (displayButtonMyProfile) {
                    SettingRow(
                        imageVector = Icons.Filled.AccountCircle,
                        text = stringResource(R.string.contact_info),
                        onClick = { clickOnMyInfos() }
                    )
                }
                if (viewModel.displayBuyCardInSettings) {
                    SettingRow(
                        imageVector = Icons.Filled.CreditCard,
                        text = stringResource(R.string.buy_card),
                        onClick = { openBuyCardPage() }
                    )
                }
            }

            // --- App Settings ---
            val resetPadding = if (displaySectionMyInformation) 40.dp else 20.dp
            Text(
                text = stringResource(R.string.app_settings),
                modifier = Modifier.padding(top = resetPadding, bottom = 10.dp),
                color = Color(DSTheme.colors.text),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Start
            )

            SettingRow(
                text = stringResource(R.string.push_notification),
                onClick = { clickOnNotificationsSettings() }
            )

            SettingRow(
                text = stringResource(R.string.film_reminder),
                switchValue = filmReminder,
                onClick = { viewModel.clickOnFilmReminder() }
            )

            // --- Appearance Section ---
            if (!itIsDday && !DSTheme.colors.dDay) {
                Text(
                    text = stringResource(R.string.appearance),
                    modifier = Modifier.padding(top = 40.dp, bottom = 10.dp),
                    color = Color(DSTheme.colors.text),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                // --- Dark Mode Values ---
                RadioButtonRows(valueMap = viewModel.darkModeValues, selectedKey = viewModel.darkModeState, onClick = { viewModel.clickOnDarkMode(it, requireActivity() as MainActivity) })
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
                    imageVector = Icons.Filled.Mail,
                    text = stringResource(R.string.contact_us),
                    onClick = { contactUs() }
                )
            }
            SettingRow(
                text = stringResource(R.string.rate_the_app),
                onClick = { rateApp() },
                drawable = R.drawable.ic_star_on
            )
            if ("https://www.moviehouse.example/privacy-policy".isNotEmpty()) {
                SettingRow(
                    imageVector = Icons.Outlined.Info,
                    text = stringResource(R.string.privacy_policy),
                    onClick = { openPrivacyPolicy() }
                )
            }
            if ("https://www.moviehouse.example/rewards-terms-and-conditions".isNotEmpty()) {
                SettingRow(
                    imageVector = Icons.Filled.CardGiftcard,
                    text = stringResource(R.string.terms_of_use),
                    onClick = { openCgu() }
                )
            }
            // The consent row has no condition and always opens the Didomi preferences.
            SettingRow(
                imageVector = Icons.Outlined.PrivacyTip,
                text = stringResource(R.string.consentement_settings),
                onClick = { openConsentementPopup() }
            )
            if ("https://www.moviehouse.example/frequently-asked-questions".isNotEmpty()) {
                SettingRow(
                    imageVector = Icons.Outlined.LiveHelp,
                    text = stringResource(R.string.faq),
                    onClick = { openFaq() }
                )
            }
            // Zero bottom and horizontal padding, since the settings column already adds 16dp at
            // the sides and 32dp at the bottom.
            LogoutSection(userConnected, pagerState, 40.dp, 0.dp, 0.dp)
        }
    }

    @Composable
    fun TabHistory(userConnected: Boolean?, pagerState: PagerState) {
        // Until each LiveData emits, these states hold null, and TabHistoryContent reads them as
        // null.
        val pastTickets = viewModel.pastTickets.observeAsState()
        // Both the full and the displayed reward-order lists are passed, so the history content
        // can compare them.
        val allRewardOrders = viewModel.rewardOrdersList.observeAsState()
        val displayedRewardOrders = viewModel.rewardOrdersDisplayedList.observeAsState()

        // Here this is the fragment, since the arguments are evaluated outside the LazyColumn
        // scope; TabHistoryContent returns the LazyListScope block.
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
                .background(Color(DSTheme.colors.colorSecondary)),
            content = TabHistoryContent(userConnected, this, pastTickets, displayedRewardOrders, allRewardOrders, pagerState)
        )

    }

    /**
     * Compact poster card for the tickets grid; a tap sets clickOnTicket, which the
     * onActivityCreated observer and Home's effect both react to.
     */
    @Composable
    fun MovieHistoryItem(booking: Booking) {

        Column(
            modifier = Modifier.padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            ImageFromUrl(
                url = booking.moviePoster, modifier = Modifier
                    .clip(RoundedCornerShape(3))
                    .aspectRatio(0.66f)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .background(Color(DSTheme.colors.bgEmptyMessageView))
                    .clickable {
                        viewModel.clickOnTicket.value = booking.bookingReference
                    },
                contentScale = ContentScale.FillHeight
            )

            Row(
                modifier = Modifier.padding(top = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Icon(
                    imageVector = Icons.Default.Event,
                    contentDescription = stringResource(R.string.date),
                    modifier = Modifier.width(14.dp),
                    tint = Color(DSTheme.colors.colorAccentText),
                )
                Text(
                    text = booking.showtimeDate?.let { Utils.displayDateWithDash(it) } ?: "",
                    modifier = Modifier.padding(start = 2.dp),
                    color = Color(DSTheme.colors.text),
                    fontSize = 10.sp
                )
            }
        }
    }


    /**
     * One history row split by weight, e.g. in 320dp: details 208dp, date 64dp, value 48dp;
     * details wrap to two lines at most, and a faint divider follows every row.
     */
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
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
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
        Divider(
            modifier = Modifier
                .padding(top = 0.dp)
                .alpha(0.1f),
            color = Color(DSTheme.colors.colorAccentText),
            thickness = 1.dp
        )
    }

    /**
     * Only an exact true selects the logged-in ad unit; null and false both use the logged-out
     * one, with the same header placement.
     */
    @Composable
    fun AdBanner(userConnected: Boolean?) {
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

    /**
     * The whole view is a ComposeView. Observing userConnected here recomposes every tab when
     * login state changes, and the top padding keeps the content below the action bar.
     */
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
                    TabContainer(
                        viewModel.userConnected.observeAsState().value,
                    )
                }
            }
        }
    }


    /**
     * Null or empty input gives an empty string; otherwise the API date is reparsed and formatted
     * for display.
     */
    fun formatExpiracyDate(expiracy: String?): String =
        if (expiracy.isNullOrEmpty()) {
            ""
        } else {
            val date = Utils.apiDateFormat.parse(expiracy)
            Utils.displayDateWithDashFormat.format(
                date
            )
        }

    /**
     * Registers click-event observers on the view's lifecycle, then handles any deeplink; all but
     * clickOnGetTicket check and set hasClickedOnce before navigating.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // LiveData passes its latest value to each new observer, so a value still held here is
        // delivered again when the view is recreated.
        viewModel.clickOnSubscribeLoyalty.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openJoinLoyaltyPage()
            }
        }

        viewModel.clickOnShowRewards.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openLoyaltyRewardsPage()
            }
        }

        viewModel.clickOnGetTicket.observe(viewLifecycleOwner) {
            // Switching the bottom navigation selection to movies carries the user to the movies
            // tab; it requires the host to be MainActivity.
            val mainActivity = activity as MainActivity
            mainActivity.binding.bottomNavigation.selectedItemId = R.id.action_movies
        }

        viewModel.clickOnSignupButton.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openSignupPage()
            }
        }

        viewModel.clickOnManageMyCards.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openMyCards()
            }
        }

        viewModel.clickOnAllMyTickets.observe(viewLifecycleOwner) {
            if (!hasClickedOnce) {
                hasClickedOnce = true
                openAllMyTicketsPage()
            }
        }

        // The same clickOnTicket LiveData also drives the navigation effect in Home; this observer
        // opens the ticket stub activity instead.
        viewModel.clickOnTicket.observe(viewLifecycleOwner) { ticketId ->
            if (!hasClickedOnce) {
                hasClickedOnce = true
                requireActivity().startActivity(
                    TicketStubActivity.newIntent(requireContext(), ticketId, false)
                )
            }
        }

        // Runs after the observers are registered, so any page opened from a deeplink arms the
        // same guard.
        handleDeeplink()
    }

    /**
     * Matches by substring in a fixed order: cards, then shop, then ticket/. A link containing
     * several keys takes the first match, e.g. one containing both shop and cards opens the card
     * holder.
     */
    private fun handleDeeplink() {
        val deeplink = BundleManager()
            .from(arguments)
            .extractDeeplink()

        if (deeplink.isNotEmpty()) {
            if (deeplink.contains("cards")) {
                openCardHolder()
            } else if (deeplink.contains("shop")) {
                val userManager = UserManager(requireContext())
                if (userManager.isConnected()) {
                    // hasFidelity is written in onResume, which runs after onActivityCreated, so
                    // on first start this reads the view model's earlier value; anything but true
                    // opens the join page.
                    if (viewModel.hasFidelity.value == true) {
                        openLoyaltyRewardsPage()
                    } else {
                        openJoinLoyaltyPage()
                    }
                }
            } else if (deeplink.contains("ticket/")) {
                // The last path segment is the barcode, e.g. a link ending in ticket/ABC123 gives
                // ABC123; a trailing slash gives an empty string.
                val ticketBarcode = deeplink.split("/").last()
                startActivity(TicketStubActivity.newIntent(requireContext(), ticketBarcode, false))
            } else {
                val userManager = UserManager(requireContext())
                if (!userManager.isConnected()) {
                    if (deeplink.contains("login")) {
                        // if it was only login we should either do something or remove that section
                    }
                }
            }
        }
    }

    /**
     * A null card number opens the card holder without preselecting a card.
     */
    private fun openCardHolder(cardNumber: String? = null) {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(
                CardHolderActivity.newIntent(
                    requireContext(),
                    cardNumber,
                )
            )
        }
    }

    fun onClickForgotPassword() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            val intent = WebviewActivity.newIntent(requireContext(), getString(
                R.string.reset_password), "https://www.moviehouse.example/permalink/loyalty/forgotten-password", false
            )
            requireActivity().startActivity(intent)
        }
    }

    /**
     * Returns silently if either field has never been typed into, since the LiveData is then still
     * null.
     */
    fun onClickLogin() {
        val login = loginViewModel.loginLD.value ?: return
        val password = loginViewModel.passwordLD.value ?: return
        startLogin(LoginUserInfo(login, password))
    }

    /**
     * Sets loading before the request so the button is replaced by a spinner at once.
     */
    fun startLogin(loginUserInfo: LoginUserInfo) {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            loginViewModel.loading.value = true
            loginUser(loginUserInfo)
        }
    }

    /**
     * Clears the previous connection error and marks loading before the request; with an empty
     * identifier or password no request is made and neither flag is reset here.
     */
    fun loginUser(loginUserInfo: LoginUserInfo, token: String? = null) {
        loginViewModel.errorConnexion.value = false
        loginViewModel.loading.value = true
        hasClickedOnce = true
        if (!loginUserInfo.identifier.isNullOrEmpty() && !loginUserInfo.password.isNullOrEmpty()) {
            InjectorUtils.provideRepository(requireContext()).loginUser(requireContext(), loginUserInfo, token, object : LoginListener {
                    // The user is stored first, then isConnected is read back. Setting
                    // userConnected swaps TabAccount to the member layout, and the loyalty card
                    // number is handed to cardHolderVM before the account data is fetched.
                    override fun onSuccess(connexionData: ConnectionData) {
                        UserManager(requireContext()).connectUser(connexionData)
                        viewModel.userConnected.value = UserManager(requireContext()).isConnected()
                        UserManager(requireContext()).getProfile()?.loyaltyCard?.cardNumber?.let {
                            cardHolderVM.loyaltyCardNumber = it
                        }
                        viewModel.isPremium.value = UserManager(requireContext()).isPremium()
                        // The member's rewards, history and bookings, as a resume brings them
                        viewModel.fetchAllAccountData(requireActivity())
                        loginViewModel.errorInputFields.value = false
                        loginViewModel.errorConnexion.value = false
                        loginViewModel.loading.value = false
                        hasClickedOnce = false
                    }

                    // Any failure marks both input fields in error and releases the guard; a
                    // required password change also opens the reconnect sheet and sets
                    // errorConnexion.
                    override fun onFailed(hasToChangePassword: Boolean?) {
                        loginViewModel.errorInputFields.value = true
                        loginViewModel.loading.value = false
                        hasClickedOnce = false
                        if (hasToChangePassword == true) {
                            openBottomSheetDialogReconnectUser()
                            loginViewModel.errorConnexion.value = true
                        }
                    }
                })
        }
    }

    /**
     * Runs the reCAPTCHA login action with the activity's handle and reports the token or the
     * error to the listener. With no handle, nothing runs and the listener is never called.
     */
    fun checkRecaptcha(recaptchaListener: RecaptchaListener) {
        val recaptchaHandle: RecaptchaHandle? = (requireActivity() as MainActivity).handle

        if (recaptchaHandle != null) {
            Recaptcha.getClient(requireActivity())
                .execute(
                    recaptchaHandle,
                    RecaptchaAction("login")
                )
                .addOnSuccessListener {
                    recaptchaListener.onSuccess(it)
                }
                .addOnFailureListener { e ->
                    recaptchaListener.onFailed(e)
                }
        }
    }

    /**
     * setCancelable(false) means the sheet closes only through its two buttons; the second one
     * also opens the password reset page.
     */
    fun openBottomSheetDialogReconnectUser() {
        val dialog = BottomSheetDialog(requireContext())
        val binding = DialogInviteUserChangePswdBinding.inflate(layoutInflater)
        binding.dialogDisconnectUserLater.setOnClickListener {
            dialog.dismiss()
        }
        binding.dialogDisconnectUserGoToLogin.setOnClickListener {
            dialog.dismiss()
            startActivity(
                WebviewActivity.newIntent(
                    requireContext(), "Changer de mot de passe",
                    "https://www.moviehouse.example/permalink/loyalty/forgotten-password", false
                )
            )
        }
        dialog.setContentView(binding.root)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun clickOnMyInfos() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(
                R.string.contact_info), "", false
            ))
        }
    }

    fun clickOnNotificationsSettings() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            openNotificationsSettings()
        }
    }

    /**
     * Sends both the older app_package/app_uid extras and the Android 8.0+ EXTRA_APP_PACKAGE key,
     * so the app's notification settings page opens on old and new system versions.
     */
    private fun openNotificationsSettings() {
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", requireContext().packageName)
        intent.putExtra("app_uid", requireContext().applicationInfo.uid)
        intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        startActivity(intent)
    }

    /**
     * Unguarded; the clickOnManageMyCards observer applies the one-shot check before calling it.
     */
    private fun openMyCards() =
        startActivity(
            ManageMyCardsActivity.newIntent(requireContext())
        )

    /**
     * No guard here: the observers check hasClickedOnce first, while the deeplink path calls it
     * directly.
     */
    fun openJoinLoyaltyPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.join_loyalty), "", false)
            requireActivity().startActivity(intent)
    }

    fun openLoyaltyRewardsPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.your_rewards), "", false)
            requireActivity().startActivity(intent)
    }

    /**
     * A blank url returns without opening anything.
     */
    fun openRewardsItemPage(url: String) {
        if (url.isBlank()) return
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.your_rewards), url, false)
        requireActivity().startActivity(intent)
    }
    fun openBuyCardPage() {
        val intent = WebviewActivity.newIntent(requireContext(), getString(
            R.string.buy_card), "", false)
        requireActivity().startActivity(intent)
    }

    fun openReloadCardPage() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            // With a preferred cinema of 42 the parameter is ?theater=42; without one an empty
            // string is passed.
            val cinemaParam = UserManager(requireContext()).getProfile()?.preferredCinema?.let { "?theater=$it" } ?: ""
            val intent = WebviewActivity.newIntent(
                requireContext(), getString(
                    R.string.reload_card
                ), cinemaParam, false
            )
            requireActivity().startActivity(intent)
        }
    }

    private fun openSignupPage() {
        requireActivity().startActivity(SignupActivity.newIntent(requireContext()))
    }

    private fun openAllMyTicketsPage() {
        requireActivity().startActivity(MyTicketsActivity.newIntent(requireContext()))
    }

    private fun openConsentementPopup() {
        // Requires the host activity to be an AppCompatActivity for the cast.
        Didomi.getInstance().showPreferences(activity as AppCompatActivity)
    }

    fun openCgu() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(R.string.terms_of_use), "https://www.cinema.example/rewards-terms-and-conditions", false))
        }
    }

    fun openFaq() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), "F.A.Q", "https://www.cinema.example/frequently-asked-questions", false))
        }
    }

    fun openPrivacyPolicy() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            startActivity(WebviewActivity.newIntent(requireContext(), getString(R.string.privacy_policy), "https://www.cinema.example/privacy-policy", false))
        }
    }

    fun contactUs() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            Utils.contactUs(requireContext())
        }
    }

    fun rateApp() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            Utils.openAppOnPlayStore(requireActivity())
        }
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun addCardToGoogleWallet(card: GiftCardItem?) {
        lifecycleScope.launch(Dispatchers.Main) {
        }
    }

    private fun startTagActivity() {
        // Opens the profile's wallet link with a generic VIEW intent, letting the system choose
        // the handler.
        val profile = UserManager(requireContext()).profile
        val url = profile?.capitainWalletLink
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun addCard() {
        if (!hasClickedOnce) {
            hasClickedOnce = true
            // Started for a result under REQUEST_ADD_CARD_RESULT so a result can come back to this
            // fragment.
            startActivityForResult(ManageMyCardsActivity.newIntent(requireContext()), ManageMyCardsActivity.REQUEST_ADD_CARD_RESULT)
        }
    }

    private fun logout(pagerState: PagerState) {
        // The stored session and member data are cleared (by the repository, as the more sheet's
        // logout does) before the view model flags are set to false and the pager is moved back to
        // its first page.
        InjectorUtils.provideRepository(requireContext()).logoutUser(requireContext())
        // Flipping userConnected recomposes every tab into its logged-out form; isPremium is
        // cleared alongside it.
        viewModel.userConnected.value = false
        viewModel.isPremium.value = false
        viewModel.clickOnLoginButton
        // Returns the shared pager to the account tab, the only page built in for every build.
        viewModel.scrollToPageZero(pagerState)
        // Released last, so a tap right after logout is not swallowed by the guard.
        hasClickedOnce = false
    }

    override fun onResume() {
        super.onResume()
        // Every guarded screen returns through onResume, which releases hasClickedOnce for the
        // next tap.
        hasClickedOnce = false
        // The title is set only while the fragment is visible, so it is not changed from behind
        // another tab.
        if (isVisible) requireActivity().title = accountPageTitle(requireContext())
        // Login state, premium flag and loyalty flag are reread from UserManager each time,
        // picking up changes made in other screens.
        viewModel.userConnected.value = UserManager(requireContext()).isConnected()
        viewModel.isPremium.value = UserManager(requireContext()).isPremium()
        viewModel.hasFidelity.value = UserManager(requireContext()).hasLoyaltyAccount()
        // Account data is fetched only for a connected user; card balances are checked on every
        // resume.
        if (UserManager(requireContext()).isConnected()) viewModel.fetchAllAccountData(requireActivity())
        cardHolderVM.fetchCardBalancesIfRequired()
    }

    /**
     * Pairs a tab title with the composable for its page; the list is rebuilt each recomposition,
     * so the lambdas are new each time.
     */
    data class TabRowItem(val title: String, val content: @Composable () -> Unit)
}

/**
 * Lays the rewards out in full rows of equal width. At maxWidth 360dp and a default of 120dp there
 * are 3 per row of 120dp; at 300dp the count would be 2 but the minimum of 3 wins, giving 100dp
 * each.
 */
@Composable
fun BoxWithConstraintsScope.RewardsGridContent(
    itemDefaultWidth: Dp,
    itemsInRowMin: Int,
    mutableList: MutableList<RewardItems>,
    fragment: Fragment
) {
    val itemsInRow = (maxWidth / itemDefaultWidth).toInt().let {
        maxOf(itemsInRowMin, it)
    }
    val itemWidth = maxWidth / itemsInRow
    // Pad the list with empty items so the last row is complete
    val remainder = if (mutableList.size % itemsInRow == 0) 0
    else itemsInRow - (mutableList.size % itemsInRow)

    for (i in 0 until remainder) {
        // Mutates the list it is given; RewardsGrid passes a fresh copy each recomposition, so
        // padding never builds up.
        mutableList += RewardItems()
    }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Integer division is exact here because the list was padded to a multiple of itemsInRow.
        repeat(mutableList.size / itemsInRow) { rowIndex ->
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // updateAlreadyWinned runs for every slot on every composition, padding items
                // included, before each item view reads canReferenceWinned.
                repeat(itemsInRow) { itemIndex ->
                    mutableList[rowIndex * itemsInRow + itemIndex].updateAlreadyWinned(
                        fragment
                    )
                    RewardItemView(
                        item = mutableList[rowIndex * itemsInRow + itemIndex],
                        modifier = Modifier.width(itemWidth)
                    )
                }
            }
        }
    }
}

@Composable
private fun RewardItemView(item: RewardItems, modifier: Modifier) {

    // An item whose name is empty gets no painter, so its image and texts are skipped and only the
    // padded width remains.
    val painter = if (item.name == "") null else rememberAsyncImagePainter(
        ImageRequest.Builder(LocalContext.current)
            .data(data = item.img)
            .build()
    )

    Column(
        modifier = modifier
            .padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .padding(4.dp)
                .fillMaxWidth()
                .alpha(alpha = if (item.canReferenceWinned) 1f else 0.2f)
        ) {
            painter?.let {
                Image(
                    painter = it,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(90.dp)
                        .clip(shape = RoundedCornerShape(10.dp)),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.name,
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 12.sp,
                )
                Spacer(modifier = Modifier.height(1.dp))
                Text(
                    text = item.subname,
                    color = Color(DSTheme.colors.text),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Start,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

    }
}


/**
 * Balance badge: the count and its plural label share the same number, and a null badge shows 0
 * with the matching plural.
 */
@Composable
fun CardItemBadgeContent(badge: Int?) {
    Column(
        modifier = Modifier
            .background(Color(DSTheme.colors.colorAccent), CircleShape)
            .border(width = 2.dp, color = Color(DSTheme.colors.background), shape = CircleShape)
            .padding(top = 2.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = (badge ?: 0).toString(), color = Color(DSTheme.colors.colorAccentText), fontSize = 8.sp, fontWeight = FontWeight.Bold, lineHeight = 1.5.em, textAlign = TextAlign.Center)
        Text(text = pluralStringResource(id = R.plurals.remaining, count = (badge ?: 0)), color = Color(DSTheme.colors.colorAccentText), fontSize = 5.sp, lineHeight = 1.5.em, textAlign = TextAlign.Center)
    }
}

