/*
 * Converts the Bluetooth library's charging states into the app's device states, one to one, so
 * the rest of the app never depends on the library type.
 */
package app.raldenix.dsp

import com.obrorix.embracebluetooth.model.ChargingState
import com.obrorix.healthmonitor.logic.device.DeviceChargingState

/**
 * Maps [ChargingState] to own definition: [DeviceChargingState]
 */
internal fun ChargingState.mapToDeviceChargingState() = when (this) {
    ChargingState.Undetermined -> DeviceChargingState.UNDETERMINED
    ChargingState.None -> DeviceChargingState.NONE
    ChargingState.Charging -> DeviceChargingState.CHARGING
    // The when has no else branch, so a new library state breaks compilation until a branch is
    // added here.
    ChargingState.Full -> DeviceChargingState.CHARGING_FULL
}
