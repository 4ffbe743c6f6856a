/*
 * Turns device connection, charging, sync, wrist and biometric summary streams, plus pushed
 * internet, location, app update and notification state, into UI models: a watchdog item list with
 * a group summary and care status, and cards for heart rate, temperature, wearing time and the
 * aura value. In init, each source is added to a MediatorLiveData. Its callback passes only the
 * changed value to a post or update function, whose other parameters default to the current values
 * of the remaining sources. Derived device status is itself a mediator and feeds every other
 * model, so most cards recompute after each device status change. A 30-second scheduled task
 * refreshes stored timestamps and notification permission, which also rebuilds the watchdog list;
 * onCleared stops it. The screen pushes state through the setters and starts update checks and
 * aura loads.
 */
package app.realtime

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.aura.model.AuraEdriRecord
import app.aura.edri.repository.AuraEdriRepository
import app.aura.AuraCardItem
import app.aura.CareStatusModel
import app.aura.HeartRateModel
import app.aura.TemperatureModel
import app.aura.TimeCounterItem
import app.aura.WatchdogItem
import app.device.support.StringResolver
import app.device.support.celsiusToFahrenheit
import app.device.support.isNonUsLocale
import app.livedata.filter
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.AppUpdateWatchdog
import com.obrorix.healthmonitor.logic.NotificationAgent
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.featureflag.FeatureFlagManager
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.model.CareStatus
import com.obrorix.healthmonitor.model.WatchdogAppUpdateStatus
import com.obrorix.healthmonitor.model.WatchdogDeviceStatus
import com.obrorix.healthmonitor.model.WatchdogInternetStatus
import com.obrorix.healthmonitor.model.WatchdogLevel
import com.obrorix.healthmonitor.model.WatchdogLocationStatus
import com.obrorix.healthmonitor.model.WatchdogType
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.ui.realtime.RealtimeActions
import com.obrorix.healthmonitor.utils.BluetoothAdapterMonitor
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveDataScope
import app.velmemex.core.BiometricSample
import app.velmemex.core.SignalUpdate
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.obrorix.healthmonitor.worker.AuraEdriWorker
import kotlinx.coroutines.CoroutineScope

/**
 * Combines device, velmemex, connectivity and app state into the watchdog list, group and care
 * status, and card models. Most inputs are LiveData sources wired in init.
 */
