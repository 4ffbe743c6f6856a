/*
 * Callbacks to the Embrace client for schema characteristics that are ready for writing and for
 * write results, with a null error meaning success.
 */
package com.obrorix.embracebluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.obrorix.embracebluetooth.core.BluetoothPeripheral

interface EmbraceCentralDelegate {

    fun onCharacteristicReadyForWriting(characteristic: BluetoothGattCharacteristic, peripheral: BluetoothPeripheral)

    fun onCharacteristicWrite(characteristic: BluetoothGattCharacteristic, error: Error?)

}
