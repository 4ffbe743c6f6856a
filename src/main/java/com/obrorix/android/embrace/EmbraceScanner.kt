/*
 * Callback contract for a Bluetooth scan, which yields either the found devices keyed by string or
 * an error.
 */
package com.obrorix.android.embrace

import android.bluetooth.BluetoothDevice

import java.util.LinkedHashMap

interface EmbraceScanner {
    interface Callback {
        fun onScanComplete(embraceDevices: LinkedHashMap<String, BluetoothDevice>)
        fun onScanFailed(error: EmbraceScannerError)
    }
}
