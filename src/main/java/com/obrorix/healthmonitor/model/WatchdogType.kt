/*
 * Five watchdog categories: device, battery, data, app and internet.
 */
package com.obrorix.healthmonitor.model

enum class WatchdogType {

    DEVICE,
    BATTERY,
    DATA,
    APP,
    INTERNET

}
