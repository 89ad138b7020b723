/*
 * Holds process-wide state for the app: the user's location choice, the current theme, the
 * favourite theater ids and the activity currently in front. onCreate sets things up in order: the
 * process lifecycle observer, themes, the favourites LiveData, the push provider chosen by build
 * flag, notification channels, prefs, activity callbacks and the consent SDK. It then publishes
 * the static instance, starts observing favourites and launches a repository cleanup. Location
 * state moves through setTypeLocation, setPickedLocation and setDeviceLocation into
 * selectedLocationType and pickedLocation, which observers can watch as LiveData.
 */
package com.gardenor.optimusprime

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner

import com.batch.android.BatchActivityLifecycleHelper
import com.gardenor.optimusprime.ds.DSColors
import com.gardenor.optimusprime.ds.DSThemes
import com.gardenor.optimusprime.model.LocationHistory
import com.gardenor.optimusprime.model.PushNotificationProvider
import com.gardenor.optimusprime.ui.common.BaseActivity
import com.gardenor.optimusprime.ui.widget.MovieOnDisplayWidget
import com.gardenor.optimusprime.utils.InjectorUtils
import com.gardenor.optimusprime.utils.LocationOrError
import com.gardenor.optimusprime.utils.PermissionsManager
import com.gardenor.optimusprime.utils.Prefs
import com.gardenor.optimusprime.utils.cmp.DidomiManager
import com.gardenor.optimusprime.utils.dday.DdayManager
import com.gardenor.optimusprime.utils.notifications.ActitoManager
import com.gardenor.optimusprime.utils.notifications.BatchManager

