/*
 * Drives one BLE link to the wristband: connect, discover services, enable notifications one
 * characteristic at a time, write the start command, then feed incoming packets to the native
 * wrapper. Bluetooth callbacks arrive through AndroidBluetoothDevice. Work on EmpaLinkCWrapper is
 * posted to a SerialQueue held in the companion object, so every instance shares it. state moves
 * from Disconnected to Connecting, Connected and then Streaming, and the manager is told of each
 * real change. A failed connect or any disconnection queues a reset and returns the state to
 * Disconnected.
 */
package com.obrorix.empalink.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import com.obrorix.empalink.Constants
import com.obrorix.empalink.DeviceInformationService
import com.obrorix.empalink.EmpaLinkCWrapper
import com.obrorix.empalink.ManagerInterface
import com.obrorix.empalink.delegate.SignalDelegate
import com.obrorix.empalink.model.DeviceInfo
import com.obrorix.empalink.utils.EmpaLog
import com.obrorix.empalink.utils.SerialQueue

class E4Device(
    private val context: Context, private val manager: ManagerInterface, signalDelegate: SignalDelegate
) : BluetoothDeviceInterface.Callback {

    private val deviceInterface = AndroidBluetoothDevice(context)
    /**
     * Set on connect. It is replaced by a copy that adds the values read from the model number
     * characteristic, and it is cleared only by disconnect(true).
     */
    var deviceInfo: DeviceInfo? = null
        private set

    init {
        // Queued before the reset, so the wrapper is initialised before its counters and sample
        // rate are touched.
        execute(InitWrapperTask(signalDelegate))
        reset()
    }

    private fun afterDisconnection() {
        EmpaLog.d(TAG, "afterDisconnection")
        reset()
        // The reset is only queued at this point, so the manager may see Disconnected before the
        // reset task has run.
        state = E4AgentState.Disconnected
    }

    private fun execute(task: () -> Unit) {
        // The queue is a companion field, so tasks from all E4Device instances are ordered
        // together.
        queue.async(task)
    }

    /**
     * Reached through a task posted from onDescriptorWrite. The preparation task below is only
     * posted here, so the start command may be written before that task has run.
     */
    private fun initStreaming() {
        EmpaLog.d(TAG, "initStreaming() - ${Thread.currentThread()}")
        execute(object : () -> Unit {
            private fun runStartStreaming() {
                EmpaLinkCWrapper.beforeStreamingStarts(context.filesDir.absolutePath)
                EmpaLinkCWrapper.resetCounters()
            }

            override fun invoke() {
                runStartStreaming()
            }
        })

        val timestamp = manager.getTimestampInMillis()
        EmpaLog.i(TAG, "Timestamp: $timestamp")
        val command = E4Commands.prepareStartStreamingCommand(timestamp)
        // Connected is set only if the write is accepted. Otherwise the state stays Connecting and
        // onDataReceived keeps dropping packets.
        if (deviceInterface.writeCharacteristic(Constants.CMD_SERVICE, Constants.CMD_CHARACTERISTIC, command)) {
            state = E4AgentState.Connected
        }
    }

    private fun reset() {
        execute(ResetSampleRateTask)
    }

    @Volatile
    var state: E4AgentState = E4AgentState.Disconnected
        private set(value) {
            // Assigning the current value returns early, so the manager is notified only on an
            // actual change.
            if (field == value) {
                return
            }
            field = value
            manager.notifyE4StatusChange(value)
        }

    fun connectDevice(device: DeviceInfo) {
        deviceInfo = device
        // Set before connect is called, so callbacks fired during the connect already see
        // Connecting.
        state = E4AgentState.Connecting
        deviceInterface.connect(device.device, this)
    }

    fun disconnect(clearDeviceInfo: Boolean = false) {
        deviceInterface.close()
        // Runs here without waiting for onDisconnect. If that callback also arrives, the setter
        // ignores the repeated Disconnected, but a second reset is queued.
        afterDisconnection()
        if (clearDeviceInfo) {
            deviceInfo = null
        }
    }

    override fun onConnect() {
        EmpaLog.d(TAG, "onConnect")
        deviceInterface.discoverServices()
    }

    override fun onDisconnect(status: Int) {
        EmpaLog.d(TAG, "onDisconnect")
        afterDisconnection()
    }

    override fun onFailedToConnect(status: Int) {
        EmpaLog.d(TAG, "onFailedToConnect")
        afterDisconnection()
    }

    override fun onServicesDiscovered() {
        EmpaLog.d(TAG, "device connected \u2022 services discovered")
        // Starts the notification chain with BVP. onDescriptorWrite continues it.
        deviceInterface.writeDescriptor(Constants.SENSOR_SERVICE, Constants.BVP_CHARACTERISTIC)
    }

    override fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value ?: return
        // Values shorter than 10 bytes are ignored, although only indices 2 to 6 are read.
        if (value.size >= 10) {
            if (characteristic.uuid == DeviceInformationService.modelNumber) {
                val deviceInfo = deviceInfo ?: return
                val hardwareId = value[2].toInt() and 0xff
                val serialNumber = value[3].toInt() and 0xff
                val deviceType = value[4].toInt() and 0xff
                // Little-endian 16-bit value. For example, bytes 0x34 then 0x12 give 0x1234, which
                // is 4660.
                val hwMajorVersion = ((value[5].toInt() and 0xff) + ((value[6].toInt() and 0xff) shl 8))
                // The arguments are positional, so their order must match the DeviceInfo
                // constructor. The existing fields are kept and the values just read are added
                // after them.
                this.deviceInfo = DeviceInfo(
                    deviceInfo.device,
                    deviceInfo.address,
                    deviceInfo.hardwareId,
                    deviceInfo.serialNumber,
                    deviceInfo.deviceType,
                    deviceInfo.hwMajorVersion,
                    deviceInfo.hwMinorVersion,
                    hardwareId,
                    serialNumber,
                    deviceType,
                    hwMajorVersion,
                    deviceInfo.advertisingName
                )
            }
        }
    }

    override fun onCharacteristicWrite(success: Boolean, characteristic: BluetoothGattCharacteristic) {
        if (characteristic.uuid == Constants.CMD_CHARACTERISTIC) {
            // The model number is read once the start command's write completes. Its callback can
            // come before the queue thread moves the state from Connecting to Connected.
            if (state == E4AgentState.Connected || state == E4AgentState.Connecting) {
                deviceInterface.readCharacteristic(
                    DeviceInformationService.deviceInformation, DeviceInformationService.modelNumber
                )
            }
        }
    }

    override fun onDataReceived(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
        // Packets that arrive before the start command is accepted are dropped without being
        // queued.
        if (state == E4AgentState.Connecting || state == E4AgentState.Disconnected) {
            EmpaLog.d(TAG, "onDataReceived \u2022 before isStreamingRequested")
            return
        }

        if (state == E4AgentState.Connected) {
            // Only the first packet after Connected switches the state to Streaming. Later packets
            // skip this.
            state = E4AgentState.Streaming
            EmpaLog.d(TAG, "onCharacteristicChanged \u2022 startStreaming")
        }
        // Queued, so packets reach the native wrapper in arrival order, behind the setup tasks
        // already posted.
        execute(DataPacketTask(data, characteristic))
    }

    override fun onDescriptorWrite(descriptor: BluetoothGattDescriptor) {
        // Writes to any descriptor other than NOTIFICATION_UUID do not advance the chain.
        if (AndroidBluetoothDevice.NOTIFICATION_UUID != descriptor.uuid) return
        val characteristicUUID = descriptor.characteristic.uuid
        EmpaLog.d(TAG, "onDescriptorWrite $characteristicUUID")
        // Notifications are enabled one characteristic at a time; each completed write triggers the next one.
        if (characteristicUUID == Constants.BVP_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (BVP_CHARACTERISTIC)")
            deviceInterface.writeDescriptor(Constants.SENSOR_SERVICE, Constants.GSR_CHARACTERISTIC)
        } else if (characteristicUUID == Constants.GSR_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (GSR_CHARACTERISTIC)")
            deviceInterface.writeDescriptor(Constants.SENSOR_SERVICE, Constants.ACC_CHARACTERISTIC)
        } else if (characteristicUUID == Constants.ACC_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (ACC_CHARACTERISTIC)")
            deviceInterface.writeDescriptor(Constants.SENSOR_SERVICE, Constants.ST_CHARACTERISTIC)
        } else if (characteristicUUID == Constants.ST_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (ST_CHARACTERISTIC)")
            // Battery and control belong to STATUS_SERVICE, not SENSOR_SERVICE.
            deviceInterface.writeDescriptor(Constants.STATUS_SERVICE, Constants.BATTERY_CHARACTERISTIC)
        } else if (characteristicUUID == Constants.BATTERY_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (BATTERY_CHARACTERISTIC)")
            deviceInterface.writeDescriptor(Constants.STATUS_SERVICE, Constants.CONTROL_CHARACTERISTIC)
        } else if (characteristicUUID == Constants.CONTROL_CHARACTERISTIC) {
            EmpaLog.d(TAG, "onDescriptorWrite (CONTROL_CHARACTERISTIC)")
            // The last write in the chain hands off to initStreaming through the queue, after any
            // tasks already queued.
            execute(object : () -> Unit {
                private fun runInitStreaming() {
                    initStreaming()
                }

                override fun invoke() {
                    runInitStreaming()
                }
            })
        }
    }

    override fun onReadRssi(rssi: Int) {
    }

    override fun onMtuChanged() {
    }

    companion object {
        /**
         * Restored by ResetSampleRateTask on every reset.
         */
        const val BASE_BVP_SAMPLE_RATE = 63.997037
        const val TAG = "E4Link"
        private val queue = SerialQueue("E4Link")
    }
}
