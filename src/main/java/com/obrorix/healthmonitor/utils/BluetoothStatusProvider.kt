/*
 * Declares two Boolean queries: whether Bluetooth is enabled and whether Bluetooth 5 is supported.
 */
package com.obrorix.healthmonitor.utils

interface BluetoothStatusProvider {
    fun isBluetoothEnabled(): Boolean
    fun isBluetooth5Supported(): Boolean

}
