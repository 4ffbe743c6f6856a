/*
 * Manages one wrist device connection over Bluetooth. It builds the device control and its
 * protocol handlers, turns connection, battery, device-info and status callbacks into LiveData and
 * flows for the app, passes downloaded EMB blobs to the file consumer, and drives firmware
 * upgrades over the air. init() stores preference files in static holders read by the Bluetooth
 * library and both watchdogs; connectDevice() then loads a profile and calls startDevice(), which
 * fills the nullable control and handler fields. disconnectCurrentDevice() closes the control and
 * clears the control and status-handler fields. Device-info changes and the start of charging
 * trigger a firmware check, each status update tries the upgrade, and suotaInProgress and
 * suotaFailed keep attempts from repeating while the handler coordinator is suspended.
 */
package app.raldenix.dsp

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import app.aura.DeviceManagerDebugInfo
import app.aura.EmbFile
import app.aura.SensorProfile
import app.device.model.BatteryThresholds
import app.device.model.Device
import app.device.model.DeviceIdentifier
import app.device.model.DeviceInfo2
import app.device.support.AppVersion
import app.flow.createDropOldestFlow
import app.logging2.MapLogItem
import app.logging2.MapPropertiesDsl
import com.obrorix.biomarkerscore.RaldenixContiguityWatchdog
import com.obrorix.biomarkerscore.RaldenixProcessor
import com.obrorix.common.util.LoggerUtils
import com.obrorix.embracebluetooth.DeviceInformation
import com.obrorix.embracebluetooth.EmbraceBluetoothDefaults
import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceControlBuilder
import com.obrorix.embracebluetooth.EmbraceDeviceInformationReceiver
import com.obrorix.embracebluetooth.EmbracePlusControl
import com.obrorix.embracebluetooth.EmbraceSUOTAControl
import com.obrorix.embracebluetooth.EmbraceSUOTAStatusReceiver
import com.obrorix.embracebluetooth.EmbraceStatusReceiver
import com.obrorix.embracebluetooth.core.ConnectionStatus
import com.obrorix.embracebluetooth.core.EmbraceBatteryStatusReceiver
import com.obrorix.embracebluetooth.core.EmbraceMemoryStatusReceiver
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdate
import com.obrorix.embracebluetooth.core.EmbraceStatusUpdateReceiver
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.discover.BluetoothDiscover
import com.obrorix.embracebluetooth.embraceplus.EmbBlob
import com.obrorix.embracebluetooth.embraceplus.EmbTransfer
import com.obrorix.embracebluetooth.embraceplus.EmbraceDownloadHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceDownloadHandlerDelegate
import com.obrorix.embracebluetooth.embraceplus.EmbraceEDAHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceHandlersCoordinator
import com.obrorix.embracebluetooth.embraceplus.EmbraceRecordingHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceStatusUpdateHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampHandler
import com.obrorix.embracebluetooth.embraceplus.EmbraceTimestampWatchdogImpl
import com.obrorix.embracebluetooth.embraceplus.NTPTimeProvider
import com.obrorix.embracebluetooth.embraceplus.SensorConfiguration
import com.obrorix.embracebluetooth.embraceplus.spo2.EmbraceSpO2CalibrationHandler
import com.obrorix.embracebluetooth.model.ChargingState
import com.obrorix.embracebluetooth.model.EmbraceBatteryStatus
import com.obrorix.embracebluetooth.model.EmbraceIdentifier
import com.obrorix.embracebluetooth.model.EmbraceMemoryStatus
import com.obrorix.embracebluetooth.model.EmbraceSensorProfile
import com.obrorix.embracebluetooth.model.FirmwareVersion
import com.obrorix.embracebluetooth.util.Checksum
import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.healthmonitor.logic.device.DeviceChargingState
import com.obrorix.healthmonitor.logic.device.DeviceConnectionStatus
import com.obrorix.healthmonitor.logic.device.DeviceManager
import com.obrorix.healthmonitor.logic.device.DeviceManagerMode
import com.obrorix.healthmonitor.logic.device.DeviceSpo2CalibrationStatus
import com.obrorix.healthmonitor.logic.device.DeviceType
import com.obrorix.healthmonitor.logic.device.FileSyncStatus
import com.obrorix.healthmonitor.logic.device.plus.EmbFilesConsumer
import com.obrorix.healthmonitor.logic.device.plus.FirmwareUpgradeProvider
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.storage.sensorprofile.SensorProfilesRepository
import com.obrorix.healthmonitor.utils.BluetoothDeviceProvider
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * One instance acts as the receiver for status, battery, memory, status-update, download and
 * device-info callbacks, and as the time source for the timestamp handler, so startDevice
 * registers this same object with each of them; the SUOTA receiver is registered only when an
 * upgrade starts.
 */
