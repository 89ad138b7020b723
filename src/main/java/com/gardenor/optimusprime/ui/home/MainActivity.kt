/*
 * Hosts the app's bottom-navigation shell and routes the user to the movies, theaters, events,
 * custom tab or account screens, each opened through openFragment with its own tag. onCreate
 * starts an emergencies fetch from the cached location and binds the view model. It badges the
 * account tab with future tickets, then routes a deeplink or opens the movies tab, wires the
 * emergency pager, starts the in-app update check, runs a one-time ticket migration from legacy
 * shared preferences and logs the user in. appUpdateManager must exist before checkUpdate runs.
 * selectedTabInMovies is written by openMoviesFragment and read by openMovies. migratedOrders and
 * receiptLines are filled by the extract functions and then written to the database by
 * insertBookings.
 */
package com.gardenor.optimusprime.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.recaptcha.Recaptcha
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.gardenor.optimusprime.OptimusPrime
import com.gardenor.optimusprime.R
import com.gardenor.optimusprime.api.LoginUserInfo
import com.gardenor.optimusprime.databinding.ActivityMainBinding
import com.gardenor.optimusprime.databinding.DialogDisconnectUserBinding
import com.gardenor.optimusprime.db.MyDatabase
import com.gardenor.optimusprime.ds.DSTheme
import com.gardenor.optimusprime.model.AppConfig
import com.gardenor.optimusprime.model.Booking
import com.gardenor.optimusprime.model.Emergency
import com.gardenor.optimusprime.model.ReceiptLine
import com.gardenor.optimusprime.model.accountPageTitle
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.common.custom.EmergenciesPagerAdapter
import com.gardenor.optimusprime.ui.customTab.CustomTabFragment
import com.gardenor.optimusprime.ui.movie.MovieActivity
import com.gardenor.optimusprime.ui.movie.PickLocationActivity
import com.gardenor.optimusprime.utils.AppConfigListener
import com.gardenor.optimusprime.utils.BundleManager
import com.gardenor.optimusprime.utils.DataObserver
import com.gardenor.optimusprime.utils.Encryptor
import com.gardenor.optimusprime.utils.FragmentUtils
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationError
import com.gardenor.optimusprime.utils.OptimusAnalytics
import com.gardenor.optimusprime.utils.OptimusLocationManager
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.UserManager
import com.gardenor.optimusprime.utils.Utils
import java.text.ParsePosition
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    companion object {

        /**
         * CLEAR_TASK together with NEW_TASK makes this activity the only one in a fresh task, so
         * any activity stacked above or below it is finished.
         */
        fun newIntent(context: Context): Intent = Intent(context, MainActivity::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        /**
         * The deeplink travels as an intent extra through BundleManager and is read back by
         * handleDeeplink through extractDeeplink when the activity is created.
         */
        fun newIntent(context: Context, deeplink: String): Intent =
            Intent(context, MainActivity::class.java).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                BundleManager().attachDeeplink(deeplink).into(this)
            }

        /**
         * handleDeeplink maps "nowplaying" to the movies tab and hands the ice-tab flag to
         * MoviesFragment.instance as openOnIceTab.
         */
        fun newIntentForIceNowPlayingMovies(context: Context): Intent =
            Intent(context, MainActivity::class.java).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                BundleManager().attachDeeplink("nowplaying").attachIceTab(true).into(this)
            }

        /**
         * Bundle key written in onSaveInstanceState and read in updateDarkModeState to reopen the
         * account screen after recreation.
         */
        val DARK_MODE_UPDATE = "dark_mode_update"
    }

    /**
     * Stays null until the app config request in checkUpdate succeeds, so onResume skips the
     * update resume check before that.
     */
    var mAppConfig: AppConfig? = null
    lateinit var binding: ActivityMainBinding
    /**
     * The initial empty MutableLiveData holds no value; onCreate replaces it with the repository's
     * list before the adapter and displayEmergencies observe it, so both watch the same source.
     */
    var emergencies: LiveData<List<Emergency>> = MutableLiveData()
    /**
     * Whatever value it holds is saved on every onSaveInstanceState; updateDarkModeState resets it
     * to false after acting on a restored true.
     */
    var darkModeUpdate: Boolean = false

    // Variables in order to open the right movie tab (now playing - coming soon)
    var selectedTabInMovies = MoviesPagerAdapter.MoviesType.NOW_PLAYING.ordinal

    lateinit var dataObserver: DataObserver
    /**
     * Set to true before each login request and back to false in both the success and failure
     * callbacks, so it tracks whether a request is in flight.
     */
    val loadingUserAccount: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Passed to each logUserOrRefresh call and set to true after the first result, successful or
     * not.
     */
    private var hasTriedToConnectToAccount: Boolean = false

    /**
     * Passed as the recaptcha handle to both login calls and closed with the Recaptcha client in
     * onDestroy when it is not null.
     */
    var handle: RecaptchaHandle? = null

    /**
     * Accumulators filled by extractFrenchBooking and extractUSBooking and handed to
     * insertBookings at the end of the migration; receipt lines are linked to their booking by
     * bookingReference.
     */
    val migratedOrders = ArrayList<Booking>()
    val receiptLines = ArrayList<ReceiptLine>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("TAG_ACF_SPLASH", "OnCreate")

        // When opening the app we want to get emergencies using current location.
        // Nearest emergencies will be displayed
        val repository = InjectorUtils.provideRepository(this)

        // Only a location value that is already cached is used. With no cached value nothing is
        // fetched here, and with NO_ERROR but a null latitude nothing is fetched either. Any error
        // fetches emergencies without coordinates.
        OptimusLocationManager.getLastLocation().value?.let {
            if (it.error == LocationError.NO_ERROR) {
                if (it.location?.latitude != null) {
                    repository.fetchEmergencies(this, it.location!!.latitude, it.location!!.longitude)
                }
            } else {
                repository.fetchEmergencies(this)
            }
        }
        // Assigned before the adapter is built so the adapter, the view model factory and
        // displayEmergencies all share this LiveData.
        emergencies = InjectorUtils.provideRepository(this).getEmergencies()

        val emergenciesAdapter = EmergenciesPagerAdapter(
            this@MainActivity,
            this, emergencies
        )
        // The viewModels delegate is lazy, so the view model and its factory are first created
        // when vm is read during binding.
        val vm: MainActivityVM by viewModels { MainActivityVMF(emergenciesAdapter) }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Setting the lifecycle owner lets the layout's LiveData bindings update and stop with
        // this activity.
        binding.lifecycleOwner = this
        binding.viewModel = vm
        dataObserver = DataObserver(this)

        // Navigation clicks from the layout reach onNavigationClick through the view model's event
        // with the menu item id.
        vm.onNavigationClick.observe(this, Observer { onNavigationClick(it) })

        // Recounts future tickets each time the stored ticket list emits. Example: one booking
        // tomorrow, one yesterday and one with an empty date give a badge of 1.
        MyDatabase[application].bookingDao().getLiveDataTickets().observe(this, Observer {
            val futureBookings = arrayListOf<Booking>()
            val currentTime = System.currentTimeMillis()
            for (booking in it) {
                // A ticket migrated without a date ("") is not counted instead of throwing.
                val bookingTime = Utils.roomDateFormat.parse(booking.showtimeDate, ParsePosition(0))?.time ?: continue
                // The comparison is strict, so a showtime equal to the current millisecond counts
                // as past.
                if (bookingTime > currentTime) {
                    futureBookings.add(booking)
                }
            }
            // The badge is removed rather than set to zero, so no "0" badge is drawn.
            if (futureBookings.size == 0) {
                binding.bottomNavigation.removeBadge(R.id.action_account)
            } else {
                binding.bottomNavigation.getOrCreateBadge(R.id.action_account).number =
                    futureBookings.size
            }
        })
        // Remove the elevation of the tool bar
        supportActionBar?.elevation = 0F
        // And set a custom background
        supportActionBar?.setBackgroundDrawable(ColorDrawable(DSTheme.colors.bgToolbar))

        // Bottom Navigation
        binding.bottomNavigation.inflateMenu(R.menu.menu_bottom_bar_movies_theater_event_account)

        if ("Events".isNotEmpty()) {
            binding.bottomNavigation.menu.findItem(R.id.action_events).title = "Events"
        }

        binding.bottomNavigation.menu.findItem(R.id.action_account).title =
            accountPageTitle(this)

        binding.bottomNavigation.menu.findItem(R.id.action_theaters).title =
            getString(R.string.action_theaters)

        // The custom tab item is taken out of the bar, but handleDeeplink and onNavigationClick
        // can still open CustomTabFragment.
        binding.bottomNavigation.menu.removeItem(R.id.action_custom_tab)

        // Handle deeplink when app is launched
        // When launched from the recent apps, open the first fragment instead
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == 0) {
            handleDeeplink()
        } else {
            openFirstFragment()
        }

        // Needs binding set, since it attaches the adapter and observers to the bound views.
        displayEmergencies(vm)

        // Must be created before checkUpdate, whose callbacks and onResume read it through the
        // nullable reference.
        appUpdateManager = AppUpdateManagerFactory.create(this)

        checkUpdate()

        // The flag is set at the end of the migration, so if parsing throws before that point the
        // migration runs again on the next launch.
        if (!Prefs(this).hasMigratedTicketsFromBumble) {
            migrateTicketsFromBumbleBeeApp()
        }

        // This step only triggers checkUserAccount; handle is passed along as it is.
        initRecaptcha()

        //Dark mode
        updateDarkModeState(savedInstanceState)
    }

    /**
     * Acts only on a restored bundle whose flag is true. Resetting darkModeUpdate keeps the next
     * save from triggering the account screen again.
     */
    private fun updateDarkModeState(savedInstanceState: Bundle?) {
        //Open Account fragment directly when dark mode state changes
        if (savedInstanceState != null && savedInstanceState.getBoolean(DARK_MODE_UPDATE)) {
            darkModeUpdate = false
            openAccountFragment()
        }
    }

    private fun initRecaptcha() {
        checkUserAccount()
    }

    /**
     * Logs in or refreshes with no explicit credentials. The boolean passed to onFail decides
     * whether the reconnect prompt is shown.
     */
    private fun checkUserAccount() {
        loadingUserAccount.value = true
        InjectorUtils.provideRepository(context = this).logUserOrRefresh(this, hasTriedToConnectToAccount,
            onSuccess = {
                hasTriedToConnectToAccount = true
                loadingUserAccount.value = false
            },
            onFail = {
                hasTriedToConnectToAccount = true
                loadingUserAccount.value = false
                if (it) {
                    openBottomSheetDialogReconnectUser()
                }
            },
            recaptchaHandle = handle,
            loginUserInfoInstance = null
        )
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so the user must pick "later" or "go
     * to login"; the latter selects the account tab and opens the account fragment.
     */
    override fun openBottomSheetDialogReconnectUser() {
        val dialog = BottomSheetDialog(this)

        val dialogBinding = DialogDisconnectUserBinding.inflate(layoutInflater)

        dialogBinding.dialogDisconnectUserLater.setOnClickListener {
            dialog.dismiss()
        }
        dialogBinding.dialogDisconnectUserGoToLogin.setOnClickListener {
            dialog.dismiss()
            binding.bottomNavigation.selectedItemId = R.id.action_account
            openAccountFragment()
        }
        dialog.setContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Builds a booking only for items holding showtimeExtendedData. That object must contain
     * "movie", "theater" and "startTimestamp", and the item must contain "price" and
     * "orderHtmlContent"; a missing one makes the reads throw. The price is read as a whole number
     * and multiplied by 100, so 12 becomes 1200. ccgId is stored as barcode and barcodeLabel as
     * bookingReference.
     */
    private fun extractFrenchBooking(item: JsonObject) {
        val showtimeExtendedData = item.get("showtimeExtendedData")
        if (showtimeExtendedData != null) {
            val movie = showtimeExtendedData.asJsonObject.get("movie").asJsonObject
            val theater = showtimeExtendedData.asJsonObject.get("theater").asJsonObject

            val confirmationNumber = if (item.has("ccgId")) {
                item.get("ccgId").asString
            } else ""

            val bookingReference = if (item.has("barcodeLabel")) {
                item.get("barcodeLabel").asString
            } else ""

            val grandTotal = item.get("price").asInt
            migratedOrders.add(
                Booking(
                    bookingReference = if (item.has("barcodeLabel")) {
                        item.get("barcodeLabel").asString
                    } else "",
                    barcode = confirmationNumber,
                    externalOrderId = "",
                    customerName = "",
                    clientName = "",
                    theaterId = if (item.has("theaterId")) {
                        item.get("theaterId").asInt
                    } else 0,
                    theaterName = if (theater.has("fullname")) {
                        theater.get("fullname").asString
                    } else "",
                    movieTitle = if (movie.has("title")) {
                        movie.get("title").asString
                    } else "",
                    moviePoster = if (movie.has("poster")) {
                        movie.get("poster").asString
                    } else "",
                    movieCertification = "",
                    screenName = "",
                    showtimeDate = Utils.roomDateFormat.format(Date(showtimeExtendedData.asJsonObject.get("startTimestamp").asLong)),
                    currencySymbol = "$",
                    grandTotal = grandTotal * 100,
                    donation = 0,
                    ticketsString = "",
                    cancellationUrl = if (item.has("cancelUrl")) {
                        item.get("cancelUrl").asString
                    } else ""
                )
            )

            receiptLines.add(
                ReceiptLine(
                    bookingReference = bookingReference,
                    ticketName = "Migration",
                    concession = item.get("orderHtmlContent").asString,
                    quantity = 1,
                    donation = grandTotal * 100,
                    price = grandTotal * 100
                )
            )
        }
    }

    /**
     * Builds a booking only for items holding bookedFilm. Optional fields fall back to "" or 0,
     * but "tickets" and "donationValue" must be present or the reads below throw.
     */
    private fun extractUSBooking(item: JsonObject) {
        val bookedFilm = item.get("bookedFilm")
        if (bookedFilm != null) {

            var coverUrl = if (bookedFilm.asJsonObject.has("imageUrl")) {
                bookedFilm.asJsonObject.get("imageUrl").asString
            } else ""
            coverUrl = if (coverUrl.isNotEmpty()) {
                if (!coverUrl.startsWith("http:") && !coverUrl.startsWith("https:")) {
                    "http:$coverUrl"
                } else coverUrl
            } else ""

            // codeUsedInBarcode becomes the booking reference that ties the receipt lines below to
            // this booking.
            val bookingReference = if (item.has("codeUsedInBarcode")) {
                item.get("codeUsedInBarcode").asString
            } else ""

            migratedOrders.add(
                Booking(
                    bookingReference = bookingReference,
                    barcode = if (item.has("externalOrderId")) {
                        item.get("externalOrderId").asString
                    } else "",
                    externalOrderId = "",
                    customerName = if (item.has("customerName")) {
                        item.get("customerName").asString
                    } else "",
                    clientName = if (item.has("clientName")) {
                        item.get("clientName").asString
                    } else "",
                    theaterId = if (item.has("theaterId")) {
                        item.get("theaterId").asInt
                    } else 0,
                    theaterName = if (item.has("cinemaName")) {
                        item.get("cinemaName").asString
                    } else "",
                    movieTitle = if (bookedFilm.asJsonObject.has("title")) {
                        bookedFilm.asJsonObject.get("title").asString
                    } else "",
                    moviePoster = coverUrl,
                    movieCertification = if (bookedFilm.asJsonObject.has("rating")) {
                        bookedFilm.asJsonObject.get("rating").asString
                    } else "",
                    screenName = if (item.has("screenName")) {
                        item.get("screenName").asString
                    } else "",
                    showtimeDate = if (item.has("actualSessionDate")) {
                        item.get("actualSessionDate").asString
                    } else "",
                    currencySymbol = "$",
                    grandTotal = if (item.has("grandTotal")) {
                        (item.get("grandTotal").asDouble * 100).toInt()
                    } else 0,
                    donation = if (item.has("bookingFee")) {
                        (item.get("bookingFee").asDouble * 100).toInt()
                    } else 0,
                    ticketsString = if (item.has("seatsText")) {
                        item.get("seatsText").asString
                    } else ""
                )
            )

            // One receipt line is added per ticket entry, with its display name, quantity and
            // price read as stored.
            val arrayTickets = item.get("tickets").asJsonArray
            for (ticket in arrayTickets) {
                receiptLines.add(
                    ReceiptLine(
                        bookingReference = bookingReference,
                        ticketName = "Tickets",
                        concession = ticket.asJsonObject.get("displayName").asString,
                        quantity = ticket.asJsonObject.get("quantity").asInt,
                        donation = 0,
                        price = ticket.asJsonObject.get("price").asInt
                    )
                )
            }
            // A donation line is added only for a positive donationValue, multiplied by 100, so 2
            // gives a price of 200.
            if (item.get("donationValue").asInt > 0) {
                receiptLines.add(
                    ReceiptLine(
                        bookingReference = bookingReference,
                        ticketName = "Donation",
                        concession = "Donation",
                        quantity = 1,
                        donation = 0,
                        price = item.get("donationValue").asInt * 100
                    )
                )
            }
        }
    }

    /**
     * Reads the legacy "CCG_Prefs" preferences. A login with the stored credentials is attempted
     * only when no user identifier exists and both the credentials and encryption entries are
     * present. Bookings are then read from "order" and from each user in "failed_synch_order", all
     * through extractUSBooking. The flag is set right after insertBookings launches, without
     * waiting for the background writes.
     */
    private fun migrateTicketsFromBumbleBeeApp() {
        Log.d("MainActivity", "migrateTicketsFromBumbleBeeApp()")
        val sharedPreferences = getSharedPreferences("CCG_Prefs", Context.MODE_PRIVATE)

        val prefs = Prefs(this)
        val userManager = UserManager(this)
        if (userManager.identifier.isEmpty()) {
            val credentials = sharedPreferences.all["credentials"]
            if (credentials != null) {
                val decryption = sharedPreferences.all["encryption"]
                if (decryption != null) {
                    // The credentials entry is JSON with an email and an encryptedPassword array
                    // that Gson turns into a byte array; the encryption entry is Base64 decoded
                    // and passed to Encryptor as the iv.
                    val jsonObject = JsonParser().parse(credentials.toString()).asJsonObject
                    val email = jsonObject.get("email").asString

                    val encryptedPassword = jsonObject.get("encryptedPassword")

                    val iv = Base64.decode(decryption.toString(), Base64.DEFAULT)
                    val encryptedPasswordByteArray = Gson().fromJson(encryptedPassword, ByteArray::class.java)

                    val password = Encryptor.decryptUTF8(iv, encryptedPasswordByteArray)
                    val loginUserInfo = LoginUserInfo(email, password)

                    // This call starts before the one from initRecaptcha in onCreate, and both
                    // pass hasTriedToConnectToAccount while it is still false.
                    loadingUserAccount.value = true
                    InjectorUtils.provideRepository(context = this).logUserOrRefresh(this, hasTriedToConnectToAccount,
                        onSuccess = {
                            hasTriedToConnectToAccount = true
                            loadingUserAccount.value = false
                        },
                        onFail = {
                            hasTriedToConnectToAccount = true
                            loadingUserAccount.value = false
                            if (it) {
                                openBottomSheetDialogReconnectUser()
                            }
                        },
                        recaptchaHandle = handle,
                        loginUserInfoInstance = loginUserInfo
                    )

                }
            }
        }
        //Tickets
        val orders = sharedPreferences.all["order"]
        if (orders != null) {
            val jsonObject = JsonParser().parse(orders.toString()).asJsonObject
            // getAsJsonArray gives null when the key is absent, which this check covers.
            val ordersArray = jsonObject.getAsJsonArray("orders")
            if (ordersArray != null) {
                for (item in ordersArray) {
                    val jsonObjectItem = item.asJsonObject
                    extractUSBooking(jsonObjectItem)
                }
            }
        }
        //Tickets that failed to sync after an order
        val failedSyncOrders = sharedPreferences.all["failed_synch_order"]
        if (failedSyncOrders != null) {
            val jsonObject = JsonParser().parse(failedSyncOrders.toString()).asJsonObject
            val failedSyncOrdersArray = jsonObject.getAsJsonArray("users")
            if (failedSyncOrdersArray != null) {
                for (item in failedSyncOrdersArray) {
                    val ordersArray = item.asJsonObject.getAsJsonArray("orders")
                    if (ordersArray != null) {
                        for (order in ordersArray) {
                            val jsonObjectOrder = order.asJsonObject
                            extractUSBooking(jsonObjectOrder)
                        }
                    }
                }
            }
        }

        insertBookings(migratedOrders, receiptLines)
        prefs.hasMigratedTicketsFromBumble = true
    }

    /**
     * Runs on GlobalScope with the IO dispatcher, so the writes are not tied to the activity's
     * lifecycle. Bookings are inserted first. The stored receipt lines for each migrated booking
     * reference are then removed before the new lines are inserted, so a rerun does not leave the
     * earlier lines in place. Empty lists still go through all three steps.
     */
    private fun insertBookings(
        migratedOrders: ArrayList<Booking>,
        receiptLines: ArrayList<ReceiptLine>
    ) {
        GlobalScope.launch(Dispatchers.IO){
            MyDatabase[this@MainActivity].bookingDao().insert(migratedOrders)

            // Drop the receipt lines already stored for each migrated order
            for (order in migratedOrders) {
                MyDatabase[this@MainActivity].receiptLineDao()
                    .removeOldTicketLines(order.bookingReference)
            }

            MyDatabase[this@MainActivity].receiptLineDao().insert(receiptLines)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked only once the config has loaded and asks for the immediate mode.
        mAppConfig?.let {
            if (it.updateMode == AppUpdateType.IMMEDIATE) {
                appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        // If an in-app update is already running, resume the update.
                        appUpdateManager?.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE,
                            this,
                            APP_UPDATE_CODE
                        )
                    }
                }
            }
        }

        // Runs on every resume so a permission changed in system settings is picked up.
        OptimusPrime.instance?.manageLocationPermissionState(this)
    }

    // The location granted from a screen's prompt brings the fix the screens wait for
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted result for the location request code triggers a fresh location request; a
        // denial is ignored here.
        if (requestCode == PermissionsManager.LOCATION_REQUEST_CODE && PermissionsManager.isLocationPermissionGranted(this)) OptimusLocationManager.requestLocation(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the recaptcha handle and unregisters the install listener when the activity
        // goes away.
        handle?.let {
            Recaptcha.getClient(this).close(it)
        }
        listener?.let { appUpdateManager?.unregisterListener(it) }
    }


    var appUpdateManager: AppUpdateManager? = null
    /**
     * Request code shared by both startUpdateFlowForResult calls and the update branch of
     * onActivityResult.
     */
    private val APP_UPDATE_CODE = 258

    // Create listener for app update
    private val listener: InstallStateUpdatedListener? =
        InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate()
            }
        }

    /**
     * The snackbar stays until its action is tapped. completeUpdate installs the downloaded
     * update, and the listener is unregistered at the same time.
     */
    private fun popupSnackbarForCompleteUpdate() {
        Snackbar.make(
            requireViewById<View>(R.id.container),
            getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(getString(R.string.restart_app)) {
                appUpdateManager?.completeUpdate()
                listener?.let { appUpdateManager?.unregisterListener(it) }
            }
            setActionTextColor(DSTheme.colors.colorAccent)
            show()
        }
    }

    /**
     * Fetches the app config on each call and caches it in mAppConfig for onResume. The update
     * flow starts only when isUpdateRequired is true (null counts as false), Play reports an
     * available update, and the configured updateMode is an allowed type. updateMode is passed
     * straight to Play as an AppUpdateType, so it must hold one of those values. onError only logs
     * and leaves mAppConfig as it was.
     */
    private fun checkUpdate() {
        if ("43".isNotBlank() && "YOUR_APP_ID".isNotBlank()) {
            val repository = InjectorUtils.provideRepository(this)
            repository.getAppConfig(object : AppConfigListener {
                override fun onSuccess(appConfig: AppConfig?) {
                    appConfig?.let {
                        mAppConfig = it
                        if (it.isUpdateRequired == true) {
                            //Send analytics for app update
                            OptimusAnalytics.sendCustomEvent(
                                this@MainActivity,
                                "in_app_update",
                                "isUpdateRequired",
                                it.isUpdateRequired.toString()
                            )
                            OptimusAnalytics.sendCustomEvent(
                                this@MainActivity,
                                "in_app_update",
                                "UpdateMode",
                                it.updateMode.toString()
                            )
                            // appUpdateManager is null before onCreate creates it, in which case
                            // nothing is requested.
                            val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
                            appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                    appUpdateInfo.isUpdateTypeAllowed(it.updateMode)
                                ) {
                                    // The install listener is registered only when a flow starts.
                                    // It is unregistered once the user taps restart in the
                                    // snackbar, or when the activity is destroyed.
                                    listener?.let { installListener -> appUpdateManager?.registerListener(installListener) }
                                    appUpdateManager?.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        it.updateMode,
                                        this@MainActivity,
                                        APP_UPDATE_CODE
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onError() {
                    Log.e("MainActivity", "Error loading app profile")
                }
            })
        }
    }

    /**
     * A deeplink that is one of the known tab words maps to a bar item: "shop", "cards" and
     * "login" all map to the account tab and pass the raw deeplink to AccountFragment.
     * "comingsoon" maps to movies, and openMoviesFragment then selects the coming soon page. Any
     * other word gives 0 and falls through to the substring checks below.
     */
    private fun handleDeeplink() {
        val deeplink = BundleManager().from(this).extractDeeplink()
        val openOnIceTab = BundleManager().from(this).extractIceTab()

        if (deeplink.isEmpty()) {
            openFirstFragment()
        } else {
            val bottomBar: Int = when (deeplink) {
                "theater" -> {
                    R.id.action_theaters
                }
                "events" -> {
                    R.id.action_events
                }
                "myaccount" -> {
                    R.id.action_account
                }
                "shop" -> {
                    R.id.action_account
                }
                "cards" -> {
                    R.id.action_account
                }
                "login" -> {
                    R.id.action_account
                }
                "nowplaying" -> {
                    R.id.action_movies
                }
                "comingsoon" -> {
                    R.id.action_movies
                }
                else -> {
                    0
                }
            }

            // Called on the activity's intent before any branch opens a fragment.
            BundleManager().clearBottomBarTab(intent)

            when {
                bottomBar != 0 -> {
                    // Handle deeplink with navigation id
                    // Example: "nowplaying"
                    binding.bottomNavigation.selectedItemId = bottomBar
                    if (bottomBar == R.id.action_movies) {
                        openMoviesFragment(deeplink, openOnIceTab = openOnIceTab)
                    } else if (bottomBar == R.id.action_account) {
                        openAccountFragment(deeplink)
                    } else {
                        onNavigationClick(bottomBar)
                    }
                }

                // The order of these branches matters: "myaccount/cards" reaches here through
                // contains, and "movielist/x" is caught before the generic movie branch.
                deeplink.contains("ticket") || deeplink.contains("myaccount") -> {
                    binding.bottomNavigation.selectedItemId = R.id.action_account
                    openAccountFragment(deeplink)
                }

                deeplink.contains("movielist") -> {
                    binding.bottomNavigation.selectedItemId = R.id.action_movies
                    openMoviesFragment(deeplink, openOnIceTab = openOnIceTab)
                }

                deeplink.contains("movie") && !deeplink.contains("movielist") -> {
                    // The fragment matching the current screen is reopened, or movies when none
                    // matches, and then the bar is set to movies before the detail screen starts.
                    when {
                        FragmentUtils.currentFragment is MoviesFragment -> {
                            binding.bottomNavigation.selectedItemId = R.id.action_movies
                            openMovies()
                        }
                        FragmentUtils.currentFragment is AccountFragment -> {
                            binding.bottomNavigation.selectedItemId = R.id.action_account
                            openAccountFragment()
                        }
                        FragmentUtils.currentFragment is EventsFragment -> {
                            binding.bottomNavigation.selectedItemId = R.id.action_events
                            openEventsFragment()
                        }
                        FragmentUtils.currentFragment is CustomTabFragment -> {
                            binding.bottomNavigation.selectedItemId = R.id.action_custom_tab
                            openCustomTabFragment()
                        }
                        FragmentUtils.currentFragment is TheatersFragment -> {
                            binding.bottomNavigation.selectedItemId = R.id.action_theaters
                            openTheaterFragment()
                        }
                        else -> openMovies()
                    }

                    // Handle deeplink and redirect movie tab
                    binding.bottomNavigation.selectedItemId = R.id.action_movies

                    // Retrieving external movie id / internal code
                    val internalCode = Uri.parse(deeplink).getQueryParameter("internalCode")
                        ?: deeplink.split("/").last()

                    // "movies/comingsoon" contains "movie" but ends in a tab word, so no detail
                    // screen opens for it.
                    if (internalCode.isNotEmpty() && internalCode != "nowplaying" && internalCode != "comingsoon") {
                        // Open the movie detail page with the internal code
                        startActivity(
                            MovieActivity.newIntentWithExternalId(
                                this,
                                internalCode
                            )
                        )
                    }
                }

                else -> {
                    // Default if nothing is handled
                    openFirstFragment()
                }
            }
        }
    }

    /**
     * The movies tab is the default for empty, unknown or history launches.
     */
    private fun openFirstFragment() {
        onNavigationClick(R.id.action_movies)
    }

    /**
     * Reselecting movies or theaters scrolls the displayed fragment to the top before the open
     * call. Ids not listed here are ignored.
     */
    fun onNavigationClick(itemId: Int) {
        when (itemId) {
            R.id.action_movies -> {
                // Scroll up to the top when the MoviesFragment is already displayed
                if (getCurrentFragment() is MoviesFragment) {
                    (getCurrentFragment() as MoviesFragment).scrollUp()
                }
                openMovies()
            }
            R.id.action_theaters -> {
                if (getCurrentFragment() is TheatersFragment) {
                    (getCurrentFragment() as TheatersFragment).scrollToTop()
                }
                openTheaterFragment()
            }
            R.id.action_events -> {
                openEventsFragment()
            }
            R.id.action_custom_tab -> {
                openCustomTabFragment()
            }
            R.id.action_account -> {
                openAccountFragment()
            }
        }
    }

    private fun getCurrentFragment(): Fragment? {
        return FragmentUtils.currentFragment
    }

    /**
     * Each open helper sends a screen name to analytics, sets the toolbar title and opens the
     * fragment under its own tag.
     */
    private fun openTheaterFragment() {
        OptimusAnalytics.sendScreenName(this, "Theaters List")
        setActionBarTitle(getString(R.string.action_theaters))
        openFragment("theaters", TheatersFragment.instance())
    }

    /**
     * An empty deeplink opens the account fragment on its default content.
     */
    private fun openAccountFragment() {
        openAccountFragment("")
    }

    private fun openAccountFragment(deeplink: String) {
        OptimusAnalytics.sendScreenName(this, "Account")

        setActionBarTitle(accountPageTitle(this))
        openFragment("account", AccountFragment.instance(deeplink))
    }

    private fun openEventsFragment() {
        OptimusAnalytics.sendScreenName(this, "Events List")

        val eventsTitle = "Events"
        // The literal is not empty, so the string resource is used only if the literal is changed
        // to "".
        setActionBarTitle(eventsTitle.ifEmpty { getString(R.string.action_events) })
        openFragment("events", EventsFragment.instance())
    }

    private fun openCustomTabFragment() {
        OptimusAnalytics.sendScreenName(this, "Custom Tab")

        setActionBarTitle("")
        openFragment("new", CustomTabFragment.instance())
    }

    /**
     * Only the last path segment is checked: "x/comingsoon" selects coming soon and anything else
     * selects now playing. It must be set before openMovies, which reads it for analytics, and it
     * keeps its value for later openMovies calls.
     */
    private fun openMoviesFragment(deeplink: String, openOnIceTab: Boolean = false) {
        selectedTabInMovies =
            if (deeplink.split("/").last() == "comingsoon") MoviesPagerAdapter.MoviesType.COMING_SOON.ordinal else MoviesPagerAdapter.MoviesType.NOW_PLAYING.ordinal
        openMovies(deeplink, openOnIceTab)
    }

    /**
     * The screen name reflects selectedTabInMovies as last set, not the deeplink passed here.
     */
    private fun openMovies(deeplink: String = "", openOnIceTab: Boolean = false) {
        if (selectedTabInMovies == MoviesPagerAdapter.MoviesType.NOW_PLAYING.ordinal) {
            OptimusAnalytics.sendScreenName(this, "Now Playing")
        } else {
            OptimusAnalytics.sendScreenName(this, "Coming Soon")
        }

        setActionBarTitle(getString(R.string.action_movies))
        openFragment("movies", MoviesFragment.instance(deeplink, openOnIceTab))
    }

    /**
     * Function which loads the fragment on the screen
     */
    fun openFragment(type: String, fragment: Fragment) {
        // Every tab is placed in R.id.container, with type as the tag the helper uses for the
        // fragment.
        FragmentUtils.run {
            addOrResurfaceFragment(
                supportFragmentManager,
                R.id.container,
                fragment,
                type
            )
        }
    }

    private fun setActionBarTitle(txt: String) {
        // toHexString gives the ARGB value and substring(2) drops its first two digits: 0xFF336699
        // gives "ff336699" and then "336699". This needs eight digits, so the alpha byte must be
        // at least 0x10.
        val hexColor = Integer.toHexString(DSTheme.colors.textToolbar).substring(2)
        // Drop the alpha channel, the font color only takes #RRGGBB
        val strHexColor = "#$hexColor"

        // The title is placed inside the font tag as HTML text.
        supportActionBar?.title =
            Html.fromHtml("<font color=\"$strHexColor\">$txt</font>")
    }

    private fun displayEmergencies(vm: MainActivityVM) {
        // Bind
        binding.emergencies.adapter = vm.getEmergenciesAdapter()
        // Replacing the layout params clears the XML constraints; the ConstraintSet below restores
        // them from the layout.
        binding.emergencies.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // The indicator is reattached on each list change so its dots follow the new page count.
        emergencies.observe(this, Observer {
            binding.pagerIndicator.setViewPager(binding.emergencies)
        })

        // Handle events
        val set = ConstraintSet()
        // Cloning the layout's own constraints and then pinning the pager's bottom to the parent's
        // bottom reapplies them with that one change.
        set.clone(this, R.layout.activity_main)
        set.connect(binding.emergencies.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        set.applyTo(binding.root as ConstraintLayout)

        vm.clickOnDisplayPrevious.observe(this, Observer {
            val currentItem = binding.emergencies.currentItem
            // At the first page the previous click does nothing.
            if (currentItem > 0) {
                binding.emergencies.setCurrentItem(currentItem - 1, true)
            }
        })

        vm.clickOnDisplayNext.observe(this, Observer {
            // With no adapter the count is 0, so no move happens; with 3 pages and the current
            // page at 2, next does nothing either.
            val nbTotalItems = binding.emergencies.adapter?.count ?: 0
            val currentItem = binding.emergencies.currentItem
            if (currentItem < nbTotalItems - 1) {
                binding.emergencies.setCurrentItem(currentItem + 1, true)
            }
        })

        // Closing hides the pager, indicator and all three buttons but leaves the list and adapter
        // as they are.
        vm.clickOnClose.observe(this, Observer {
            binding.pagerIndicator.visibility = View.GONE
            binding.emergencies.visibility = View.GONE
            binding.close.visibility = View.GONE
            binding.next.visibility = View.GONE
            binding.previous.visibility = View.GONE
        })

        val arrows = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The pages are the visible emergencies only, so the arrows follow the adapter's
                // count. With zero or one page both arrows are hidden.
                binding.emergencies.adapter?.count?.let { count ->
                    if (count > 1) {
                        // With 3 pages, page 0 shows only next, page 2 shows only previous and
                        // page 1 shows both. INVISIBLE keeps the arrows' space in the layout.
                        if (position == 0) {
                            // Hide previous arrow
                            binding.previous.visibility = View.INVISIBLE
                            binding.next.visibility = View.VISIBLE
                        } else if (position == count - 1) {
                            // Hide next arrow
                            binding.previous.visibility = View.VISIBLE
                            binding.next.visibility = View.INVISIBLE
                        } else {
                            binding.previous.visibility = View.VISIBLE
                            binding.next.visibility = View.VISIBLE
                        }
                    } else {
                        // Hide arrows
                        binding.previous.visibility = View.INVISIBLE
                        binding.next.visibility = View.INVISIBLE
                    }
                }
            }
        }
        binding.emergencies.addOnPageChangeListener(arrows)
        // No page change is reported for the page shown first, nor when the list changes under it.
        // The adapter observed the list before this observer, so its count is already the new one.
        emergencies.observe(this, Observer { arrows.onPageSelected(binding.emergencies.currentItem) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picked value is compared with the localized current location string and with the
        // literal "pickedLocation"; any other value, or missing data, leaves the stored location
        // type unchanged.
        if (requestCode == PickLocationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val pickedValue = data?.getStringExtra("pickedLocation")
            // Store whether the user chose the current location or a picked one
            if (pickedValue == getString(R.string.current_location)) {
                (application as OptimusPrime).setTypeLocation(OptimusPrime.CURRENT_LOCATION)
            } else if (pickedValue == "pickedLocation") {
                (application as OptimusPrime).setTypeLocation(OptimusPrime.PICKED_LOCATION)
            }
        } else if (requestCode == APP_UPDATE_CODE) {
            // RESULT_OK shows a downloading toast. A failed update refetches the config and
            // retries through checkUpdate, and a cancel does nothing.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    Toast.makeText(this, getString(R.string.downloading), Toast.LENGTH_LONG).show()
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    //  If the update fails, request to start the update again.
                    lifecycleScope.launch {
                        checkUpdate()
                    }
                }
            }
        } else {
            // The superclass sees only request codes this method does not handle itself.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Inside the custom tab, back first walks its own history and leaves the activity only
        // when there is none left.
        if (getCurrentFragment() is CustomTabFragment) {
            val customTabFragment = getCurrentFragment() as CustomTabFragment
            if (customTabFragment.canGoBack()) {
                customTabFragment.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved on every save, so a recreation with the flag true reopens the account screen
        // through updateDarkModeState.
        outState.putBoolean(DARK_MODE_UPDATE, darkModeUpdate)
    }

}
