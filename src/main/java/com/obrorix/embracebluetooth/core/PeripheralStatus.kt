package com.obrorix.embracebluetooth.core

enum class PeripheralStatus(val rawValue: Int) {
	/**
	 * BluetoothPeripheral status is undetermined
	 */
	Undetermined(0),
	
	/**
	 * BluetoothPeripheral is attempting to establish a connection
	 */
	Connecting(1),
	
	/**
	 * BluetoothPeripheral is connected to Android
	 */
	Connected(2),
	
	/**
	 * BluetoothPeripheral is attempting to disconnect
	 */
	Disconnecting(3),
	
	/**
	 * BluetoothPeripheral is not associated to the BLE device
	 */
	Disconnected(4);
	
	companion object {
		/**
		 * Maps a raw value to its case, or null outside 0 to 4; PeripheralStatus(2) is Connected.
		 */
		operator fun invoke(rawValue: Int): PeripheralStatus? =
			values().firstOrNull { it.rawValue == rawValue }
	}
}