import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import io.didomi.sdk.events.EventListener

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OptimusPrime : Application(), LifecycleObserver {
    companion object {
        val NONE = "none"
        val PICKED_LOCATION = "picked_location"
        val CURRENT_LOCATION = "current_location"
        val TICKETING_MODE_NATIVE = "native"
        val TICKETING_MODE_WEBVIEW = "webview"
        val TICKETING_MODE_BROWSER = "browser"
        /**
         * Set near the end of onCreate and cleared in onTerminate, so readers must null-check it,
         * as OptimusLifecycleObserver does.
         */
        var instance: OptimusPrime? = null
    }

    /**
     * Assigned in onCreate only after the theme and push steps, so code run by those steps must
     * not read it; reading any lateinit field before assignment throws.
     */
    lateinit var prefs: Prefs
    /**
     * Assigned only by setDeviceLocation; reading it before the first call throws.
     */
    lateinit var currentLocation: LocationOrError
    lateinit var currentTheme: DSColors
    var hasOpenApplicationSettings = false
    lateinit var listOfFavouriteIds: LiveData<List<Int>>
    lateinit var themes: DSThemes
    /**
     * The location the app works with, either one the user picked or one built from the device
     * fix; it starts as null.
     */
    var pickedLocation = MutableLiveData<LocationHistory?>(null)
    /**
     * Takes NONE, PICKED_LOCATION or CURRENT_LOCATION in this class, and setTypeLocation mirrors
     * it into prefs.pickedLocation.
     */
    var selectedLocationType = MutableLiveData<String>()

    /**
     * Built during construction, before onCreate runs; getDidomiEventListener hands out this same
     * object.
     */
    private val didomiEventListener: EventListener = DidomiManager.buildDidomiListener(this)
    /**
     * Kept up to date by lifecycleCallbacks and null when no started activity is tracked.
     */
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        // App
        ProcessLifecycleOwner.get().lifecycle.addObserver(OptimusLifecycleObserver())

        // Theme
        themes = DSThemes.Factory.create(this)
        // determineCurrent reads themes, so this call must come after the factory assignment
        // above.
        updateCurrentTheme()
        listOfFavouriteIds =
            InjectorUtils.provideRepository(this).liveFavouriteTheaters

        // Push notification
        when (BuildConfig.FEATURE_PUSH_NOTIFICATIONS) {
            // A batch flag initializes that SDK and registers its activity helper, and an actito
            // flag launches that provider; a value matching neither branch sets up no push
            // provider.
            PushNotificationProvider.batch -> {
                BatchManager.initBatch(this)
                registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
            }
            PushNotificationProvider.actito -> {
                ActitoManager.launchActito()
            }
        }

        // Notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so older devices skip channel creation
            // entirely.
            createNotificationChannels()
        }

        //Preferences
        prefs = Prefs(this)
        // Restores the saved location type before any setter compares against NONE.
        selectedLocationType.value = prefs.pickedLocation

        registerActivityLifecycleCallbacks(lifecycleCallbacks())

        // Didomi
        try {
            // The listener is attached before initialize is called. Any exception from either call
            // is logged, and startup continues without the SDK set up.
            Didomi.getInstance().addEventListener(didomiEventListener)
            Didomi.getInstance().initialize(
                this,
                DidomiInitializeParameters(
                    apiKey = this.getString(R.string.didomi_api_key),
                    noticeId = "YOUR_DIDOMI_NOTICE_ID"
                )
            )
        } catch (exception: Exception) {
            Log.e("NovaPictures", "Error while initializing the Didomi SDK", exception)
        }
        instance = this

        // observeForever keeps this observer for the whole process. Each emitted id list is passed
        // to BatchManager even when the push flag is actito, and then every placed widget is asked
        // to refresh.
        listOfFavouriteIds.observeForever {
            BatchManager.setFavoriteTheaterBatchUser(this, it)
            UpdateWidgetFavouriteId();
        }
        //clean repository
        cleanShowdatesRepository(Calendar.getInstance())
    }

    class OptimusLifecycleObserver : DefaultLifecycleObserver {
        // ProcessLifecycleOwner deals with activities, not the application itself.
        // Therefore, the onStart() callback corresponds to onStart() of the first activity to be launched.
        override fun onStart(owner: LifecycleOwner) {
            // Does nothing while instance is null.
            OptimusPrime.instance?.let { DdayManager.checkUpdate(it) }
        }

        override fun onPause(owner: LifecycleOwner) {
        }
    }

    /**
     * Compares the stored permission with the current one and saves the current one. For example,
     * stored true and now false saves false, calls restartApp on a BaseActivity and refreshes
     * widgets; stored false and now true only refreshes widgets.
     */
    fun manageLocationPermissionState(activity: Activity) {

        val lastSavedLocationPermission = Prefs(activity).lastGeolocationPermission
        val currentLocationPermission = PermissionsManager.isLocationPermissionGranted(activity)
        // Saved before the comparison acts, so the next call compares against this state and
        // repeated calls with an unchanged permission do nothing more.
        Prefs(activity).lastGeolocationPermission = currentLocationPermission

        // lets verify if the user switch the permission (off <--> on)

        if (lastSavedLocationPermission != currentLocationPermission) {
            // here we will notify the activity about the change (on -> off) and (off -> on)
            if (currentLocationPermission == false) {
                if (activity is BaseActivity) {
                    activity.restartApp()
                }
            }
            UpdateWidgetFavouriteId()
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to MovieOnDisplayWidget with every placed widget id so each
     * one redraws. With no widgets placed, ids is empty and the log shows first: null; any
     * exception is logged and swallowed.
     */
    private fun UpdateWidgetFavouriteId() {
        try{
            val intent = Intent(this, MovieOnDisplayWidget::class.java);
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            val ids = AppWidgetManager.getInstance(this)
                .getAppWidgetIds(ComponentName(this, MovieOnDisplayWidget::class.java));
            Log.d("WIDGET_UPDATE_FAV","first: ${ids.firstOrNull()} list size:${ids.size}");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }
        catch (e: Exception){
            Log.e("WIDGET_UPDATE_FAV_ERR",e.stackTraceToString())
            e.printStackTrace()
        }

    }

    private fun cleanShowdatesRepository(datenow: Calendar){
        // GlobalScope is tied to no lifecycle, so onCreate returns while the cleanup runs on the
        // IO dispatcher.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                cleanShowdates(this@OptimusPrime)
            }
        }
    }

    fun getDidomiEventListener(): EventListener {
        return didomiEventListener
    }

    /**
     * Creates two channels: information at default importance with blue light, and reminders at
     * high importance with green light, both with vibration. Re-creating an existing channel id on
     * each start does not reset the importance the user chose.
     */
    private fun createNotificationChannels() {
        // Informations channel
        val channelName1 = getString(R.string.channel_name_infos)
        val channelDescription1 = getString(R.string.channel_description_infos)
        val channelId1 = "channel_infos_id"
        val channelImportance1 = NotificationManager.IMPORTANCE_DEFAULT
        val channel1 = buildNotificationChannel(
            channelId1,
            channelName1,
            channelDescription1,
            channelImportance1,
            Color.BLUE
        )
        // Reminders channel
        val channelName2 = getString(R.string.channel_name_reminder)
        val channelDescription2 = getString(R.string.channel_description_reminder)
        val channelId2 = "channel_reminder_id"
        val channelImportance2 = NotificationManager.IMPORTANCE_HIGH
        val channel2 = buildNotificationChannel(
            channelId2,
            channelName2,
            channelDescription2,
            channelImportance2,
            Color.GREEN
        )

        val listOfChannelsToCreate = arrayListOf(channel1, channel2)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOfChannelsToCreate)
    }

    /**
     * Called only from createNotificationChannels, which runs on API 26 and above.
     */
    private fun buildNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescrption: String,
        channelImportance: Int,
        color: Int
    ): NotificationChannel {
        val newChannel = NotificationChannel(channelId, channelName, channelImportance)
        newChannel.description = channelDescrption
        newChannel.enableLights(true)
        newChannel.lightColor = color
        newChannel.enableVibration(true)
        return newChannel
    }

    fun setTypeLocation(type: String) {
        selectedLocationType.value = type
        prefs.pickedLocation = type
    }


    /**
     * A NONE type is first switched to PICKED_LOCATION. While CURRENT_LOCATION is selected the
     * picked location is ignored, so for example picking a city with CURRENT_LOCATION active
     * leaves pickedLocation unchanged.
     */
    fun setPickedLocation(locationHistory: LocationHistory) {
        if (selectedLocationType.value == NONE) {
            setTypeLocation(PICKED_LOCATION)
        }
        if (selectedLocationType.value == PICKED_LOCATION) {
            pickedLocation.value = locationHistory
        }
    }

    /**
     * currentLocation is stored even when the result carries no location. pickedLocation changes
     * only when a location is present and the type is, or becomes from NONE, CURRENT_LOCATION.
     */
    fun setDeviceLocation(location: LocationOrError) {
        this.currentLocation = location
        location.location?.let { deviceLocation ->
            if (selectedLocationType.value == NONE) {
                setTypeLocation(CURRENT_LOCATION)
            }
            if (selectedLocationType.value == CURRENT_LOCATION) {
                this.pickedLocation.value = LocationHistory(
                    "x",
                    deviceLocation.latitude,
                    deviceLocation.longitude,
                    0L,
                    getString(R.string.current_location)
                )
            }
        }
    }

    /**
     * Opens this app's system details page, where the user can change permissions; the intent is
     * started from the given activity.
     */
    fun openApplicationSettings(activity: Activity) {
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", this.packageName, null)
        ).also {
            activity.startActivity(it)
        }
    }

    fun updateCurrentTheme() {
        // currentTheme is a snapshot, so callers must call this again after anything that changes
        // which theme applies.
        currentTheme = themes.determineCurrent(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated processes, not on real devices, so this
        // cleanup does not run there.
        InjectorUtils.provideRepository(applicationContext).killJob()
        instance = null
    }

    /**
     * Tracks the most recently started activity in currentActivity.
     */
    private inner class lifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) = Unit

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the destroyed activity is still current, so destroying an older
            // activity after a newer one started keeps the newer reference.
            if (currentActivity == activity) {
                currentActivity = null
            }
        }
    }
}
