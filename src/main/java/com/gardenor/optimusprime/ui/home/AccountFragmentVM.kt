/*
 * Holds the state and actions of the account screen: points, money balance, rewards, reward
 * orders, tickets, settings (dark mode, film reminders, language) and one-shot click events. Most
 * profile-based values hang off userConnected, and their mappers read the stored profile from
 * UserManager each time it emits, so refreshing the repository and then re-emitting userConnected
 * updates points, money and expiration date. Reward data flows from repo.getRewards into the
 * available count, the highest cost and the next-reward chain, which is also chosen again when the
 * points change. Per-entity string resources are picked at build time from
 * BuildConfig.THEATER_ENTITY. fetchAccount fills the user and bookings StateFlows, and
 * onRetryRetrieveBooking runs it again after an error.
 */
package com.gardenor.optimusprime.ui.home

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.pager.PagerState
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.batch.android.Batch
import com.gardenor.optimusprime.BuildConfig
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.OptimusRepository
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.Profile
import com.gardenor.optimusprime.model.PushNotificationProvider
import com.gardenor.optimusprime.model.RewardItems
import com.gardenor.optimusprime.model.RewardOrderItem
import com.gardenor.optimusprime.model.TheaterEntity
import com.gardenor.optimusprime.ui.common.BaseViewModel
import com.gardenor.optimusprime.ui.common.views.WebviewActivity
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import com.gardenor.optimusprime.utils.dday.DdayManager
import com.gardenor.optimusprime.utils.livedata.SingleLiveEvent
import com.gardenor.optimusprime.utils.livedata.call
import com.gardenor.optimusprime.utils.notifications.ActitoManager
import com.gardenor.optimusprime.utils.notifications.createAllMovieReminders
import com.gardenor.optimusprime.utils.notifications.removeAllMovieReminders

import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives the repository and a loading flag from its creator, and exposes the flag unchanged.
 * Property initializers run in declaration order at construction, so a field that reads another
 * (topReward reads pointsTotal, rewardOrdersDisplayedList reads rewardOrdersListSize) must stay
 * below it, or it would read null.
 */
