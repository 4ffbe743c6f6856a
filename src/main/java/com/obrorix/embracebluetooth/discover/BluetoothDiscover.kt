package com.obrorix.embracebluetooth.discover

interface BluetoothDiscover {

    /**
     * This method starts the discovering of devices.
     */
    fun start(scanMode: EmbraceDiscoverScanMode)

    /**
     * This method stops the discovering of devices.
     */
    fun stop()

    /**
     * Receivers are notified of nearby device lists and of Bluetooth availability changes.
     */
    fun register(receiver: EmbraceDiscoverReceiver)
    fun unregister(receiver: EmbraceDiscoverReceiver)
}
