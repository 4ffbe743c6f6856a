/*
 * Bluetooth availability states. The companion maps adapter state integers so that only STATE_ON
 * yields On, while turning on, turning off and any unknown value all yield Off.
 */
package com.obrorix.embracebluetooth.core

import android.bluetooth.BluetoothAdapter

enum class BluetoothState {
    Unavailable,
    Unauthorized,
    Undetermined,
    Off,
    On;

    companion object {
        // Maps a BluetoothAdapter state value to a BluetoothState
        internal operator fun invoke(state: Int): BluetoothState = when (state) {
            BluetoothAdapter.STATE_OFF -> Off
            BluetoothAdapter.STATE_TURNING_ON -> Off
            BluetoothAdapter.STATE_ON -> On
            BluetoothAdapter.STATE_TURNING_OFF -> Off
            else -> Off
        }
    }
}
