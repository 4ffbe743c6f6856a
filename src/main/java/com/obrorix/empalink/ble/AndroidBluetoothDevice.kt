/*
 * Wraps Android's BluetoothGatt for one device link at a time. connect opens the GATT connection
 * on the main thread. The request methods (MTU, service discovery, read, write, notification
 * enable) act on the current mBluetoothGatt and return false when there is none or the service or
 * characteristic is missing. Results arrive in mGattCallback, which forwards them to the Callback
 * given to connect. Connection, MTU, discovery and descriptor results are posted to the main
 * looper, while reads, writes, notifications and RSSI are passed on directly. A token stops a
 * stale connect from running, and events from any gatt other than the current one are dropped.
 */
package com.obrorix.empalink.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.obrorix.empalink.utils.EmpaLog
import java.util.UUID

class AndroidBluetoothDevice(
    private val context: Context
) : BluetoothDeviceInterface {
    companion object {
        const val TAG = "AndroidBluetoothDevice"
        val NOTIFICATION_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Shared by all instances, so every execute call queues onto the main thread and posted
         * actions run in the order they were posted.
         */
        private val handler = Handler(Looper.getMainLooper())
    }
    /**
     * Replaced on each connect, even when Bluetooth is off; when it is null, mGattCallback drops
     * every event.
     */
    internal var callback: BluetoothDeviceInterface.Callback? = null
    /**
     * Assigned only inside the block posted by connect, so it stays null until that block runs and
     * request methods return false in that gap.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    /**
     * Identity of the latest connect; close clears it and a newer connect replaces it, so an older
     * posted block sees a mismatch and skips connectGatt.
     */
    private var connectToken: Any? = null

    override fun isBluetoothAvailable(): Boolean {
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    override fun connect(bluetoothDevice: BluetoothDevice, callback: BluetoothDeviceInterface.Callback) {
        this.callback = callback
        // Returning here invokes no callback, so the caller receives no failure event for this
        // attempt.
        if (!isBluetoothAvailable()) {
            EmpaLog.i(TAG, "bluetooth off")
            return
        }

        /*
        connectGatt is launched asynchronously on the main thread,
        and a previous mBluetoothGatt is closed afterwards
        */
        val localGatt = if (mBluetoothGatt != null) {
            // Detaching the old gatt now makes its late events fail the check in
            // onConnectionStateChange; it is closed only after the new connectGatt call.
            EmpaLog.d(TAG, "previous mBluetoothGatt exist")
            val gatt = mBluetoothGatt
            mBluetoothGatt = null
            gatt
        } else {
            null
        }
        if (mBluetoothGatt == null) {
            EmpaLog.d(TAG, "mBluetoothGatt is null")
            // Marks the state as connecting (1), so a later DISCONNECTED event is reported as
            // onFailedToConnect rather than onDisconnect.
            mGattCallback.connecting()
            val token = Any()
            connectToken = token
            execute {
                // If close or another connect ran before this block, the token differs and no gatt
                // is created, but localGatt below is still closed.
                if (connectToken === token) mBluetoothGatt = when {
                    // autoConnect is false, so a direct attempt is made; O and later also pass the
                    // LE 1M PHY mask, M and later force LE transport.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        EmpaLog.d(TAG, "connectGatt O")
                        bluetoothDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK)
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                        EmpaLog.d(TAG, "connectGatt M")
                        bluetoothDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                    }
                    else -> {
                        EmpaLog.d(TAG, "connectGatt <N")
                        bluetoothDevice.connectGatt(context, false, mGattCallback)
                    }
                }
                try {
                    localGatt?.close()
                } catch (e: Exception) {
                    EmpaLog.w(TAG, e.localizedMessage ?: "")
                }
            }
        }
    }

    override fun close() {
        try {
            // Exceptions from close are swallowed; the finally block still clears the gatt and
            // token, so request methods return false and any pending connect block skips.
            mBluetoothGatt?.close()
        } catch (e: Exception) {
        } finally {
            mBluetoothGatt = null
            connectToken = null
        }
    }

    /**
     * True only means the request was issued; the result comes through onMtuChanged, and a failed
     * MTU change is only logged with no callback.
     */
    override fun requestMtu(mtu: Int): Boolean {
        return mBluetoothGatt?.requestMtu(mtu) ?: false
    }

    override fun discoverServices(): Boolean {
        return mBluetoothGatt?.discoverServices() ?: false
    }

    override fun readCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): Boolean {
        val service = mBluetoothGatt?.getService(serviceUUID) ?: return false
            val characteristic = service.getCharacteristic(characteristicUUID) ?: return false
            return mBluetoothGatt?.readCharacteristic(characteristic) ?: false
    }

    /**
     * The default write type is set before writing; the outcome arrives through
     * onCharacteristicWrite.
     */
    override fun writeCharacteristic(serviceUUID: UUID, characteristicUUID: UUID, values: ByteArray): Boolean {
        val service = mBluetoothGatt?.getService(serviceUUID) ?: return false
        val c = service.getCharacteristic(characteristicUUID) ?: return false
        c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        c.value = values
        return mBluetoothGatt?.writeCharacteristic(c) ?: return false
    }

    /**
     * Enables notifications locally and then writes ENABLE_NOTIFICATION_VALUE to the 0x2902
     * descriptor; if the descriptor is missing, the method returns false with local notification
     * already enabled.
     */
    override fun writeDescriptor(serviceUUID: UUID, characteristicUUID: UUID): Boolean {
        val service = mBluetoothGatt?.getService(serviceUUID) ?: return false
        val characteristic = service.getCharacteristic(characteristicUUID) ?: return false
        mBluetoothGatt?.setCharacteristicNotification(characteristic, true) //necessary for having notifications in onCharacteristicChanged
        val descriptor = characteristic.getDescriptor(NOTIFICATION_UUID) ?: return false
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return mBluetoothGatt?.writeDescriptor(descriptor) ?: false
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        // Used only in log lines, to show the previous status beside the new one.
        private var lastGattStatus = 0
        // Holds the last connection state, starting at 0 and set to 1 by connecting();
        // onConnectionStateChange reads it to tell a dropped link from a failed attempt.
        private var lastGattNewState = 0 //BluetoothGatt.STATE_DISCONNECTED
        fun connecting() {
            lastGattNewState = 1 //BluetoothGatt.STATE_CONNECTING
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            // Drops events from a gatt that connect has already detached or close has cleared.
            if (gatt != mBluetoothGatt) {
                EmpaLog.w(TAG, "onConnectionStateChange • WRONG GATT, last: $gatt/$mBluetoothGatt, status  $status/$lastGattStatus newState $newState/$lastGattNewState")
                return
            }
            // Captured before the update so the decision compares against the previous state. For
            // example, oldState 2 (connected) with new state 0 gives onDisconnect, and oldState 1
            // with new state 0 gives onFailedToConnect.
            val oldState = lastGattNewState
            EmpaLog.i(TAG, "onConnectionStateChange • gatt $gatt status $status/$lastGattStatus newState $newState/$lastGattNewState")
            lastGattStatus = status
            lastGattNewState = newState
            execute {
                when {
                    newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS -> {
                        callback?.onConnect()
                    }
                    newState == BluetoothProfile.STATE_DISCONNECTED && oldState == BluetoothProfile.STATE_CONNECTED -> {
                        callback?.onDisconnect(status)
                    }
                    newState == BluetoothProfile.STATE_DISCONNECTED && oldState == 1 -> {
                        callback?.onFailedToConnect(status)
                    }
                    else -> {
                        // This branch also covers CONNECTED with a non-success status, which is
                        // reported as a failed connection.
                        callback?.onFailedToConnect(status)
                    }
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EmpaLog.d(TAG, "GATT onMtuChanged - status: $status")
                execute { callback?.onMtuChanged() }
            } else {
                EmpaLog.i(TAG, "GATT onMtuChanged failed - status: $status")
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EmpaLog.d(TAG, "onServicesDiscovered: $status")
                execute { callback?.onServicesDiscovered() }
            } else {
                EmpaLog.i(TAG, "GATT status onServicesDiscovered failed - status: $status")
            }
        }

        // Runs directly on the GATT callback thread, not posted, and reports only successful
        // reads.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback?.onCharacteristicRead(characteristic)
            }
        }

        // Called directly, for both outcomes, with a success flag.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback?.onCharacteristicWrite(true, characteristic)
            } else {
                EmpaLog.d(TAG, "GATT status onCharacteristicWrite: $status")
                callback?.onCharacteristicWrite(false, characteristic)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful descriptor writes reach the callback; failures are logged.
                execute { callback?.onDescriptorWrite(descriptor) }
            } else {
                EmpaLog.i(TAG, "GATT status onDescriptorWrite: $status")
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            super.onCharacteristicChanged(gatt, characteristic)
            // The copy gives the callback an array detached from characteristic.value, so later
            // changes to that value do not alter it.
            val data = characteristic.value
            val scopy = ByteArray(data.size)
            System.arraycopy(data, 0, scopy, 0, data.size)
            callback?.onDataReceived(characteristic, scopy)
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EmpaLog.d(TAG, "RSSI: $rssi - status $status")
                // Called directly; failed reads are only logged.
                callback?.onReadRssi(rssi)
            } else {
                EmpaLog.d(TAG, "GATT status onReadRemoteRssi: $status")
            }
        }
    }

    /**
     * Every action posted here runs on the main looper after the current GATT callback returns.
     */
    private fun execute(action: () -> Unit) {
        handler.post { action() }
    }
}
