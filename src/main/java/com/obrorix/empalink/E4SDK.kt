package com.obrorix.empalink

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.obrorix.empalink.auth.AuthAgent
import com.obrorix.empalink.ble.E4AgentState
import com.obrorix.empalink.ble.E4Device
import com.obrorix.empalink.delegate.SdkListener
import com.obrorix.empalink.delegate.SignalDelegate
import com.obrorix.empalink.model.DeviceInfo
import com.obrorix.empalink.session.E4SessionManager
import com.obrorix.empalink.utils.DeviceLabelHandler
import com.obrorix.empalink.utils.EmpaLog
import java.util.Date

/**
 * The [E4SDK] class provides methods for interacting with Obrorix's SDK,
 * including connecting to devices, performing API key authentication
 * and disconnecting.
 *
 * It also handles authentication and manages device connections and sessions.
 */
class E4SDK(
    context: Context,
    private val authAgent: AuthAgent,
    private val e4SessionManager: E4SessionManager,
    private val labelHandler: DeviceLabelHandler,
    signalDelegate: SignalDelegate,
    private val sdkListener: SdkListener
) : ManagerInterface {

    // Properties
    private var apiKey: String? = null
    /**
     * Receives this SDK as its ManagerInterface, so device status changes come back through
     * notifyE4StatusChange.
     */
    val e4Device = E4Device(context, this, signalDelegate)

    /**
     * Moves Idle to Authenticating to Active, or back to Idle when login fails. Only setState
     * changes it.
     */
    private var state: SdkState = SdkState.Idle

    // Public methods

    /**
     * Authenticates the SDK using the provided API key.
     *
     * @param apiKey The API key to authenticate with.
     */
    fun authenticateWithAPIKey(apiKey: String?) {
        // The key is stored before authenticate runs, so a null key makes authenticate throw.
        this.apiKey = apiKey
        authenticate()
    }

    /**
     * Initiates a connection to the specified Obrorix device.
     * Does nothing unless the SDK is active.
     *
     * @param deviceInfo The device information used to establish a connection.
     */
    fun connectDevice(deviceInfo: DeviceInfo) {
        // Calls made before authentication succeeds are ignored without any error.
        if (state != SdkState.Active) return

        // The native side gets the device details before the connection starts. The last argument,
        // isInCall, is always 0 here.
        EmpaLinkCWrapper.setDeviceInfo(
            deviceInfo.getHardwareId(),
            deviceInfo.getDeviceType(),
            deviceInfo.getHwMajorVersion(),
            deviceInfo.getHwMinorVersion(),
            deviceInfo.getFwMajorVersion(),
            deviceInfo.getFwMinorVersion(),
            deviceInfo.getFwRevVersion(),
            deviceInfo.getFwBuildVersion(),
            0
        )
        e4Device.connectDevice(deviceInfo)
    }

    /**
     * Disconnects from the currently connected Obrorix device, if any.
     *
     * @param forget Passed on to [E4Device.disconnect].
     */
    fun disconnect(forget: Boolean = false) {
        e4Device.disconnect(forget)
    }

    /**
     * Gets the timestamp in milliseconds provided by the SDK listener.
     *
     * @return The timestamp in milliseconds.
     */
    override fun getTimestampInMillis(): Long {
        return sdkListener.getTimestampInMillis()
    }

    /**
     * Notifies the SDK of a change in the Obrorix device's status.
     *
     * @param newStatus The new status of the Obrorix device.
     */
    override fun notifyE4StatusChange(newStatus: E4AgentState) {
        // Disconnected closes session files and uploads, and Streaming opens a new session. The
        // listener hears every state afterwards.
        when (newStatus) {
            E4AgentState.Disconnected -> sessionDidEndOnRequest()
            E4AgentState.Streaming -> startStreaming()
            else -> {}
        }

        sdkListener.onE4StatusChange(newStatus)
    }

    /**
     * Builds a [DeviceInfo] for the Bluetooth device with the given address,
     * using the information of the current device.
     *
     * @param address The Bluetooth address of the device.
     * @return A [DeviceInfo], or null if the device or the current device information is unavailable.
     */
    fun retrieveDeviceWithSystemIdentifier(address: String): DeviceInfo? {
        // The address must be a valid MAC address, because getRemoteDevice rejects malformed ones
        // with IllegalArgumentException.
        val bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) ?: return null
        // Identity and version fields come from the currently known device, not from the device at
        // this address.
        val deviceInfo = e4Device.deviceInfo ?: return null
        return DeviceInfo(
            bluetoothDevice,
            address,
            deviceInfo.getHardwareId(),
            deviceInfo.getSerialNumber(),
            deviceInfo.getDeviceType(),
            deviceInfo.getHwMajorVersion(),
            deviceInfo.getHwMinorVersion(),
            deviceInfo.getFwMajorVersion(),
            deviceInfo.getFwMinorVersion(),
            deviceInfo.getFwRevVersion(),
            deviceInfo.getFwBuildVersion(),
            deviceInfo.getAdvertisingName()
        )
    }

    // Private methods

    private fun authenticate() {
        val key = apiKey ?: throw RuntimeException("API key not set")
        // Authentication only runs from Idle, so a repeat call during or after login throws.
        if (state != SdkState.Idle) throw RuntimeException("Status is not INITIAL")
        setState(SdkState.Authenticating)
        // Whichever callback runs moves the state out of Authenticating.
        authAgent.doLogin(
            key,
            { _: String ->
                didAuthenticate(true)
                e4SessionManager.harvestAndUpload()
            },
            { EmpaLog.e(TAG, "E4 authentication backend failed"); didAuthenticate(false) }
        )
    }

    private fun closeFile() {
        EmpaLinkCWrapper.closeFiles()
    }

    private fun didAuthenticate(isSuccess: Boolean) {
        if (isSuccess) {
            setState(SdkState.Active)
            labelHandler.downloadLabelFile()
        } else {
            setState(SdkState.Idle)
        }
        if (isSuccess) {
            e4SessionManager.harvestAndUpload()
        }
    }

    private fun sessionDidEndOnRequest() {
        // No session means streaming never started, so there are no files to close or upload.
        if (e4SessionManager.currentSessionId == null) {
            EmpaLog.w(TAG, "Device disconnected before starting a session")
            return
        }

        // Native files are closed first and then harvested for upload; the closed log is no longer
        // the open session.
        closeFile()
        e4SessionManager.currentSessionId = null
        e4SessionManager.harvestAndUpload()
    }

    private fun setState(newState: SdkState) {
        // Repeated states are not reported to the listener.
        if (state == newState) return
        state = newState
        sdkListener.onSdkStatusChange(state)
    }

    private fun startStreaming() {
        // This is epoch seconds with a millisecond fraction, for example 1500 ms gives 1.5.
        val timeInSeconds = Date().time / 1000.0
        // Without a known hardware id, no session is created and the native side is not told that
        // streaming started.
        val hardwareId = e4Device.deviceInfo?.getHardwareId() ?: return
        val sessionId = e4SessionManager.createNewSession(timeInSeconds, hardwareId)
        EmpaLinkCWrapper.afterStreamingStarts(
            timeInSeconds,
            sessionId,
            e4SessionManager.getMemoryDumpPath(),
            e4SessionManager.currentSessionId
        )
    }

    companion object {

        /**
         * EmpaLinkCWrapper's external functions resolve against this library, so E4SDK must be
         * loaded before any of them is called.
         */
        init {
            System.loadLibrary("EmpaC")
        }

        private const val TAG = "EmpaDeviceManager"
    }
}
