/*
 * Holds the standard Bluetooth Device Information service UUID and its Model Number characteristic
 * UUID.
 */
package com.obrorix.empalink

import java.util.UUID

class DeviceInformationService {

    companion object {
        val deviceInformation: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")
        val modelNumber: UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
    }
}