class RealtimeViewModel(
    private val deviceManager: DeviceManager,
    private val raldenixRepository: RaldenixRepository,
    private val resourceProvider: StringResolver,
    private val appStorage: AppStorage,
    private val timestampAgent: TimestampAgent,
    private val notificationAgent: NotificationAgent,
    private val raldenixProcessor: RaldenixProcessor,
    private val bluetoothAdapterMonitor: BluetoothAdapterMonitor,
    private val dispatcherProvider: DispatcherProvider,
    private val auraEdriRepository: AuraEdriRepository,
    private val featureFlagManager: FeatureFlagManager,
    private val appUpdateWatchdog: AppUpdateWatchdog,
) : ViewModel() {

    /**
     * Set by the screen. The action lambdas in app watchdog items read it when they are invoked,
     * so while it is null those actions do nothing.
     */
    var actions: RealtimeActions? = null

    /**
     * Posted every 30 seconds by refreshTimestamps. LiveData dispatches each post, even an
     * unchanged value, so each post rebuilds the watchdog list.
     */
    private val _notification = MutableLiveData<Boolean>()
    /**
     * Pushed only through setInternetStatus. Read by the aura card and by the internet watchdog
     * item.
     */
    private val _internet = MutableLiveData<WatchdogInternetStatus>()
    /**
     * Last upload timestamp from storage, posted by refreshTimestamps only when it differs from
     * the current value.
     */
    private val _updateInternet = MutableLiveData<Long>()
    /**
     * Last stored DSP data timestamp, posted only when it changes. It reaches updateWatchdogItems
     * as lastDsp.
     */
    private val _syncData = MutableLiveData<Long>()
    /**
     * Filled by checkForNewVersion. Its status selects the update entries of the app watchdog
     * item.
     */
    private val _appUpdate = MutableLiveData<WatchdogAppUpdateStatus>()
    /**
     * Pushed through setLocationStatus. INACTIVE turns the app item into an error unless Bluetooth
     * is already reported off.
     */
    private val _location = MutableLiveData<WatchdogLocationStatus>()
    /**
     * Only STATE_ON maps to true. distinctUntilChanged drops repeats, so going from off to
     * turning-on (false then false) produces no second emission.
     */
    private val _isBluetooth = bluetoothAdapterMonitor.bluetoothStatus
        .map { it == BluetoothAdapter.STATE_ON }
        .distinctUntilChanged()
    /**
     * Null updates are skipped and the value is truncated to Int before comparison with zero, so
     * 1.0 gives true and 0.9 gives false. Repeated results are dropped.
     */
    private val _bioProcessorOnWrist = raldenixProcessor.latestOnWrist.filterNotNull().map { it.value.toInt() != 0 }
        .distinctUntilChanged()
    /**
     * LiveData form read by postDeviceStatus for its on-wrist decision.
     */
    private val _isOnWrist = _bioProcessorOnWrist.asLiveData()
    /**
     * Only transitions to on-wrist count toward sensor readiness; off-wrist values never reach the
     * merge.
     */
    private val _isOnWristFlow = _bioProcessorOnWrist.filter { it == true }
    /**
     * Turns the charging LiveData into a flow that emits true for every state other than null or
     * NONE.
     */
    private val _isChargingFlow = deviceManager.chargingState.asFlow().filter {
        it != null && it != DeviceChargingState.NONE
    }
        .map { true }
    /**
     * Emits true each time the connection status becomes STREAMING; every other status is dropped.
     */
    private val _isConnectedFlow = deviceManager.connectionStatus.asFlow().filter {
        it == DeviceConnectionStatus.STREAMING
    }
        .map { true }

    /**
     * Every summary sample, including a null one, emits false, which resets readiness.
     */
    private val _bioProcessorSummary = raldenixProcessor.latestSummaryData.map { false }

    /**
     * Readiness turns true when the device goes on wrist, reports a charging state or starts
     * streaming, and turns false when a summary sample arrives. Values arrive in emission order
     * and only changes pass: STREAMING gives true, a sample gives false, a second sample is
     * dropped. Until the first emission the value is null, which postDeviceStatus treats as true.
     */
    private val _isSensorsReady = merge(
        _isOnWristFlow,
        _isChargingFlow,
        _isConnectedFlow,
        _bioProcessorSummary
    )
        .distinctUntilChanged()
        .asLiveData()


    /**
     * Written only by postDeviceStatus. App, battery, velmemex, wearing time and group status all
     * derive from it.
     */
    private val _deviceStatus = MediatorLiveData<WatchdogDeviceStatus>()
    /**
     * Rebuilt only by updateWatchdogItems, which runs only from _groupStatus sources. A
     * MediatorLiveData forwards source changes only while it has active observers, so this list
     * updates only while groupStatusLive is observed.
     */
    private val _watchdogItems = MutableLiveData<List<WatchdogItem>>()
    val watchdogItemsLive: MutableLiveData<List<WatchdogItem>>
        get() = _watchdogItems
    /**
     * Summary card. Its sources all call updateWatchdogItems, which posts the item list, the care
     * status and a new CareStatusModel.
     */
    private val _groupStatus = MediatorLiveData<CareStatusModel>()
    val groupStatusLive: MediatorLiveData<CareStatusModel>
        get() = _groupStatus
    /**
     * Aura card, rebuilt by postAppStatus from the aura record, device status and internet status.
     */
    private val _appStatus = MediatorLiveData<AuraCardItem>()
    /**
     * The predicate ignores each value and checks only the edri_user_display flag when a value
     * arrives.
     */
    val appStatusLive = _appStatus.distinctUntilChanged().filter { isEdriUserFeatureOn() }
    /**
     * Wearing-time card, fed by the daily usage read in batteryLevelSwitch and by device, charging
     * and sync state.
     */
    private val _wearingTime = MediatorLiveData<TimeCounterItem>()
    val wearingTimeLive = _wearingTime.distinctUntilChanged()
    /**
     * Heart-rate card holding the latest heart rate, the six-hour median and a status taken from
     * device, charging and sync state.
     */
    private val _velmemexModel = MediatorLiveData<HeartRateModel>()
    val velmemexModelLive = _velmemexModel.distinctUntilChanged().filter { isVelmemexHrFeatureOn() }
    /**
     * Card model holding the latest temperature and the six-hour median temperature, with the same
     * status rule as the heart-rate card.
     */
    private val _batteryState = MediatorLiveData<TemperatureModel>()
    val batteryLive = _batteryState.distinctUntilChanged().filter { isVelmemexTemperatureFeatureOn() }
    /**
     * Starts as GOOD. updateWatchdogItems replaces it with the worst level found among the
     * watchdog items.
     */
    private val _careStatus = MutableLiveData(CareStatus.GOOD)
    val careStatusLive = _careStatus.distinctUntilChanged()
    /**
     * Latest summary temperature, or null when the summary is null. postBatteryState converts it
     * for US locales.
     */
    private val batteryLevelLive =
        raldenixProcessor.latestSummaryData.map { it?.temperature }.asLiveData()
    /**
     * Six-hour median temperature, queried once for each non-null summary sample.
     */
    private val batteryPercentLive =
        TemperatureMedianFlow(raldenixProcessor.latestSummaryData.filterNotNull(), this)
            .asLiveData()
    /**
     * Most recent aura record posted by loadAuraEdriValue. It stays null until a load completes.
     */
    private val _auraEdriLiveData = MutableLiveData<AuraEdriRecord?>()
    /**
     * Latest heart rate truncated to Int. It is null while the summary or its heart rate is null.
     */
    private val syncProgressLive =
        raldenixProcessor.latestSummaryData.map { it?.heartRate?.toInt() }.asLiveData()
    /**
     * Six-hour median heart rate, queried once for each non-null summary sample.
     */
    private val syncStatusLive =
        HeartRateMedianFlow(raldenixProcessor.latestSummaryData.filterNotNull(), this).asLiveData()
    /**
     * Every update of _batteryState rereads today's usage time on the IO dispatcher, and switchMap
     * replaces the previous read's LiveData with the new one. The result feeds wearing time.
     */
    private val batteryLevelSwitch =
        _batteryState.switchMap { liveData(ioContext()) { LastUsageEmitter(this@RealtimeViewModel)(this) } }


    /**
     * A single background thread for the periodic refresh. refreshTimestamps therefore runs off
     * the main thread and can only use postValue.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Kept so that onCleared can cancel the periodic refresh.
     */
    private var upgradeFuture: ScheduledFuture<*>? = null

    init {

        // Resolved once, for the initial group card only. Later group cards get their subtitle in
        // updateWatchdogItems.
        val title = resourceProvider.getString(R.string.watchdog_group_subtitle_ok)
        // These initial values give observers a card before any source emits. _deviceStatus has no
        // initial value, so post functions see a null status until postDeviceStatus runs.
        _wearingTime.value =
            TimeCounterItem(
                R.drawable.ic_clock,
                R.string.wearing_time_label,
                R.string.wearing_time_sub,
                0
            )
        _groupStatus.value =
            CareStatusModel(
                imageResource = R.drawable.logo_care,
                title = R.string.watchdog_group_title_ok,
                subtitle = title,
                statusResource = R.drawable.ic_none
            )
        _appStatus.value = AuraCardItem(
            null,
            false
        )
        // The biometric cards start DISABLED with zero values, so nothing is shown until device
        // status arrives.
        _velmemexModel.value = HeartRateModel(0, 0, VelmemexModelStatus.DISABLED)
        _batteryState.value = TemperatureModel(0f, 0f, VelmemexModelStatus.DISABLED)

        // Each callback passes only the changed input. The defaults of the called function read
        // every other input's current value, so all callbacks of one mediator share a single
        // computation.
        _appStatus.addSource(_auraEdriLiveData) { postAppStatus(aura = it) }

        _appStatus.addSource(_deviceStatus) { postAppStatus(status = it) }
        _appStatus.addSource(_internet) {
            postAppStatus(internet = it)
        }
        // Other mediators observe _deviceStatus, so its own sources are connected only while at
        // least one of them is active.
        _deviceStatus.addSource(_isSensorsReady) {
            postDeviceStatus(ready = it)
        }
        _deviceStatus.addSource(deviceManager.connectionStatus) {
            postDeviceStatus(connection = it)
        }
        _deviceStatus.addSource(_isOnWrist) {
            postDeviceStatus(onWrist = it)
        }
        _deviceStatus.addSource(_isBluetooth) {
            postDeviceStatus(btOn = it)
        }
        // Sync progress is an Int percent or null. postDeviceStatus treats any value below 100 as
        // syncing.
        _deviceStatus.addSource(deviceManager.syncStatus.syncPercentage) {
            postDeviceStatus(syncPercent = it)
        }
        _deviceStatus.addSource(deviceManager.chargingState) {
            postDeviceStatus(charging = it)
        }
        // Any change among these five sources reposts the whole temperature model.
        _batteryState.addSource(batteryLevelLive) {
            postBatteryState(level = it)
        }
        _batteryState.addSource(batteryPercentLive) {
            postBatteryState(percent = it)
        }
        _batteryState.addSource(_deviceStatus) {
            postBatteryState(status = it)
        }
        _batteryState.addSource(deviceManager.chargingState) {
            postBatteryState(state = it)
        }
        _batteryState.addSource(deviceManager.syncStatus.syncPercentage) {
            postBatteryState(syncPercent = it)
        }
        // Any change among these five sources reposts the whole heart-rate model.
        _velmemexModel.addSource(syncProgressLive) {
            postVelmemexModel(progress = it)
        }
        _velmemexModel.addSource(syncStatusLive) {
            postVelmemexModel(syncStatus = it)
        }
        _velmemexModel.addSource(_deviceStatus) {
            postVelmemexModel(status = it)
        }
        _velmemexModel.addSource(deviceManager.chargingState) {
            postVelmemexModel(state = it)
        }
        _velmemexModel.addSource(deviceManager.syncStatus.syncPercentage) {
            postVelmemexModel(syncPercent = it)
        }
        // batteryLevelSwitch reruns the usage query whenever the temperature model changes, and
        // its result lands here.
        _wearingTime.addSource(batteryLevelSwitch) {
            postWearingTime(wearing = it)
        }
        _wearingTime.addSource(_deviceStatus) {
            postWearingTime(status = it)
        }
        _wearingTime.addSource(deviceManager.chargingState) {
            postWearingTime(state = it)
        }
        _wearingTime.addSource(deviceManager.syncStatus.syncPercentage) {
            postWearingTime(syncPercent = it)
        }
        // Any of these nine sources rebuilds the full item list and summary. The battery level is
        // multiplied by 100 before thresholds and text, so 0.42 becomes 42.
        _groupStatus.addSource(deviceManager.batteryLevel) {
            updateWatchdogItems(battery = it)
        }
        _groupStatus.addSource(deviceManager.syncStatus.syncPercentage) {
            updateWatchdogItems(syncPercent = it)
        }
        _groupStatus.addSource(deviceManager.chargingState) {
            updateWatchdogItems(
                charging = it
            )
        }
        _groupStatus.addSource(_deviceStatus) {
            updateWatchdogItems(device = it)
        }
        // These timestamps are posted by refreshTimestamps. updateWatchdogItems receives the
        // posted value as an argument, but its other defaults reread storage.
        _groupStatus.addSource(_syncData) {
            updateWatchdogItems(lastDsp = it)
        }
        _groupStatus.addSource(_updateInternet) {
            updateWatchdogItems(lastUpload = it)
        }
        _groupStatus.addSource(_internet) {
            updateWatchdogItems(internet = it)
        }
        _groupStatus.addSource(_appUpdate) {
            updateWatchdogItems(appUpdate = it)
        }
        // Because refreshTimestamps posts this value every 30 seconds, this source also refreshes
        // the relative upload time in the internet item at that rate.
        _groupStatus.addSource(_notification) {
            updateWatchdogItems(notifications = it)
        }

        // Refresh stored timestamps and the notification state every 30 seconds
        upgradeFuture = executor.scheduleAtFixedRate({
            // The initial delay of 0 runs the first refresh at once on the executor thread. With
            // scheduleAtFixedRate, an exception thrown by one run stops every later run.
            refreshTimestamps()
        }, 0, 30, TimeUnit.SECONDS)
    }

    override fun onCleared() {
        // cancel(false) lets a refresh that is already running finish. shutdownNow then stops the
        // thread before the ViewModel base class clears its scope.
        upgradeFuture?.cancel(false)
        executor.shutdownNow()
        super.onCleared()
    }

    fun checkForNewVersion() {
        // Runs in viewModelScope, so it is cancelled with the ViewModel. The status reaches the
        // app watchdog item through _appUpdate.
        viewModelScope.launch {
            val status = appUpdateWatchdog.checkForNewVersion()
            _appUpdate.postValue(status)
        }
    }

    /**
     * The aura card is marked active only when both device and internet are CONNECTED. Device
     * CALIBRATING with internet CONNECTED gives an inactive card, and so does a null default.
     */
    private fun postAppStatus(
        aura: AuraEdriRecord? = _auraEdriLiveData.value,
        status: WatchdogDeviceStatus? = _deviceStatus.value,
        internet: WatchdogInternetStatus? = _internet.value
    ) {
        val isActive =
            status == WatchdogDeviceStatus.CONNECTED && internet == WatchdogInternetStatus.CONNECTED
        _appStatus.postValue(AuraCardItem(aura, isActive))
    }

    /**
     * Reduces the six inputs to one WatchdogDeviceStatus. Missing values default to streaming off,
     * Bluetooth off, off wrist and not charging, but readiness defaults to true.
     */
    private fun postDeviceStatus(
        ready: Boolean = _isSensorsReady.value ?: true,
        connection: DeviceConnectionStatus = deviceManager.connectionStatus.value
            ?: DeviceConnectionStatus.DISCONNECTED,
        btOn: Boolean = _isBluetooth.value ?: false,
        onWrist: Boolean = _isOnWrist.value ?: false,
        syncPercent: Int? = deviceManager.syncStatus.syncPercentage.value,
        charging: DeviceChargingState = deviceManager.chargingState.value ?: DeviceChargingState.NONE
    ) {
        val isOnCharge =
            charging == DeviceChargingState.CHARGING_FULL || (charging == DeviceChargingState.CHARGING)
        // A null percent means no sync information and counts as not syncing, as does 100 or more.
        val isSyncing = syncPercent != null && syncPercent < 100
        // While streaming, the checks run in this order: syncing or charging gives CONNECTED, then
        // readiness gives CALIBRATING, then the wrist flag. Syncing at 40 gives CONNECTED even
        // when ready. With no sync, not charging and ready false, the result is CONNECTED on wrist
        // and OFF_WRIST off wrist.
        if (connection == DeviceConnectionStatus.STREAMING) {
            if (isSyncing || isOnCharge) {
                _deviceStatus.postValue(WatchdogDeviceStatus.CONNECTED)
            } else if (ready) {
                _deviceStatus.postValue(WatchdogDeviceStatus.CALIBRATING)
            } else if (onWrist) {
                _deviceStatus.postValue(WatchdogDeviceStatus.CONNECTED)
            } else {
                _deviceStatus.postValue(WatchdogDeviceStatus.OFF_WRIST)
            }
        } else {
            // Without streaming, only Bluetooth decides: on gives DISCONNECTED and off gives
            // BLUETOOTH_OFF.
            if (btOn) {
                _deviceStatus.postValue(WatchdogDeviceStatus.DISCONNECTED)
            } else {
                _deviceStatus.postValue(WatchdogDeviceStatus.BLUETOOTH_OFF)
            }
        }
    }

    /**
     * Exhaustive over WatchdogDeviceStatus. DISCONNECTED is an ERROR, BLUETOOTH_OFF and OFF_WRIST
     * are WARNINGs, and CALIBRATING and CONNECTED are INFO. Only CALIBRATING sets enabled.
     */
    private fun buildDeviceWatchdog(status: WatchdogDeviceStatus): WatchdogItem {
        return when (status) {
            WatchdogDeviceStatus.DISCONNECTED -> WatchdogItem(
                WatchdogType.DEVICE,
                getDeviceIconRes(),
                resourceProvider.getString(R.string.watchdog_connection_title_ko),
                resourceProvider.getString(R.string.watchdog_connection_subtitle_ko),
                WatchdogLevel.ERROR
            )

            WatchdogDeviceStatus.BLUETOOTH_OFF -> WatchdogItem(
                WatchdogType.DEVICE,
                getDeviceIconRes(),
                resourceProvider.getString(R.string.watchdog_connection_title_btoff),
                resourceProvider.getString(R.string.watchdog_connection_subtitle_btoff),
                WatchdogLevel.WARNING
            )

            WatchdogDeviceStatus.OFF_WRIST -> WatchdogItem(
                WatchdogType.DEVICE,
                getDeviceIconRes(),
                resourceProvider.getString(R.string.watchdog_connection_title_offwrist),
                resourceProvider.getString(R.string.watchdog_connection_subtitle_offwrist),
                WatchdogLevel.WARNING
            )

            WatchdogDeviceStatus.CALIBRATING -> WatchdogItem(
                WatchdogType.DEVICE,
                getDeviceIconRes(),
                resourceProvider.getString(R.string.watchdog_group_title_calibrating),
                resourceProvider.getString(R.string.watchdog_group_subtitle_calibrating),
                WatchdogLevel.INFO,
                enabled = true
            )
            WatchdogDeviceStatus.CONNECTED -> WatchdogItem(
                WatchdogType.DEVICE,
                getDeviceIconRes(),
                resourceProvider.getString(R.string.watchdog_connection_title_ok),
                resourceProvider.getString(R.string.watchdog_connection_subtitle_ok),
                WatchdogLevel.INFO
            )
        }
    }

    /**
     * Level is a percent, already multiplied by 100 by updateWatchdogItems. Connection loss is
     * checked first, then a missing level, then charging states, then thresholds, and the first
     * match wins.
     */
    private fun buildBatteryWatchdog(
        state: DeviceChargingState?,
        level: Float?,
        status: WatchdogDeviceStatus?
    ): WatchdogItem {
        var wLevel = WatchdogLevel.INFO
        val title: String
        val subtitle: String
        val icon: Int
        // Passed as enabled and set only for the two charging states.
        var isSyncing = false
        when {
            // A lost connection or Bluetooth off overrides any stored level or charging state and
            // shows the not-available texts.
            status == WatchdogDeviceStatus.DISCONNECTED || status == WatchdogDeviceStatus.BLUETOOTH_OFF -> {
                wLevel = WatchdogLevel.WARNING
                title = resourceProvider.getString(R.string.watchdog_battery_title_na)
                subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_na)
                icon = R.drawable.ic_battery_na
            }

            // A connected device with no level yet gets the not-available title with the
            // calibrating subtitle.
            level == null -> {
                wLevel = WatchdogLevel.WARNING
                title = resourceProvider.getString(R.string.watchdog_battery_title_na)
                subtitle =
                    resourceProvider.getString(R.string.watchdog_battery_subtitle_calibrating)
                icon = R.drawable.ic_battery_na
            }

            // Charging states are checked before the thresholds, so a charging device never gets a
            // threshold icon or warning.
            state == DeviceChargingState.CHARGING_FULL -> {
                title = resourceProvider.getString(R.string.watchdog_battery_title_fully_charged)
                subtitle =
                    resourceProvider.getString(R.string.watchdog_battery_subtitle_fully_charged)
                icon = R.drawable.ic_battery_charging
                isSyncing = true
            }

            state == DeviceChargingState.CHARGING -> {
                // The level is truncated for display, so 42.7 shows as 42.
                title = resourceProvider.getFormattedString(
                    R.string.watchdog_battery_title_charging,
                    level.toInt()
                )
                subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_charging)
                icon = R.drawable.ic_battery_charging
                isSyncing = true
            }

            else -> {
                // Thresholds are read from deviceManager on every build, so new values apply at
                // the next rebuild.
                val batteryThresholds = deviceManager.batteryThresholds
                // high is inclusive while full, low and chargeNow are exclusive. A level exactly at
                // chargeNow therefore falls through to the charge-now message.
                when {
                    level > batteryThresholds.full -> {
                        title = resourceProvider.getString(R.string.watchdog_battery_title_full)
                        subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_full)
                        icon = R.drawable.ic_battery_full
                    }

                    level >= batteryThresholds.high -> {
                        title = resourceProvider.getFormattedString(
                            R.string.watchdog_battery_title_value,
                            level.toInt()
                        )
                        subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_hight)
                        icon = R.drawable.ic_battery_high
                    }

                    level > batteryThresholds.low -> {
                        title = resourceProvider.getFormattedString(
                            R.string.watchdog_battery_title_value,
                            level.toInt()
                        )
                        subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_hight)
                        icon = R.drawable.ic_battery_medium
                    }

                    // Levels above chargeNow but at or below low keep their numeric title but are
                    // raised to WARNING.
                    level > batteryThresholds.chargeNow -> {
                        wLevel = WatchdogLevel.WARNING
                        title = resourceProvider.getFormattedString(
                            R.string.watchdog_battery_title_value,
                            level.toInt()
                        )
                        subtitle = resourceProvider.getString(R.string.watchdog_battery_subtitle_low)
                        icon = R.drawable.ic_battery_low
                    }

                    else -> {
                        // The charge-now subtitle is formatted with the chargeNow threshold
                        // itself, not with the current level.
                        wLevel = WatchdogLevel.WARNING
                        title =
                            resourceProvider.getString(R.string.watchdog_battery_title_charge_now)
                        subtitle = resourceProvider.getFormattedString(
                            R.string.watchdog_battery_subtitle_charge_now,
                            deviceManager.batteryThresholds.chargeNow
                        )
                        icon = R.drawable.ic_battery_empty
                    }
                }
            }
        }
        return WatchdogItem(
            WatchdogType.BATTERY,
            icon,
            title,
            subtitle,
            wLevel,
            enabled = isSyncing
        )
    }


    /**
     * Unavailable when disconnected, when Bluetooth is off or when there is no sync information. A
     * percent of 40 gives INFO with 40 in the title and enabled true. A percent of 100 or more
     * gives the ok texts.
     */
    private fun buildDataWatchdog(syncPercent: Int?, status: WatchdogDeviceStatus?): WatchdogItem {
        var level: WatchdogLevel
        val title: String
        val subtitle: String
        var isSyncing = false
        if (status == WatchdogDeviceStatus.DISCONNECTED || status == WatchdogDeviceStatus.BLUETOOTH_OFF || syncPercent == null) {
            level = WatchdogLevel.WARNING
            title = resourceProvider.getString(R.string.watchdog_data_title_unavailable)
            subtitle = resourceProvider.getString(R.string.watchdog_data_subtitle_unavailable)
        } else if (syncPercent < 100) {
            level = WatchdogLevel.INFO
            title = resourceProvider.getFormattedString(
                R.string.watchdog_data_title_synching,
                syncPercent
            )
            subtitle = resourceProvider.getString(R.string.watchdog_data_subtitle_synching)
            isSyncing = true
        } else {
            level = WatchdogLevel.INFO
            title = resourceProvider.getString(R.string.watchdog_data_title_ok)
            subtitle = resourceProvider.getString(R.string.watchdog_data_subtitle_ok)
        }
        return WatchdogItem(
            WatchdogType.DATA,
            R.drawable.ic_sync,
            title,
            subtitle,
            level,
            enabled = isSyncing
        )
    }

    /**
     * Builds a relative upload time from the largest non-zero unit, then picks the item by
     * internet status.
     */
    private fun buildInternetWatchdog(
        status: WatchdogInternetStatus,
        lastUploadMillis: Long,
        lastServerOnlineMillis: Long
    ): WatchdogItem {
        // The modulo keeps each smaller unit inside its parent unit. For 3,725,000 ms, hours is 1,
        // so the text is "1 h ago". For 125,000 ms, hours is 0 and minutes is 2, so the text is "2
        // min ago" and the 5 seconds are not shown.
        val millis = timestampAgent.timestampInMillis - lastUploadMillis
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val timeAgo = when {
            // A zero upload timestamp shows "-". An elapsed time under one second, or a negative
            // one, falls through to "now".
            lastUploadMillis == 0L -> "-"
            hours > 0 -> "$hours h ago"
            minutes > 0 -> "$minutes min ago"
            seconds > 0 -> "$seconds sec ago"
            else -> "now"
        }
        // Hours since the last server contact. It is used only when DISCONNECTED: 6 or more gives
        // ERROR and less gives WARNING. A stored value of 0 makes the elapsed time equal the whole
        // current timestamp.
        val millis1 = timestampAgent.timestampInMillis - lastServerOnlineMillis
        val hours1 = TimeUnit.MILLISECONDS.toHours(millis1)
        return when (status) {
            WatchdogInternetStatus.CONNECTED -> WatchdogItem(
                WatchdogType.INTERNET,
                R.drawable.ic_wifi,
                resourceProvider.getString(R.string.watchdog_internet_title_ok),
                resourceProvider.getFormattedString(R.string.watchdog_internet_subtitle_ok, timeAgo),
                WatchdogLevel.INFO
            )

            // Both disconnected variants and the connected item share the same subtitle with the
            // relative upload time.
            WatchdogInternetStatus.DISCONNECTED -> if (hours1 >= 6) WatchdogItem(
                WatchdogType.INTERNET,
                R.drawable.ic_wifi,
                resourceProvider.getString(R.string.watchdog_internet_title_ko),
                resourceProvider.getFormattedString(R.string.watchdog_internet_subtitle_ok, timeAgo),
                WatchdogLevel.ERROR
            ) else WatchdogItem(
                WatchdogType.INTERNET,
                R.drawable.ic_wifi,
                resourceProvider.getString(R.string.watchdog_internet_title_warn),
                resourceProvider.getFormattedString(R.string.watchdog_internet_subtitle_ok, timeAgo),
                WatchdogLevel.WARNING
            )

            // SERVER_DOWN and UNREACHABLE ignore both timestamps and are always WARNING.
            WatchdogInternetStatus.SERVER_DOWN -> WatchdogItem(
                WatchdogType.INTERNET,
                R.drawable.ic_wifi,
                resourceProvider.getString(R.string.watchdog_internet_title_alert),
                resourceProvider.getString(R.string.watchdog_internet_subtitle_alert),
                WatchdogLevel.WARNING
            )

            WatchdogInternetStatus.UNREACHABLE -> WatchdogItem(
                WatchdogType.INTERNET,
                R.drawable.ic_wifi,
                resourceProvider.getString(R.string.watchdog_internet_title_issues),
                resourceProvider.getString(R.string.watchdog_internet_subtitle_issues),
                WatchdogLevel.WARNING
            )
        }
    }

    /**
     * Only the first issue in priority order is returned. With Bluetooth off and an update
     * available, only the Bluetooth item appears. Each issue carries an action label and a lambda
     * that calls actions.
     */
    private fun buildAppWatchdog(
        lastUpdate: Long,
        btOn: Boolean,
        location: WatchdogLocationStatus?,
        appUpdate: WatchdogAppUpdateStatus?,
        notifications: Boolean
    ): WatchdogItem {
        // updateWatchdogItems derives btOn as device status not BLUETOOTH_OFF, so this branch is
        // reached only when the device is not streaming and Bluetooth is reported off.
        if (!btOn) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_bt_off),
                resourceProvider.getString(R.string.watchdog_app_subtitle_bt_off),
                WatchdogLevel.ERROR,
                R.string.watchdog_app_action_bt_settings_android,
                { actions?.enableBluetooth() }
            )
        }

        if (location == WatchdogLocationStatus.INACTIVE) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_location_off),
                resourceProvider.getString(R.string.watchdog_app_subtitle_location_off),
                WatchdogLevel.ERROR,
                R.string.watchdog_app_action_location_android,
                { actions?.enableLocation() }
            )
        }

        // A forced update is an ERROR and ranks above update-now and update-available, which are
        // WARNINGs.
        if (appUpdate == WatchdogAppUpdateStatus.FORCE_UPDATE) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_stop_working),
                resourceProvider.getString(R.string.watchdog_app_subtitle_stop_working),
                WatchdogLevel.ERROR,
                R.string.watchdog_app_action_update,
                { actions?.startUpdate() }
            )
        }

        if (appUpdate == WatchdogAppUpdateStatus.UPDATE_NOW) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_update_now),
                resourceProvider.getString(R.string.watchdog_app_subtitle_update_now),
                WatchdogLevel.WARNING,
                R.string.watchdog_app_action_update,
                { actions?.startUpdate() }
            )
        }

        if (appUpdate == WatchdogAppUpdateStatus.UPDATE_AVAILABLE) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_update),
                resourceProvider.getString(R.string.watchdog_app_subtitle_update),
                WatchdogLevel.WARNING,
                R.string.watchdog_app_action_update,
                { actions?.startUpdate() }
            )
        }

        // Disabled notifications are reported only when no Bluetooth, location or update issue is
        // present.
        if (!notifications) {
            return WatchdogItem(
                WatchdogType.APP,
                R.drawable.ic_mobile,
                resourceProvider.getString(R.string.watchdog_app_title_notification),
                resourceProvider.getString(R.string.watchdog_app_subtitle_notification),
                WatchdogLevel.WARNING,
                R.string.watchdog_app_action_settings,
                { actions?.openSystemSettings() }
            )
        }

        return WatchdogItem(
            WatchdogType.APP,
            R.drawable.ic_mobile,
            resourceProvider.getString(R.string.watchdog_app_title_ok),
            resourceProvider.getString(R.string.watchdog_app_subtitle_ok),
            WatchdogLevel.INFO
        )
    }

    /**
     * Returns at once when edri_user_display is off. The fetch runs on the IO dispatcher and the
     * result is posted to _auraEdriLiveData, which drives postAppStatus. Any Exception is logged
     * and the previous record stays.
     */
    fun loadAuraEdriValue() {
        if (!isEdriUserFeatureOn()) {
            return
        }
        viewModelScope.launch {
            try {
                val aura = withContext(dispatcherProvider.io()) {
                    AuraEdriWorker.getMostRecentAuraEdri(appStorage, auraEdriRepository)
                }
                _auraEdriLiveData.postValue(aura)
            } catch (e: Exception) {
                LoggerUtils.logError("getAuraEdriByUserFromApi error", e)
            }
        }
    }

    /**
     * level is the latest temperature and percent the six-hour median. Sync progress defaults to
     * 100, so missing progress counts as finished.
     */
    private fun postBatteryState(
        level: Float? = batteryLevelLive.value,
        percent: Float? = batteryPercentLive.value,
        status: WatchdogDeviceStatus? = _deviceStatus.value,
        state: DeviceChargingState? = deviceManager.chargingState.value,
        syncPercent: Int = deviceManager.syncStatus.syncPercentage.value ?: 100
    ) {
        // Status rule shared with the heart-rate and wearing-time cards. Charging hides values,
        // CONNECTED while syncing hides values, CONNECTED alone shows them, and every other device
        // status disables the card. Example: CONNECTED with sync at 60 gives ENABLED_HIDING_VALUE.
        val or = when {
            state == DeviceChargingState.CHARGING || state == DeviceChargingState.CHARGING_FULL -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED && syncPercent < 100 -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED -> VelmemexModelStatus.ENABLED
            else -> VelmemexModelStatus.DISABLED
        }
        var temp = level
        var humidity = percent
        // US locales show temperatures in Fahrenheit
        if (!Locale.getDefault().isNonUsLocale()) {
            temp = celsiusToFahrenheit(temp)
        }
        // The median's -1 means no data and reaches the card as it is.
        if (!Locale.getDefault().isNonUsLocale() && humidity != -1f) {
            humidity = celsiusToFahrenheit(humidity)
        }

        // Null temperatures reach the card as 0f.
        _batteryState.postValue(TemperatureModel(temp ?: 0f, humidity ?: 0f, or))
    }

    /**
     * Uses the same status rule as postBatteryState. Values pass through unconverted and may be
     * null.
     */
    private fun postVelmemexModel(
        progress: Int? = syncProgressLive.value,
        syncStatus: Int? = syncStatusLive.value,
        status: WatchdogDeviceStatus? = _deviceStatus.value,
        state: DeviceChargingState? = deviceManager.chargingState.value,
        syncPercent: Int = deviceManager.syncStatus.syncPercentage.value ?: 100,
    ) {
        val or = when {
            state == DeviceChargingState.CHARGING || state == DeviceChargingState.CHARGING_FULL -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED && syncPercent < 100 -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED -> VelmemexModelStatus.ENABLED
            else -> VelmemexModelStatus.DISABLED
        }
        // progress carries the latest heart rate and syncStatus the six-hour median.
        _velmemexModel.postValue(HeartRateModel(progress, syncStatus, or))
    }

    /**
     * wearing is today's usage total from batteryLevelSwitch. A null value becomes 0.
     */
    private fun postWearingTime(
        wearing: Long? = batteryLevelSwitch.value,
        status: WatchdogDeviceStatus? = _deviceStatus.value,
        state: DeviceChargingState? = deviceManager.chargingState.value,
        syncPercent: Int = deviceManager.syncStatus.syncPercentage.value ?: 100,
    ) {
        val or = when {
            state == DeviceChargingState.CHARGING || state == DeviceChargingState.CHARGING_FULL -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED && syncPercent < 100 -> VelmemexModelStatus.ENABLED_HIDING_VALUE
            status == WatchdogDeviceStatus.CONNECTED -> VelmemexModelStatus.ENABLED
            else -> VelmemexModelStatus.DISABLED
        }
        _wearingTime.postValue(
            TimeCounterItem(
                imageResource = R.drawable.ic_clock,
                titleResource = R.string.wearing_time_label,
                subtitleResource = R.string.wearing_time_sub,
                value = wearing ?: 0L,
                status = or
            )
        )
    }

    /**
     * Runs on the executor thread, so it posts rather than sets. Timestamps are reposted only when
     * they differ from the current value; notification state is posted every time.
     */
    private fun refreshTimestamps() {
        val updateData = appStorage.lastUpload
        if (_updateInternet.value == null || _updateInternet.value != updateData) {
            _updateInternet.postValue(updateData)
        }

        val lastDspData = appStorage.lastDspData
        if (_syncData.value == null || _syncData.value != lastDspData) {
            _syncData.postValue(lastDspData)
        }

        // While notifications stay disabled, the warning is logged on every 30-second run.
        if (!notificationAgent.canShowNotifications()) {
            LoggerUtils.logWarning("Notification - Disabled")
        }
        _notification.postValue(notificationAgent.canShowNotifications())
    }

    /**
     * Unset sources default to a disconnected device but connected internet, an updated app,
     * active location and allowed notifications. Before any input arrives, only device-related
     * items can warn. Timestamps default to fresh reads from storage.
     */
    private fun updateWatchdogItems(
        device: WatchdogDeviceStatus = _deviceStatus.value ?: WatchdogDeviceStatus.DISCONNECTED,
        internet: WatchdogInternetStatus = _internet.value ?: WatchdogInternetStatus.CONNECTED,
        appUpdate: WatchdogAppUpdateStatus = _appUpdate.value ?: WatchdogAppUpdateStatus.UPDATED,
        location: WatchdogLocationStatus = _location.value ?: WatchdogLocationStatus.ACTIVE,
        notifications: Boolean = _notification.value ?: true,
        battery: Float? = deviceManager.batteryLevel.value,
        syncPercent: Int? = deviceManager.syncStatus.syncPercentage.value,
        charging: DeviceChargingState = deviceManager.chargingState.value ?: DeviceChargingState.NONE,
        lastDsp: Long = appStorage.lastDspData,
        lastUpload: Long = appStorage.lastUpload,
        lastInternet: Long = appStorage.lastInternetConnection
    ) {
        // Order is device, battery, optional data, app, internet. The list is posted before the
        // summary is computed from it.
        val items = mutableListOf<WatchdogItem>().apply {
            add(buildDeviceWatchdog(device))
            // The battery value is multiplied by 100 here, so 0.42 reaches the thresholds as 42.
            add(buildBatteryWatchdog(charging, battery?.times(100), device))
            // The data item is added only with the device_embplus_bt flag, which also selects the
            // device icon.
            if (featureFlagManager.hasFeatureEnabled("device_embplus_bt")) {
                add(buildDataWatchdog(syncPercent, device))
            }
            add(buildAppWatchdog(lastDsp, device != WatchdogDeviceStatus.BLUETOOTH_OFF, location, appUpdate, notifications))
            add(buildInternetWatchdog(internet, lastUpload, lastInternet))
        }
        _watchdogItems.postValue(items)

        // title holds the subtitle string and titleIndex the title resource. The charging title
        // default is kept only by the two charging branches.
        val title: String
        var syncing = false
        var icon = R.drawable.ic_good
        var titleIndex = R.string.watchdog_group_title_charging
        when {
            // Any ERROR item wins. Off-wrist comes next, then a state with no warnings, and the
            // generic warning covers the rest.
            items.any { item -> item.watchdogLevel == WatchdogLevel.ERROR } -> {
                titleIndex = R.string.watchdog_group_title_ko
                title = resourceProvider.getString(R.string.watchdog_group_subtitle_ko)
                icon = R.drawable.ic_error
            }

            // The off-wrist device item is itself a WARNING, so this branch must precede the
            // generic warning to keep its own text.
            device == WatchdogDeviceStatus.OFF_WRIST -> {
                titleIndex = R.string.watchdog_group_title_offwrist
                val title1 = resourceProvider.getString(R.string.watchdog_group_subtitle_offwrist)
                title = title1
                icon = R.drawable.ic_warning
            }

            // With no warning or error, the order is full charge, charging with a known battery,
            // syncing below 100, calibrating, then ok. CHARGING with battery 0.8 gives a subtitle
            // with 80 and loading true.
            items.none { item -> item.watchdogLevel == WatchdogLevel.WARNING } -> {
                if (charging == DeviceChargingState.CHARGING_FULL) {
                    title =
                        resourceProvider.getString(R.string.watchdog_group_subtitle_fully_charged)
                    syncing = true
                } else if (charging == DeviceChargingState.CHARGING && battery != null) {
                    title = resourceProvider.getFormattedString(
                        R.string.watchdog_group_subtitle_charging,
                        (battery * 100).toInt()
                    )
                    syncing = true
                } else if (syncPercent != null && syncPercent < 100) {
                    titleIndex = R.string.watchdog_group_title_synching
                    title = resourceProvider.getFormattedString(
                        R.string.watchdog_group_subtitle_synching,
                        syncPercent
                    )
                } else {
                    if (device == WatchdogDeviceStatus.CALIBRATING) {
                        titleIndex = R.string.watchdog_group_title_calibrating
                        title = resourceProvider.getString(R.string.watchdog_group_subtitle_calibrating)
                        syncing = true
                    } else {
                        titleIndex = R.string.watchdog_group_title_ok
                        title = resourceProvider.getString(R.string.watchdog_group_subtitle_ok)
                    }
                }
            }

            else -> {
                titleIndex = R.string.watchdog_group_title_warn
                title = resourceProvider.getString(R.string.watchdog_group_subtitle_warn)
                icon = R.drawable.ic_warning
            }
        }

        // Care status depends only on item levels, so OFF_WRIST gives WARNING here even though the
        // group card uses its own text.
        val careStatus = when {
            items.any { it.watchdogLevel == WatchdogLevel.ERROR } -> CareStatus.ERROR
            items.any { it.watchdogLevel == WatchdogLevel.WARNING } -> CareStatus.WARNING
            else -> CareStatus.GOOD
        }
        _careStatus.postValue(careStatus)

        _groupStatus.postValue(
            CareStatusModel(
                imageResource = R.drawable.logo_care,
                title = titleIndex,
                subtitle = title,
                statusResource = icon,
                loading = syncing
            )
        )
    }

    /**
     * Posting CONNECTED also starts an aura reload, which returns at once while the
     * edri_user_display flag is off.
     */
    fun setInternetStatus(internetStatus: WatchdogInternetStatus) {
        _internet.postValue(internetStatus)
        if (internetStatus == WatchdogInternetStatus.CONNECTED) {
            loadAuraEdriValue()
        }
    }

    /**
     * The viewModelScope context with the IO dispatcher in place of its own. batteryLevelSwitch
     * runs its usage query on it.
     */
    private fun ioContext(): CoroutineContext =
        viewModelScope.coroutineContext + dispatcherProvider.io()

    /**
     * Location reaches only the app watchdog item, through _location.
     */
    fun setLocationStatus(locationStatus: WatchdogLocationStatus) {
        _location.postValue(locationStatus)
    }

    /**
     * The flag is read on every build, so the icon follows the current flag value.
     */
    private fun getDeviceIconRes(): Int {
        return if (featureFlagManager.hasFeatureEnabled("device_embplus_bt")) R.drawable.ic_emb else R.drawable.ic_e4
    }

    /**
     * Flags are read at each call, so a change applies at the next delivery or rebuild.
     */
    private fun isEdriUserFeatureOn(): Boolean =
        featureFlagManager.hasFeatureEnabled("edri_user_display")

    private fun isVelmemexHrFeatureOn(): Boolean =
        featureFlagManager.hasFeatureEnabled("velmemex_hr")

    private fun isVelmemexTemperatureFeatureOn(): Boolean =
        featureFlagManager.hasFeatureEnabled("velmemex_temperature")


    /**
     * Passes true values through and drops false ones.
     */
    private class FilterTrueFlow(private val source: Flow<Boolean>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { if (it) collector.emit(it) }
        }
    }

    /**
     * Forwards only NONE charging states.
     */
    private class ChargingNoneFilterFlow(private val source: Flow<DeviceChargingState>) : Flow<DeviceChargingState> {
        override suspend fun collect(collector: FlowCollector<DeviceChargingState>) {
            source.collect { if (it == DeviceChargingState.NONE) collector.emit(it) }
        }
    }

    /**
     * Forwards only STREAMING statuses.
     */
    private class StreamingFilterFlow(private val source: Flow<DeviceConnectionStatus>) : Flow<DeviceConnectionStatus> {
        override suspend fun collect(collector: FlowCollector<DeviceConnectionStatus>) {
            source.collect { if (it == DeviceConnectionStatus.STREAMING) collector.emit(it) }
        }
    }

    /**
     * Maps each update to a flag by truncating its value to Int: 0.9 gives false and 2.0 gives
     * true.
     */
    private class MappedFlagFlow(private val source: Flow<SignalUpdate>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { collector.emit(it.value.toInt() != 0) }
        }
    }

    /**
     * Emits true for every element, whatever its state.
     */
    private class ChargingMappedTrueFlow(private val source: Flow<DeviceChargingState>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { collector.emit(true) }
        }
    }

    private class StreamingMappedTrueFlow(private val source: Flow<DeviceConnectionStatus>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { collector.emit(true) }
        }
    }

    /**
     * Emits false for every sample.
     */
    private class SensorMappedFalseFlow(private val source: Flow<BiometricSample>) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect { collector.emit(false) }
        }
    }

    /**
     * Forwards each sample's temperature to the wrapped collector.
     */
    private class SensorFloatCollector(private val collector: FlowCollector<Float>) : FlowCollector<BiometricSample> {
        override suspend fun emit(value: BiometricSample) {
            collector.emit(value.temperature)
        }
    }

    /**
     * toInt truncates before the comparison, so 12.7 matches and 11.9 does not.
     */
    private class Code12Matcher : Function<Number, Boolean> {
        override fun apply(input: Number): Boolean {
            return input.toInt() == 12
        }
    }

    // Emits today's total usage time for the current user, or 0 when there is no user.
    private class LastUsageEmitter(private val viewModel: RealtimeViewModel) {
        /**
         * Emits exactly once per run: 0 when there is no user id, otherwise the repository total
         * since local midnight as a Long.
         */
        suspend operator fun invoke(scope: LiveDataScope<Long>) {
            val userId = viewModel.appStorage.userId ?: run {
                scope.emit(0L)
                return
            }
            // Today's local midnight in the system zone, as epoch milliseconds. If midnight falls
            // in a daylight-saving gap, ZonedDateTime moves it forward to a valid time.
            val startOfToday = ZonedDateTime.of(
                LocalDate.now(),
                LocalTime.MIDNIGHT,
                ZoneId.systemDefault()
            ).toInstant().toEpochMilli()
            scope.emit(viewModel.raldenixRepository.totalUsageTimeSince(userId, startOfToday).toLong())
        }
    }


    /**
     * Each element is cast to BiometricSample. Any other type throws ClassCastException and ends
     * the collection.
     */
    public class FloatFlowAdapter(private final val source: Flow<Any>) : Flow<Float> {

        public override suspend fun collect(collector: FlowCollector<Float>) {
            source.collect(FloatFlowAdapter.SensorFloatCollector(collector))
        }

        public class SensorFloatCollector(private final val collector: FlowCollector<Float>) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                val sample: BiometricSample = value as BiometricSample
                this.collector.emit(sample.temperature)
            }
        }
    }

    /**
     * Emits each sample's heart rate truncated to Int, so 72.9 becomes 72. Elements are cast as in
     * FloatFlowAdapter.
     */
    public class HeartRateFlow(private final val source: Flow<Any>) : Flow<Int> {

        public override suspend fun collect(collector: FlowCollector<Int>) {
            source.collect(HeartRateFlow.HeartRateCollector(collector))
        }

        public class HeartRateCollector(private final val collector: FlowCollector<Int>) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                val sample: BiometricSample = value as BiometricSample
                val bpm: Int = sample.heartRate.toInt()
                this.collector.emit(bpm)
            }
        }
    }

    /**
     * Sample contents are ignored. Each sample only triggers a fresh median query over stored
     * data, so the emission rate follows the summary rate.
     */
    public class HeartRateMedianFlow(private final val source: Flow<Any>, private final val viewModel: RealtimeViewModel) : Flow<Int> {

        public override suspend fun collect(collector: FlowCollector<Int>) {
            source.collect(HeartRateMedianFlow.HeartRateMedianCollector(collector, viewModel))
        }

        public class HeartRateMedianCollector(private final val collector: FlowCollector<Int>, private final val viewModel: RealtimeViewModel) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                // Stays 0 when there is no user id, so the card gets 0 rather than skipping the
                // emission.
                var hrMedian: Int = 0
                val sample: BiometricSample = value as BiometricSample
                val userId: Long? = this.viewModel.appStorage.userId
                if (userId != null) {
                    // median over the last six hours
                    val cutoffTime: Long = ZonedDateTime.now().minusHours(6).toInstant().toEpochMilli()
                    hrMedian = this.viewModel.raldenixRepository.heartRateMedianFromTimestamp(userId, cutoffTime)
                }
                this.collector.emit(hrMedian)
            }
        }
    }

    /**
     * Works like HeartRateMedianFlow for temperature. With no user id it emits 0.0f.
     */
    public class TemperatureMedianFlow(private final val source: Flow<Any>, private final val viewModel: RealtimeViewModel) : Flow<Float> {

        public override suspend fun collect(collector: FlowCollector<Float>) {
            source.collect(TemperatureMedianFlow.TemperatureMedianCollector(collector, viewModel))
        }

        public class TemperatureMedianCollector(private final val collector: FlowCollector<Float>, private final val viewModel: RealtimeViewModel) : FlowCollector<Any> {

            public override suspend fun emit(value: Any) {
                var temperatureMedian: Float = 0.0f
                val sample: BiometricSample = value as BiometricSample
                val userId: Long? = this.viewModel.appStorage.userId
                if (userId != null) {
                    // median over the last six hours
                    val cutoffTime: Long = ZonedDateTime.now().minusHours(6).toInstant().toEpochMilli()
                    temperatureMedian = this.viewModel.raldenixRepository.temperatureMedianFromTimestamp(userId, cutoffTime)
                }
                this.collector.emit(temperatureMedian)
            }
        }
    }

    /**
     * Fetches the most recent aura record on the caller's context, without the IO switch that
     * loadAuraEdriValue performs.
     */
    private class AuraEdriValueFetcher(private final val viewModel: RealtimeViewModel) {

        public suspend operator fun invoke(scope: CoroutineScope): AuraEdriRecord? {
            return AuraEdriWorker.getMostRecentAuraEdri(this.viewModel.appStorage, this.viewModel.auraEdriRepository)
        }
    }
}
