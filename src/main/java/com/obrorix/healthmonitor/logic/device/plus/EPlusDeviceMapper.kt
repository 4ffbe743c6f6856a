/*
 * Maps an advertising device to a Device and returns null when no mapping is possible.
 */
package com.obrorix.healthmonitor.logic.device.plus

import app.device.model.Device
import com.obrorix.embracebluetooth.model.EmbraceAdvertisingDevice

interface EPlusDeviceMapper {

    fun mapToDevice(device: EmbraceAdvertisingDevice): Device?

}