class AccountFragmentVM(
    application: Application,
    repository: OptimusRepository,
    val loadingUserAccount: LiveData<Boolean>
) : BaseViewModel(application) {
    private val appContext = application.applicationContext
    private val repo = repository

    /**
     * One-shot click events fired through the imported call helper; what each one opens is decided
     * by whoever observes it.
     */
    var clickOnSignupButton = SingleLiveEvent<Unit>()
    var clickOnLoginButton = SingleLiveEvent<Unit>()
    var clickOnGetTicket = SingleLiveEvent<Unit>()
    var clickOnSubscribeLoyalty = SingleLiveEvent<Unit>()
    var clickOnShowRewards = SingleLiveEvent<Unit>()
    var clickOnManageMyCards = SingleLiveEvent<Unit>()
    var clickOnAllMyTickets = SingleLiveEvent<Unit>()
    var clickOnTicket = SingleLiveEvent<String>()
    val hasPointsSectionOnly = BuildConfig.FEATURE_ACCOUNT_SECTIONS.isEmpty()

    /**
     * Seeded once from a new UserManager. Within this class it is set again by fetchAllAccountData
     * and onSignOutClick, and each emission makes pointsTotal, moneyTotal and
     * memberPointsTypeBalance read the stored profile again.
     */
    var userConnected = MutableLiveData(UserManager(application).isConnected())
    var isPremium = MutableLiveData(UserManager(application).isPremium())
    val pointsTotal = userConnected.map(pointsTotalMapper(application))
    var moneyTotal = userConnected.map(moneyTotalMapper(application))

    var rewardList: LiveData<List<RewardItems>> = repo.getRewards()
    var rewardsMaxCost = MutableLiveData(0)
    /**
     * Page size for reward orders: rewardOrdersListSize starts at 10 and each showMoreRewardOrders
     * adds 10, so the displayed list grows to 10, 20, 30; take returns the whole list once the
     * size passes its length, e.g. take(20) on 15 orders gives 15.
     */
    val rewardOrdersPaginationSize = 10
    var rewardOrdersListSize = MutableLiveData(rewardOrdersPaginationSize)
    var rewardOrdersList = repo.getRewardOrders()
    var rewardOrdersDisplayedList = rewardOrdersListSize.switchMap { listSize ->
        rewardOrdersList.map(rewardOrdersDisplayedListMapper(listSize))
    }
    // Counts the rewards available now and keeps track of the highest reward cost
    var availableRewardsCount = rewardList.map {
        // A null or empty list yields null rather than 0, and rewardsMaxCost is left as it was.
        if (it.isNullOrEmpty()) return@map null
        var count = 0
        it.forEach { r ->
            when (BuildConfig.THEATER_ENTITY) {
                TheaterEntity.BNB -> {
                    if (r.alwaysActive) count++
                }
                else -> count += r.entitlement?.currentlyAvailable ?: 0
            }
            // Side effect of this mapping: the new cost is compared with the stored one, so
            // rewardsMaxCost is never lowered here. Costs 100, 300, 150 leave it at 300, and a
            // later list whose highest cost is 200 still leaves 300. LiveData.map runs only while
            // availableRewardsCount has an active observer, so without one rewardsMaxCost stays at
            // 0.
            rewardsMaxCost.value = r.pointsCost.toInt().coerceAtLeast(rewardsMaxCost.value ?: 0)
        }
        count
    }

    /**
     * Mapped again whenever rewardsMaxCost changes; e.g. a max cost of 300 with 320 points gives
     * true, with 250 points false.
     */
    var pointsExceedsHighestReward = rewardsMaxCost.switchMap { maxCost ->
        pointsTotal.map(pointsExceedsHighestRewardMapper(maxCost))
    }

    var pointsTitle = ""
        .takeIf { it.isNotEmpty() }
        ?: getString(application, R.string.my_points)

    // Chosen again when the points change too, since the mapper reads them.
    var topReward = pointsTotal.switchMap { rewardList.map(topRewardMapper) }
    /**
     * With costs 100, 150 and 300, 120 points pick 150 and 400 points pick 300; an empty list
     * gives a null reward, so the cost and image are null, the name falls back to the generic
     * reward string and the missing points are 0.
     */
    var topRewardCost = topReward.map(topRewardCostMapper)
    var topRewardProgressPoints = topReward.map(topRewardProgressPointsMapper)
    var topRewardName = topReward.map { it?.displayName ?: getString(application.applicationContext, R.string.reward) }
    /**
     * The nested switchMap pairs each topReward with its missing points so the inner mapper has
     * the cost: cost 150 with 120 points gives 30 missing and (150 - 30) / 150 = 0.8, then clamped
     * to 0..1. Once every reward is reached the highest is chosen, nothing is missing and progress
     * is 1.
     */
    var topRewardProgress = topReward.switchMap { topReward ->
        topRewardProgressPoints.map(topRewardProgressInnerMapper(topReward))
    }.map(topRewardProgressFloatMapper)
    var topRewardImgUrl = topReward.map(topRewardImgUrlMapper)

    val hasFidelity = MutableLiveData(UserManager(application).hasLoyaltyAccount())
    /**
     * Each when here is an expression over TheaterEntity with no else branch, so adding an entity
     * stops compilation in every per-entity table until it gets a string.
     */
    val loginLoyaltyText = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION -> R.string.login_loyalty_long
        TheaterEntity.RIALTO -> R.string.login_loyalty_long
        TheaterEntity.CGR -> R.string.login_loyalty_long
        TheaterEntity.CELEBRITY -> R.string.login_loyalty_long
        TheaterEntity.CINEMA_CITY -> R.string.login_loyalty_long
        TheaterEntity.LMT -> R.string.login_loyalty_lmt
        TheaterEntity.CINEPOLIS -> R.string.login_loyalty_short
        TheaterEntity.SHOWCASE_US -> R.string.login_loyalty_showcase_us
        TheaterEntity.BNB -> R.string.login_loyalty_short
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.login_loyalty_short
        TheaterEntity.FILMCA -> R.string.login_loyalty_long
        TheaterEntity.EYE -> R.string.login_loyalty_long
        TheaterEntity.GQT -> R.string.login_loyalty_long
        TheaterEntity.DPLACE -> R.string.login_loyalty_long
        TheaterEntity.PROSPECTOR -> R.string.login_loyalty_long
        TheaterEntity.STARLIGHT -> R.string.login_loyalty_long
    }
    val joinProgramText = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION,
        TheaterEntity.EYE -> R.string.login_loyalty_long
        TheaterEntity.RIALTO, TheaterEntity.CELEBRITY, TheaterEntity.CINEMA_CITY, TheaterEntity.FILMCA,
        TheaterEntity.GQT, TheaterEntity.DPLACE, TheaterEntity.PROSPECTOR, TheaterEntity.STARLIGHT-> R.string.login_loyalty_long
        TheaterEntity.CGR -> R.string.join_loyalty_cgr
        TheaterEntity.LMT -> R.string.join_loyalty_lmt
        TheaterEntity.CINEPOLIS -> R.string.join_loyalty_cinepolis
        TheaterEntity.SHOWCASE_US -> R.string.join_loyalty_showcase_us
        TheaterEntity.BNB -> R.string.join_loyalty_long
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.join_loyalty_cinepolis_brazil
    }
    val upgradePremiumText = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION -> R.string.upgrade_premium
        TheaterEntity.RIALTO -> R.string.upgrade_premium
        TheaterEntity.CGR -> R.string.upgrade_premium
        TheaterEntity.CELEBRITY -> R.string.upgrade_premium
        TheaterEntity.CINEMA_CITY -> R.string.upgrade_premium
        TheaterEntity.LMT -> R.string.upgrade_premium_lmt
        TheaterEntity.CINEPOLIS -> R.string.upgrade_premium
        TheaterEntity.SHOWCASE_US -> R.string.upgrade_premium
        TheaterEntity.BNB -> R.string.upgrade_premium
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.upgrade_premium
        TheaterEntity.FILMCA -> R.string.upgrade_premium
        TheaterEntity.EYE  -> R.string.upgrade_premium
        TheaterEntity.GQT -> R.string.upgrade_premium
        TheaterEntity.DPLACE -> R.string.upgrade_premium
        TheaterEntity.PROSPECTOR -> R.string.upgrade_premium
        TheaterEntity.STARLIGHT -> R.string.upgrade_premium
    }

    fun onClickRewards() = call(clickOnShowRewards)

    fun onClickSignupButton() = call(clickOnSignupButton)

    fun openUpgradePremium(activity: FragmentActivity) {
        activity.startActivity(
            WebviewActivity.newIntent(
                activity,
                getString(activity, upgradePremiumText),
                "",
                false
            )
        )
    }

    val rewardDescriptionText = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION -> R.string.your_rewards_description
        TheaterEntity.RIALTO -> R.string.your_rewards_description
        TheaterEntity.CGR -> R.string.your_rewards_description_cgr
        TheaterEntity.CELEBRITY -> R.string.your_rewards_description
        TheaterEntity.CINEMA_CITY -> R.string.your_rewards_description
        TheaterEntity.LMT -> R.string.your_rewards_description_lmt
        TheaterEntity.CINEPOLIS -> R.string.your_rewards_description_cinepolis
        TheaterEntity.SHOWCASE_US -> R.string.your_rewards_description
        TheaterEntity.BNB -> R.string.your_rewards_description_bnb
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.your_rewards_description_cinepolis_brazil
        TheaterEntity.FILMCA -> R.string.your_rewards_description
        TheaterEntity.EYE -> R.string.your_rewards_description
        TheaterEntity.GQT -> R.string.your_rewards_description
        TheaterEntity.DPLACE -> R.string.your_rewards_description
        TheaterEntity.PROSPECTOR -> R.string.your_rewards_description
        TheaterEntity.STARLIGHT -> R.string.your_rewards_description
    }

    /**
     * Emits the premium-only string id, or null for non-premium users; it follows isPremium, which
     * onSignOutClick sets to false.
     */
    val rewardRedeemTextCustomId = isPremium.map(rewardRedeemTextCustomIdMapper)

    val giftCardsDescription = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION -> R.string.your_gift_cards_description_short
        TheaterEntity.RIALTO -> R.string.your_gift_cards_description_short
        TheaterEntity.CELEBRITY -> R.string.your_gift_cards_description_short
        TheaterEntity.CGR -> R.string.your_gift_cards_description_short
        TheaterEntity.CINEMA_CITY -> R.string.your_gift_cards_description_short
        TheaterEntity.LMT -> R.string.your_gift_cards_description_short
        TheaterEntity.CINEPOLIS -> R.string.your_gift_cards_description_short
        TheaterEntity.SHOWCASE_US -> R.string.your_gift_cards_description_short
        TheaterEntity.BNB -> R.string.your_gift_cards_description_long
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.your_gift_cards_description_short
        TheaterEntity.FILMCA -> R.string.your_gift_cards_description_short
        TheaterEntity.EYE -> R.string.your_gift_cards_description_short
        TheaterEntity.GQT -> R.string.your_gift_cards_description_short
        TheaterEntity.DPLACE -> R.string.your_gift_cards_description_short
        TheaterEntity.PROSPECTOR -> R.string.your_gift_cards_description_short
        TheaterEntity.STARLIGHT -> R.string.your_gift_cards_description_short
    }

    val lastTicketsDescription = when (BuildConfig.THEATER_ENTITY) {
        TheaterEntity.ABINGDON, TheaterEntity.PHOENIX_THEATRES, TheaterEntity.MILAGRO, TheaterEntity.COLLEGE_STATION -> R.string.last_tickets_description_long
        TheaterEntity.RIALTO -> R.string.last_tickets_description_long
        TheaterEntity.CGR -> R.string.last_tickets_description_short
        TheaterEntity.CELEBRITY -> R.string.last_tickets_description_long
        TheaterEntity.CINEMA_CITY -> R.string.last_tickets_description_long
        TheaterEntity.LMT -> R.string.last_tickets_description_long
        TheaterEntity.CINEPOLIS -> R.string.last_tickets_description_long
        TheaterEntity.SHOWCASE_US -> R.string.last_tickets_description_long
        TheaterEntity.BNB -> R.string.last_tickets_description_long
        TheaterEntity.CINEPOLIS_BRAZIL -> R.string.last_tickets_description_long
        TheaterEntity.FILMCA -> R.string.last_tickets_description_long
        TheaterEntity.EYE -> R.string.last_tickets_description_long
        TheaterEntity.GQT -> R.string.last_tickets_description_long
        TheaterEntity.DPLACE -> R.string.last_tickets_description_long
        TheaterEntity.PROSPECTOR -> R.string.last_tickets_description_long
        TheaterEntity.STARLIGHT -> R.string.last_tickets_description_long
    }

    /**
     * The date argument is computed once at construction, so it does not move forward while the
     * view model lives.
     */
    var lastTickets = repo.getLiveFutureTickets(Utils.apiDateFormat.format(Utils.now(-3).time))
    /**
     * Filters against the clock at each emission of repo.liveTickets, so a ticket whose showtime
     * passes moves here only when the repository emits again.
     */
    var pastTickets = repo.liveTickets.map(pastTicketsMapper)

    /**
     * Same connection-gated profile read as pointsTotal, feeding the expiration-date chain below.
     */
    var memberPointsTypeBalance = userConnected.map(memberPointsTypeBalanceMapper(application))

    // Dates de validité de cartes
    var expirationDateApi = memberPointsTypeBalance.map(expirationDateApiMapper)

    /**
     * A blank or unparsable date gives null; a valid API date is reformatted with
     * displayDateWithDashFormat.
     */
    var dateExpirationToDisplay = expirationDateApi.map(dateExpirationToDisplayMapper)

    val displayBuyCardInSettings = "".isNotEmpty()

    val displayButtonMyProfile = userConnected.map { isConnected ->
        "".takeIf { it.isNotEmpty() }?.let { isConnected } ?: false
    }

    val displaySectionMyInformation = displayButtonMyProfile.map {
        it || displayBuyCardInSettings
    }

    var darkModeState = MutableLiveData(Prefs(appContext).darkMode)
    /**
     * Labels for each mode value, resolved once at construction; darkModeState starts from the
     * value stored in Prefs.
     */
    val darkModeValues = mapOf(
        1 to getString(appContext, R.string.light_mode),
        2 to getString(appContext, R.string.dark_mode),
        -1 to getString(appContext, R.string.use_device_settings)
    )

    /**
     * Starts from the stored preference and is changed by clickOnFilmReminder.
     */
    var filmReminder = MutableLiveData(Prefs(appContext).filmReminder)

    /**
     * scrollToPage suspends, so it runs in viewModelScope and is cancelled if the view model is
     * cleared first.
     */
    fun scrollToPageZero(pagerState: PagerState) {
        viewModelScope.launch {
            pagerState.scrollToPage(0)
        }
    }

    fun onSeeAllMyTicketsClick() {
        call(clickOnAllMyTickets)
    }

    fun showMoreRewardOrders() {
        // Adds one page, with a null size counting as 0, e.g. 20 becomes 30, and
        // rewardOrdersDisplayedList takes again from rewardOrdersList with the new size.
        rewardOrdersListSize.value = (rewardOrdersListSize.value ?: 0) + rewardOrdersPaginationSize
    }

    fun clickOnFilmReminder() {
        // Runs on IO because it reads preferences and the database, which is why the LiveData is
        // updated with postValue; the main thread applies that value later.
        viewModelScope.launch(Dispatchers.IO) {
            // The new state is the negation of the stored preference, not of filmReminder, so the
            // preference decides.
            val isFilmReminderEnabled = !Prefs(appContext).filmReminder

            filmReminder.postValue(isFilmReminderEnabled)
            Prefs(appContext).filmReminder = isFilmReminderEnabled


            val db = MyDatabase.get(appContext)
            val bookingDao = db.bookingDao()
            // Reminders are created or removed for every booking the DAO returns for the current
            // date in API format.
            val futureTickets = bookingDao.getFutureTicketsService(Utils.apiDateFormat.format(Calendar.getInstance().time))

            if(isFilmReminderEnabled) {
                createAllMovieReminders(appContext, futureTickets)
            } else {
                removeAllMovieReminders(appContext, futureTickets)
            }
        }
    }


    fun clickOnDarkMode(mode: Int, mainActivity: MainActivity) {
        // The change is applied only when the mode differs from the stored one and
        // DdayManager.isItDday() is false; any other case, including picking the current mode
        // again, shows the feature-disabled toast.
        if(mode != Prefs(appContext).darkMode && !DdayManager.isItDday()) {
            darkModeState.value = mode
            // The preference is written and the application theme recomputed before recreate() is
            // called, so both are in place when the activity is rebuilt; darkModeUpdate is also
            // set on the activity before that call.
            Prefs(appContext).darkMode = mode

            mainActivity.darkModeUpdate = true

            (mainActivity.application as OptimusPrime).let {
                it.currentTheme = it.themes.determineCurrent(it)
            }
            mainActivity.recreate()
        } else {
            Toast.makeText(mainActivity, getString(mainActivity, R.string.feature_disabled), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Unlike fetchAccount, this calls the repository without checking the connection first, and
     * afterwards updates only userConnected, not user or bookings.
     */
    fun fetchAllAccountData(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            repo.fetchAllAccountData(context)
            // The points card reads the profile when userConnected emits: emit again now that the
            // fetched profile is stored (read on the main thread, so a logout there in between stands).
            withContext(Dispatchers.Main) { userConnected.value = UserManager(context).isConnected() }
        }
    }
    fun copyPushNotificationDeviceId(activity: Activity) {
        // The device id comes from the push provider chosen at build time; any other provider
        // gives null.
        val deviceId = when (BuildConfig.FEATURE_PUSH_NOTIFICATIONS) {
            PushNotificationProvider.batch -> Batch.User.getInstallationID()
            PushNotificationProvider.actito -> ActitoManager.getDeviceId()
            else -> null
        }

        // A null or empty id returns before the clipboard is touched, so no toast is shown either.
        if (deviceId.isNullOrEmpty()) return

        val service = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("identifiant_notification", deviceId)
        service.setPrimaryClip(clip)
        Toast.makeText(activity, activity.getString(R.string.push_id_clipboard), Toast.LENGTH_SHORT).show()
    }

    /**
     * State of the Home account screen (AccountFragment.Home): the profile shown and the
     * upcoming/past bookings, refreshed by fetchAccount.
     */
    val user = MutableStateFlow(UserManager(application).getProfile())
    val bookings = MutableStateFlow<Bookings>(Bookings.Loading)

    // The language chosen for the app, else the device language, when it is one of Language.
    val selectedLanguage: Language?
        get() = (AppCompatDelegate.getApplicationLocales()[0] ?: Locale.getDefault()).language
            .let { tag -> Language.values().firstOrNull { it.tag == tag } }

    /**
     * Suspends, so it must be called from a coroutine. It refreshes from the network only when
     * connected, then reloads the profile either way. Bookings are split at the current time: a
     * showtime strictly after now is upcoming and keeps repository order, the rest is past, newest
     * first. Any exception ends in FetchingSelectedListError; if it came from getTickets, user has
     * already been updated by then.
     */
    suspend fun fetchAccount() {
        try {
            if (UserManager(appContext).isConnected()) {
                withContext(Dispatchers.IO) { repo.fetchAllAccountData(appContext) }
            }
            user.value = UserManager(appContext).getProfile()
            val now = System.currentTimeMillis()
            val (upcoming, past) = repo.getTickets().partition { showtimeMillis(it) > now }
            bookings.value = Bookings.SelectedList(upcoming, past.sortedByDescending { showtimeMillis(it) })
        } catch (e: Exception) {
            bookings.value = Bookings.FetchingSelectedListError
        }
    }

    /**
     * Clears local state after the repository logout: userConnected set to false makes
     * pointsTotal, moneyTotal and memberPointsTypeBalance emit null.
     */
    fun onSignOutClick() {
        repo.logoutUser(appContext)
        userConnected.value = false
        isPremium.value = false
        user.value = null
    }

    // AppCompat stores the choice and recreates the activities in that language.
    fun onLanguageChanged(language: Language) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag))
    }

    /**
     * Loading is set at once, replacing the error state before the new fetch starts.
     */
    fun onRetryRetrieveBooking() {
        bookings.value = Bookings.Loading
        viewModelScope.launch { fetchAccount() }
    }

    // A showtime that does not parse counts as past (0).
    private fun showtimeMillis(booking: Booking): Long =
        booking.showtimeDate?.let { runCatching { Utils.roomDateFormat.parse(it)?.time }.getOrNull() } ?: 0L

    /**
     * Reads the profile at emission time, so new points show only when userConnected emits again;
     * a disconnected user gives null rather than 0.
     */
    private fun pointsTotalMapper(application: Application): (Boolean) -> Int? = { connected ->
        if (connected) UserManager(application).getProfile()?.points else null
    }

    private fun moneyTotalMapper(application: Application): (Boolean) -> Double? = { connected ->
        if (connected) UserManager(application).getProfile()?.moneyBalance else null
    }

    private fun rewardOrdersDisplayedListMapper(listSize: Int): (List<RewardOrderItem>) -> List<RewardOrderItem> =
        { it.take(listSize) }

    // No reward (max cost 0) is never exceeded.
    private fun pointsExceedsHighestRewardMapper(maxCost: Int): (Int?) -> Boolean =
        { points -> maxCost > 0 && (points ?: 0) >= maxCost }

    // The next reward is the cheapest one the points do not reach yet, or the highest one once
    // every reward is reached.
    private val topRewardMapper: (List<RewardItems>) -> RewardItems?
        get() = { rewards ->
            val points = pointsTotal.value ?: 0
            rewards.filter { it.pointsCost > points }.minByOrNull { it.pointsCost }
                ?: rewards.maxByOrNull { it.pointsCost }
        }

    private val topRewardCostMapper: (RewardItems?) -> Int? get() = { it?.pointsCost?.toInt() }

    // Points still missing to reach the reward.
    private val topRewardProgressPointsMapper: (RewardItems?) -> Int
        get() = { reward -> ((reward?.pointsCost?.toInt() ?: 0) - (pointsTotal.value ?: 0)).coerceAtLeast(0) }

    // Share of the reward cost already reached: cost 200 with 50 points missing gives 0.75.
    private fun topRewardProgressInnerMapper(topReward: RewardItems?): (Int) -> Float = { missingPoints ->
        val cost = topReward?.pointsCost?.toFloat() ?: 0f
        if (cost <= 0f) 0f else (cost - missingPoints) / cost
    }

    private val topRewardProgressFloatMapper: (Float) -> Float get() = { it.coerceIn(0f, 1f) }

    private val topRewardImgUrlMapper: (RewardItems?) -> String? get() = { it?.img }

    // Premium members get a hint on where their rewards can be redeemed.
    private val rewardRedeemTextCustomIdMapper: (Boolean) -> Int?
        get() = { premium -> if (premium) R.string.reward_redeem_premium else null }

    // Past tickets, most recent first.
    private val pastTicketsMapper: (List<Booking>) -> List<Booking>
        get() = { tickets ->
            val now = System.currentTimeMillis()
            tickets.filter { showtimeMillis(it) <= now }.sortedByDescending { showtimeMillis(it) }
        }

    /**
     * Emits the whole profile for connected users only; expirationDateApi reads
     * pointsExpirationDate from it.
     */
    private fun memberPointsTypeBalanceMapper(application: Application): (Boolean) -> Profile? = { connected ->
        if (connected) UserManager(application).getProfile() else null
    }

    private val expirationDateApiMapper: (Profile?) -> String? get() = { it?.pointsExpirationDate }

    private val dateExpirationToDisplayMapper: (String?) -> String?
        get() = { date ->
            date?.takeIf { it.isNotBlank() }?.let {
                // Both the !! on the parse result and the format call sit inside runCatching, so a
                // date that does not parse gives null instead of throwing.
                runCatching { Utils.displayDateWithDashFormat.format(Utils.apiDateFormat.parse(it)!!) }.getOrNull()
            }
        }
}
