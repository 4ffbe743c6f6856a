/*
 * Device models that the device logic tells apart.
 */
package com.obrorix.healthmonitor.logic.device

enum class DeviceType {
    E4,
    EMBRACE2,
    EMBRACE_PLUS;
}
