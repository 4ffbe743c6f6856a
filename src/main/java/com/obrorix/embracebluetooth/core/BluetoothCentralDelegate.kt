package com.obrorix.embracebluetooth.core

/**
 * Receives central-level events: adapter state, connect results and disconnects.
 */
interface BluetoothCentralDelegate {
    // Called when the central's Bluetooth state updates.
    fun didUpdateState(newState: BluetoothState)

    // Called when the central connects peripheral.
    fun didConnect(peripheral: BluetoothPeripheral)

    fun didDisconnect(peripheral: BluetoothPeripheral)

    // Called when the central failed to connect to the peripheral.
    fun didFailToConnect(error: CentralManager.ConnectionError)
}
