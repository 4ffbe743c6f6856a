/*
 * Charging states of the connected device, with UNDETERMINED kept apart from NONE.
 */
package com.obrorix.healthmonitor.logic.device

enum class DeviceChargingState {
    UNDETERMINED,
    NONE,
    CHARGING,
    CHARGING_FULL,
    ;
}