class EPlusDeviceManager(
    private val context: Context,
    private val timestampAgent: TimestampAgent,
    private val raldenixProcessor: RaldenixProcessor,
    private val storage: AppStorage,
    private val embFilesManager: EmbFilesManager,
    private val logger: DeviceLogHandler,
    private val firmwareUpgradeProvider: FirmwareUpgradeProvider,
    private val embraceDiscover: BluetoothDiscover,
    private val bluetoothDeviceProvider: BluetoothDeviceProvider,
    private val embFilesConsumer: EmbFilesConsumer,
    private val sensorProfilesRepository: SensorProfilesRepository,
    private val edaParametersProvider: EdaParametersSource,
    override val syncStatus: FileSyncStatus,
) : DeviceManager,
    EmbraceStatusReceiver,
    EmbraceBatteryStatusReceiver,
    EmbraceMemoryStatusReceiver,
    EmbraceStatusUpdateReceiver,
    EmbraceDownloadHandlerDelegate,
    EmbraceDeviceInformationReceiver,
    EmbraceSUOTAStatusReceiver,
    NTPTimeProvider {
    /**
     * Timestamp in milliseconds taken from the timestamp agent at the last CONNECTED status, and 0
     * again after resetState().
     */
    override var connectionTime = 0L
        private set

    /**
     * Last progress value reported by the device during a firmware upgrade.
     */
    private var suotaStatus: EmbracePlusControl.SUOTAProgressStatus? = null
    /**
     * Set by startDevice and cleared by disconnectCurrentDevice; connectDevice uses it as the
     * guard against building a second control.
     */
    private var embracePlusControl: EmbracePlusControl? = null
    private var downloadHandler: EmbraceDownloadHandler? = null
    private var edaHandler: EmbraceEDAHandler? = null
    private var handlersCoordinator: EmbraceHandlersCoordinator? = null
    private var recordingHandler: EmbraceRecordingHandler? = null
    private var statusUpdateHandler: EmbraceStatusUpdateHandler? = null
    /**
     * Latest battery report, kept only while streaming; onBatteryChanged compares against it to
     * detect the start of charging, and startSuotaUpgrade needs it to report a ready battery.
     */
    private var batteryStatus: EmbraceBatteryStatus? = null

    override var initialized = false
        private set

    /**
     * While true, startSuotaUpgrade returns at once and checkForFirmwareUpdate skips its check.
     */
    private var suotaInProgress = false
    /**
     * Set when an upgrade completes with an error; startSuotaUpgrade returns early while it is
     * set, and onStatusReceived clears it only after its own attempt.
     */
    private var suotaFailed = false

    private val _batteryLevel = MutableLiveData<Float>()
    override val batteryLevel: LiveData<Float> = _batteryLevel
    override val batteryThresholds = BatteryThresholds(10, 20, 50, 95)

    private val _deviceInfo = MutableLiveData<DeviceInfo2?>(null)
    override val deviceInfo: LiveData<DeviceInfo2?> = _deviceInfo

    private val _connectionStatus = MutableLiveData(DeviceConnectionStatus.DISCONNECTED)
    override val connectionStatus: LiveData<DeviceConnectionStatus> = _connectionStatus

    private val _chargingState = MutableLiveData(DeviceChargingState.NONE)
    /**
     * Observers get a new charging state only when it differs from the previous one.
     */
    override val chargingState = _chargingState.distinctUntilChanged()

    private val _managerMode = MutableLiveData<DeviceManagerMode>()
    override val managerMode: LiveData<DeviceManagerMode> = _managerMode

    private val _debugInfo = MutableStateFlow(DeviceManagerDebugInfo())
    override val debugInfo: StateFlow<DeviceManagerDebugInfo> = _debugInfo

    /**
     * onSUOTAStatusChanged emits true here with tryEmit after an upgrade completes without error.
     */
    private val _firmwareUpgraded = createDropOldestFlow<Boolean>()
    override val firmwareUpgraded: Flow<Boolean> = _firmwareUpgraded

    /**
     * Profile loading, firmware checks and the EMB event collection all run on this IO scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * A bound reference to the storage property, so each get() or set() reads or writes storage
     * directly instead of a copy held here.
     */
    private val firmwareUpgradeEnabled = storage::isFirmwareUpgradeEnabled

    val isFirmwareUpgradeEnabled: Boolean get() = firmwareUpgradeEnabled.get()

    /**
     * Holds the calibration handler of the current device; startDevice replaces it, and the flows
     * below switch to the new handler's channels through flatMapLatest and emit nothing while it
     * is null.
     */
    private val spo2Handler = MutableStateFlow<EmbraceSpO2CalibrationHandler?>(null)
    val infraredCalibrationFlow = spo2Handler
        .filterNotNull()
        .flatMapLatest { it.infraredChannel }
        .map {
            it.toDeviceSpo2CalibrationChannel()
        }
    val redCalibrationFlow = spo2Handler
        .filterNotNull()
        .flatMapLatest { it.redChannel }
        .map {
            it.toDeviceSpo2CalibrationChannel()
        }

    /**
     * Merges the two channel statuses by precedence: BLOCKED on either channel wins, then ACTIVE
     * on either, then DONE needs both, then one DONE with one DONE_NO_MATCH gives DONE_NO_MATCH,
     * and anything else is NOT_ACTIVE. For example, red ACTIVE with infrared BLOCKED gives
     * BLOCKED. combine waits until both channels have a value before its first result.
     */
    val spo2CalibrationStatus: Flow<DeviceSpo2CalibrationStatus> =
        redCalibrationFlow.combine(infraredCalibrationFlow) { red, infrared ->
            when {
                red.status == DeviceSpo2CalibrationStatus.BLOCKED ||
                    infrared.status == DeviceSpo2CalibrationStatus.BLOCKED -> DeviceSpo2CalibrationStatus.BLOCKED

                red.status == DeviceSpo2CalibrationStatus.ACTIVE ||
                    infrared.status == DeviceSpo2CalibrationStatus.ACTIVE -> DeviceSpo2CalibrationStatus.ACTIVE

                // Red DONE with infrared DONE_NO_MATCH fails this check and falls to the next
                // case, giving DONE_NO_MATCH; red DONE with infrared NOT_ACTIVE ends as
                // NOT_ACTIVE.
                red.status == DeviceSpo2CalibrationStatus.DONE &&
                    infrared.status == DeviceSpo2CalibrationStatus.DONE -> DeviceSpo2CalibrationStatus.DONE

                (red.status == DeviceSpo2CalibrationStatus.DONE || infrared.status == DeviceSpo2CalibrationStatus.DONE) &&
                    (red.status == DeviceSpo2CalibrationStatus.DONE_NO_MATCH || infrared.status == DeviceSpo2CalibrationStatus.DONE_NO_MATCH) -> DeviceSpo2CalibrationStatus.DONE_NO_MATCH

                else -> DeviceSpo2CalibrationStatus.NOT_ACTIVE
            }
        }.distinctUntilChanged()

    /**
     * Read from the file manager on each access.
     */
    override val lastEmbBlobSequenceId: UInt?
        get() = embFilesManager.getLastSequenceNumber()

    /**
     * Built fresh on each read from the active control. It is null when no control exists or the
     * provider can't resolve the peripheral address; info stays null until the device information
     * is complete.
     */
    override val connectedDevice: Device?
        get() {
            val central = embracePlusControl?.embraceCentral ?: return null
            val address = central.bluetoothCentral.peripheralAddress
            val remoteDevice = bluetoothDeviceProvider.getRemoteDevice(address)
                ?: return null

            return Device(
                device = remoteDevice,
                address = address,
                hardwareId = "",
                advertisingName = "EmbracePlus",
                deviceType = DeviceType.EMBRACE_PLUS,
                serialNumber = central.embrace.serial,
                info = central.deviceInformation?.toDeviceInfo()
            )
        }

    /**
     * Only resets connection time and battery level; it does not disconnect the device.
     */
    override fun close() {
        resetState()
    }

    /**
     * The control is checked before and again after the profile loads, because the load runs
     * asynchronously and another call may start a device in the meantime; the second check drops
     * the later start.
     */
    override fun connectDevice(identifier: DeviceIdentifier) {
        if (embracePlusControl != null) return

        getSensorProfile {
            if (embracePlusControl != null) return@getSensorProfile
            // the device is started with an empty sensor profile
            startDevice(identifier, byteArrayOf())
        }
    }

    /**
     * Unregisters this instance from the central's status and info callbacks before closing the
     * control, then stops the file consumer and deinitializes the processor. Only the control and
     * status-update handler fields are cleared; the other handler fields keep their instances
     * until the next startDevice overwrites them.
     */
    override fun disconnectCurrentDevice() {
        embracePlusControl?.embraceCentral?.unregisterStatusReceiver(this)
        embracePlusControl?.embraceCentral?.unregisterInfoReceiver(this)
        embracePlusControl?.close()
        embracePlusControl = null
        statusUpdateHandler = null
        embFilesConsumer.stop()
        raldenixProcessor.deinitialize()
    }

    /**
     * Every handler is built on the same router, control and command queue, and the coordinator
     * groups the five data handlers. Receivers and protocol handlers are all registered, and the
     * time provider and download delegate are set, before activate() is called at the end of the
     * wiring.
     */
    private fun startDevice(deviceDetail: DeviceIdentifier, sensorProfile: ByteArray) {
        val embraceControl = EmbraceControlBuilder.buildEmbracePlus(
            EmbraceIdentifier(
                deviceDetail.serialNumber,
                deviceDetail.deviceAddress
            ), context, embraceDiscover
        )

        val queue = embraceControl.embraceCentral.bluetoothCentral.queue
        val statusUpdateHandler =
            EmbraceStatusUpdateHandler(embraceControl.router, embraceControl, queue)
        val downloadHandler =
            EmbraceDownloadHandler(embraceControl.router, embraceControl, queue)
        val recordingHandler = EmbraceRecordingHandler(
            embraceControl.router,
            embraceControl,
            queue,
            sensorProfile.toUByteArray(),
            SensorConfiguration.dataCollectionFull64,
        )
        val timestampHandler = EmbraceTimestampHandler(
            embraceControl.router,
            embraceControl,
            queue,
            EmbraceTimestampWatchdogImpl(),
        )
        val edaHandler = EmbraceEDAHandler(embraceControl.router, embraceControl, queue)
        val spo2CalibrationHandler = EmbraceSpO2CalibrationHandler(
            queue,
            embraceControl.router,
            embraceControl,
            timestampHandler
        )

        val handlersCoordinator = EmbraceHandlersCoordinator(
            downloadHandler,
            recordingHandler,
            timestampHandler,
            edaHandler,
            spo2CalibrationHandler
        )
        // Publishing the new handler here switches the SpO2 calibration flows to this device
        // before it is activated.
        spo2Handler.value = spo2CalibrationHandler

        this.statusUpdateHandler = statusUpdateHandler
        this.recordingHandler = recordingHandler
        this.downloadHandler = downloadHandler
        this.edaHandler = edaHandler
        this.handlersCoordinator = handlersCoordinator
        this.embracePlusControl = embraceControl

        // The coordinator is registered for status updates here and for device info below,
        // alongside this instance.
        statusUpdateHandler.registerMemoryStatusReceiver(this)
        statusUpdateHandler.registerBatteryStatusReceiver(this)
        statusUpdateHandler.registerStatusUpdateReceiver(this)
        statusUpdateHandler.registerStatusUpdateReceiver(handlersCoordinator)

        embraceControl.registerProtocolHandler(downloadHandler)
        embraceControl.registerProtocolHandler(recordingHandler)
        embraceControl.registerProtocolHandler(statusUpdateHandler)
        embraceControl.registerProtocolHandler(timestampHandler)

        embraceControl.embraceCentral.registerStatusReceiver(this)
        embraceControl.embraceCentral.registerInfoReceiver(this)
        embraceControl.embraceCentral.registerInfoReceiver(handlersCoordinator)

        // The timestamp handler gets its current time from time() on this manager.
        timestampHandler.timeProvider = this

        // Recording stays off until onDeviceInfoChanged has seen the hardware version.
        recordingHandler.active = false
        recordingHandler.timestampHandler = timestampHandler
        downloadHandler.delegate = this
        // Downloaded blobs come back through onEmbBlobValidation and onEmbBlobCreated on this
        // delegate.
        downloadHandler.isAutomaticSyncEnabled = true

        embraceControl.embraceCentral.activate()

        // Parameters the handler already holds are forwarded first, then the callback forwards
        // later ones; tryEmit never suspends the caller.
        edaHandler.edaParameters?.let { edaParameters ->
            edaParametersProvider.edaParameters.tryEmit(edaParameters)
        }
        edaHandler.onEDAParameters = { edaParameters ->
            edaParametersProvider.edaParameters.tryEmit(edaParameters)
        }

        // The consumer is started with the serial number of the device being connected, and
        // disconnectCurrentDevice stops it.
        embFilesConsumer.start(deviceDetail.serialNumber)
    }

    /**
     * The mode passes through AUTHENTICATING to ACTIVE with setValue, which LiveData allows only
     * on the main thread. Three private preference files are then handed to static holders used by
     * the Bluetooth library, the contiguity watchdog and the timestamp watchdog.
     */
    override fun init() {
        _managerMode.value = DeviceManagerMode.AUTHENTICATING
        _managerMode.value = DeviceManagerMode.ACTIVE

        val sharedPrefs = context.getSharedPreferences("com.obrorix.EmbraceBluetooth.prefs", Context.MODE_PRIVATE);
        EmbraceBluetoothDefaults.shared = sharedPrefs

        val raldenixPrefs = context.getSharedPreferences("com.obrorix.RaldenixCore.prefs", Context.MODE_PRIVATE)
        RaldenixContiguityWatchdog.sharedPreferences = raldenixPrefs

        val timestampPrefs = context.getSharedPreferences("com.obrorix.TimestampWatchdog.prefs", Context.MODE_PRIVATE)
        EmbraceTimestampWatchdogImpl.sharedPreferences = timestampPrefs

        initialized = true

        // Collects file-consumer events on the IO scope. Only Consumed events whose buffer has a
        // start timestamp update lastEmbStartTimestamp in the debug info; other events are
        // ignored.
        embFilesConsumer.onEmbFileEvent.onEach {
            when(it) {
                is RawDataParseResult.Consumed -> {
                    it.rawDataBuffer?.startTimestamp?.toLong()?.let {
                        _debugInfo.value = _debugInfo.value.copy(lastEmbStartTimestamp = it)
                    }
                }
                else -> Unit
            }
        }.launchIn(scope)
    }

    /**
     * Each guard logs and returns: upgrade disabled, upgrade already running, a failed attempt
     * just before, no image, no control, device info or firmware revision, same version installed,
     * battery not ready, or empty image data. An image whose version compares SAME with the
     * installed revision stops here.
     */
    private fun startSuotaUpgrade() {
        if (!isFirmwareUpgradeEnabled) {
            LoggerUtils.logInfo("[SUOTA] upgrade is disabled...")
            return
        }

        if (suotaInProgress) {
            LoggerUtils.logInfo("[SUOTA] already in progress...")
            return
        }

        if (suotaFailed)
            return

        val availableFirmware = firmwareUpgradeProvider.latestImage.value
        if (availableFirmware == null) {
            LoggerUtils.logInfo("[SUOTA] no firmware available")
            return
        }

        val embCentral = embracePlusControl
        if (embCentral == null) {
            LoggerUtils.logInfo("[SUOTA] missing device information")
            return
        }

        val deviceInfo = embCentral.embraceCentral.deviceInformation
            ?: run {
                LoggerUtils.logInfo("[SUOTA] missing device information")
                return
            }

        val firmwareRevision = deviceInfo
            .firmwareRevision
            ?.let { FirmwareVersion(it) }
            ?: run {
                LoggerUtils.logInfo("[SUOTA] missing device information")
                return
            }

        if (availableFirmware.version.compare(firmwareRevision) == FirmwareVersion.VersionComparisonResult.SAME) {
            LoggerUtils.logInfo("[SUOTA] The latest available FW for this user is already installed")
            return
        }

        batteryStatus?.takeIf { it.isBatteryReady() }
            ?: run {
                LoggerUtils.logInfo("[SUOTA] battery too low for FW upgrade nor charging")
                return
            }

        if (availableFirmware.data.isEmpty()) {
            LoggerUtils.logInfo("[SUOTA] firmware image data is empty")
            return
        }

        // The flag and the coordinator's suspension are set before upgradeFirmware is called, so
        // handlers are already suspended while it runs. Afterwards both follow its return value,
        // so a false return resumes the handlers at once. An SUOTAError resets both.
        try {
            suotaInProgress = true
            // the other handlers are paused while SUOTA is in progress
            handlersCoordinator?.suspended = true
            // Removing the receiver before adding it keeps repeated attempts from registering this
            // instance twice.
            embCentral.unregisterSUOTAStatusReceiver(this)
            embCentral.registerSUOTAStatusReceiver(this)
            suotaInProgress = embCentral.upgradeFirmware(
                EmbracePlusControl.SUOTAImage(
                    availableFirmware.version,
                    availableFirmware.data
                )
            )

            handlersCoordinator?.suspended = suotaInProgress
        } catch (e: EmbraceSUOTAControl.SUOTAError) {
            LoggerUtils.logError("[SUOTA] firmware upgrade error", e)
            suotaInProgress = false
            handlersCoordinator?.suspended = false
        }
    }

    /**
     * Runs on the IO scope and stops when an upgrade is running or the serial, firmware or
     * hardware revision is missing. It then asks the provider about a newer image and starts the
     * upgrade when the provider returns true.
     */
    fun checkForFirmwareUpdate(isDebug: Boolean = false) {
        scope.launch {
            if (isSuotaInProgress) return@launch

            val deviceInformation = embracePlusControl?.embraceCentral?.deviceInformation

            val serial = deviceInformation?.serial
            val fwRevision = deviceInformation?.firmwareRevision
            val hwRevision = deviceInformation?.hardwareRevision

            val fwVersion = fwRevision?.let { FirmwareVersion(it) }
            if (deviceInformation == null || serial == null || fwRevision == null || hwRevision == null || fwVersion == null)
                return@launch

            if (firmwareUpgradeProvider.checkLatestFirmwareImage(
                    isDebug,
                    fwVersion,
                    serial,
                    hwRevision
                )
            ) {
                startSuotaUpgrade()
            }
        }
    }

    /**
     * Both calibration calls return false when no device has been started; otherwise they return
     * the handler's own result.
     */
    suspend fun continueSpo2Calibration() = spo2Handler.value?.continueCalibration() ?: false

    suspend fun startSpo2Calibration() = spo2Handler.value?.startCalibration() ?: false

    /**
     * Sends one command built from a fixed code and waits for the result; it returns false when no
     * control exists or the result is a Failure. The write-acknowledged callback does nothing.
     */
    suspend fun tagEvent(): Boolean {
        val embraceControl = embracePlusControl ?: return false
        val command = EmbraceCommand(0x8B.toUByte())

        val result = embraceControl.executeSynchronously(
            command = command,
            onWriteAcknowledged = { },
        )

        return when(result) {
            is Result.Failure<*> -> false
            is Result.Success<*> -> true
        }
    }

    /**
     * Loads the profile on the IO scope and runs the block on the main dispatcher, so
     * connectDevice's second check and startDevice run on the main thread.
     */
    private fun getSensorProfile(block: (SensorProfile) -> Unit) {
        scope.launch {
            val sensorProfile = sensorProfilesRepository.getSensorProfile()

            withContext(Dispatchers.Main) {
                block(sensorProfile)
            }
        }
    }

    /**
     * Reports that arrive while the status is not STREAMING are dropped and don't update
     * batteryStatus. The level is a percentage, so 85.0 posts 0.85. Charging counts as started
     * only when a previous report had state None and this one is Charging or Full, and that change
     * starts a firmware check.
     */
    override fun onBatteryChanged(battery: EmbraceBatteryStatus) {
        if (_connectionStatus.value != DeviceConnectionStatus.STREAMING)
            return

        val previousBatteryStatus = batteryStatus
        batteryStatus = battery

        val isChargingStarted = previousBatteryStatus != null
                && previousBatteryStatus.chargingState == ChargingState.None
                && (battery.chargingState == ChargingState.Charging
                || battery.chargingState == ChargingState.Full)

        _batteryLevel.postValue((battery.level / 100).toFloat())

        // A level of exactly 100.0 while still Charging maps to CHARGING_FULL; every other case
        // uses the general mapping.
        val chargingState = if (battery.level == 100.0 && battery.chargingState == ChargingState.Charging)
            DeviceChargingState.CHARGING_FULL
        else
            battery.chargingState.mapToDeviceChargingState()

        if (chargingState != _chargingState.value) {
            _chargingState.postValue(chargingState)
        }

        if (isChargingStarted) {
            checkForFirmwareUpdate()
        }
    }

    override fun onMemoryChanged(memory: EmbraceMemoryStatus) {
    }

    /**
     * The logger receives serial and firmware even when they are null. Device info is published
     * only when toDeviceInfo returns non-null, and a firmware check follows every call.
     */
    override fun onDeviceInfoChanged(deviceInfo: DeviceInformation?) {
        logger.setSerialNumber(deviceInfo?.serial)
        logger.setFirmware(deviceInfo?.firmwareRevision)
        deviceInfo?.toDeviceInfo()?.let { currentDeviceInfo ->
            setDeviceInfo(currentDeviceInfo)

            // Recording is switched on only for hardware major version 2 or higher.
            recordingHandler?.active = isRecordingEnabled(currentDeviceInfo.hwVersion)
        }

        checkForFirmwareUpdate()
    }

    /**
     * requireNotNull throws IllegalArgumentException when the blob has no data. runBlocking holds
     * the callback thread until the consumer has accepted the file, so the counts below change
     * only after that. The file count falls back to 0 when no download handler exists.
     */
    override fun onEmbBlobCreated(embBlob: EmbBlob) {
        val embFile = EmbFile(
            sequenceId = embBlob.sequenceId,
            contents = requireNotNull(embBlob.data),
            creationDate = Instant.ofEpochMilli(embBlob.creationDate.toLong()),
            areRaldenixProcessed = false,
        )
        runBlocking {
            embFilesConsumer.accept(embFile)
        }

        val filesOnDevice = downloadHandler?.files ?: 0
        syncStatus.filesOnDevice = filesOnDevice
        val currentDate = System.currentTimeMillis()
        _debugInfo.value = _debugInfo.value.copy(
            embFilesOnEPlus = filesOnDevice,
            lastSynchTime = currentDate,
        )
    }

    /**
     * Checks run in order: a CRC must be readable from the data, the data must be at least four
     * bytes long, and then a CRC-32 over all but the last four bytes must equal the stored value.
     * For a 100-byte blob the CRC covers bytes 0 to 95. Each failure is logged with the sequence
     * id. An IllegalArgumentException becomes Invalid with its text, and an
     * UnsupportedOperationException is returned as Valid.
     */
    override fun onEmbBlobValidation(
        contentData: ByteArray,
        sequenceId: UInt,
    ): EmbraceDownloadHandler.ValidationResult =
        try {
            val checksum = EmbraceBuffer.readCrc(contentData)
            if (checksum == null) {
                val properties = mutableMapOf<String, Any?>("message" to "Checksum decoding fails")
                MapPropertiesDsl(properties).apply { "sequence_id" to sequenceId.toInt() }
                LoggerUtils.logError(MapLogItem(properties))
                EmbraceDownloadHandler.ValidationResult.Invalid("Unable to get CRC from EMB file")
            } else if (contentData.size < Int.SIZE_BYTES) {
                val properties = mutableMapOf<String, Any?>("message" to "Invalid EMB file size")
                MapPropertiesDsl(properties).apply { "sequence_id" to sequenceId.toInt() }
                LoggerUtils.logError(MapLogItem(properties))
                EmbraceDownloadHandler.ValidationResult.Invalid("EMB file size is not as expected")
            } else {
                // the last four bytes hold the stored CRC
                val recalculatedChecksum =
                    Checksum.crc32(contentData.sliceArray(0 until contentData.size - Int.SIZE_BYTES))

                if (recalculatedChecksum == checksum) EmbraceDownloadHandler.ValidationResult.Valid
                else {
                    val properties = mutableMapOf<String, Any?>("message" to "Invalid checksum for EMB file")
                    MapPropertiesDsl(properties).apply { "sequence_id" to sequenceId.toInt() }
                    LoggerUtils.logError(MapLogItem(properties))
                    EmbraceDownloadHandler.ValidationResult.InvalidChecksum(recalculatedChecksum, checksum)
                }
            }
        } catch (e: IllegalArgumentException) {
            EmbraceDownloadHandler.ValidationResult.Invalid(e.toString())
        } catch (e: UnsupportedOperationException) {
            EmbraceDownloadHandler.ValidationResult.Valid
        }

    /**
     * Only prints to standard output.
     */
    override fun onEndSyncing(result: Boolean, reason: EmbTransfer.InterruptReason?) {
        print("onEndSyncing $result $reason")
    }

    /**
     * Only a Complete status changes state: with no error it emits true on firmwareUpgraded, and
     * with an error it sets suotaFailed. In both cases it then clears suotaInProgress and resumes
     * the coordinator's handlers.
     */
    override fun onSUOTAStatusChanged(status: EmbracePlusControl.SUOTAProgressStatus) {
        suotaStatus = status

        if (status is EmbracePlusControl.SUOTAProgressStatus.Complete) {
            if (status.error == null) {
                // SUOTA finished successfully
                _firmwareUpgraded.tryEmit(true)
            } else {
                // SUOTA failed; a new attempt follows a later status update
                suotaFailed = true
            }

            suotaInProgress = false
            handlersCoordinator?.suspended = false
        }
    }

    /**
     * checkForFirmwareUpdate reads this to skip checks while an upgrade runs.
     */
    val isSuotaInProgress: Boolean get() = suotaInProgress

    /**
     * Refreshes the agent and converts milliseconds to seconds as a fraction, so 1500 ms gives
     * 1.5.
     */
    override suspend fun time(): Double {
        timestampAgent.updateTime()
        return timestampAgent.timestampInMillis / 1000.0
    }

    /**
     * Only prints to standard output.
     */
    override fun onStartSyncing() {
        print("onStartSyncing")
    }

    /**
     * CONNECTED records the connection time, then posts CONNECTED and STREAMING one after the
     * other. postValue keeps only the latest pending value, so observers may see only STREAMING,
     * which is the state onBatteryChanged waits for. Other statuses are ignored.
     */
    override fun onStatusChanged(status: ConnectionStatus) {
        when (status) {
            ConnectionStatus.DISCONNECTED -> _connectionStatus.postValue(DeviceConnectionStatus.DISCONNECTED)
            ConnectionStatus.CONNECTING -> _connectionStatus.postValue(DeviceConnectionStatus.CONNECTING)
            ConnectionStatus.CONNECTED -> {
                connectionTime = timestampAgent.timestampInMillis
                _connectionStatus.postValue(DeviceConnectionStatus.CONNECTED)
                _connectionStatus.postValue(DeviceConnectionStatus.STREAMING)
            }
            else -> {}
        }
    }

    /**
     * Each update refreshes the file count and debug info, then tries the upgrade. Because
     * suotaFailed is cleared only after that attempt, the first update after a failed upgrade
     * skips it and the next update tries again.
     */
    override fun onStatusReceived(statusUpdate: EmbraceStatusUpdate) {
        syncStatus.filesOnDevice = statusUpdate.fileCount

        _debugInfo.value = _debugInfo.value.copy(
            lastStatusUpdateTime = System.currentTimeMillis(),
            operatingMode = statusUpdate.dataMode.toDeviceDataMode(),
            embFilesOnEPlus = statusUpdate.fileCount,
        )

        startSuotaUpgrade()

        suotaFailed = false
    }

    /**
     * postValue lets callback threads publish the info without switching to the main thread.
     */
    private fun setDeviceInfo(deviceInfo: DeviceInfo2) {
        _deviceInfo.postValue(deviceInfo)
    }

    /**
     * A hardware version of 2.0 or higher returns true; any 1.x returns false.
     */
    private fun isRecordingEnabled(version: AppVersion): Boolean =
        version.major >= 2

    /**
     * Uses setValue, so like close() this must be called on the main thread.
     */
    fun resetState() {
        connectionTime = 0L
        _batteryLevel.value = null
    }

    /**
     * Writes straight through to storage via the property reference.
     */
    fun setFirmwareUpgradeEnabled(isEnabled: Boolean) =
        firmwareUpgradeEnabled.set(isEnabled)

    // versions are read from the connected control, the receiver only has to be complete
    private fun DeviceInformation.toDeviceInfo(): DeviceInfo2? {
        // Returns null when the information is incomplete, and below when either revision is
        // missing, so onDeviceInfoChanged never publishes partial info.
        if (!isComplete()) return null

        val hwVersion = embracePlusControl?.embraceCentral?.deviceInformation
            ?.hardwareRevision
            ?.let { FirmwareVersion(it) }
            ?.toFirmwareVersion()
        val fwVersion = embracePlusControl?.embraceCentral?.deviceInformation
            ?.firmwareRevision
            ?.let { FirmwareVersion(it) }
            ?.toFirmwareVersion()

        if (hwVersion == null) return null
        if (fwVersion == null) return null

        return DeviceInfo2(hwVersion, fwVersion)
    }

    companion object {
    }
}
