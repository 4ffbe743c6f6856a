/*
 * Accuracy level an NTP result carries. NTPTelemetry records it by name.
 */
package com.obrorix.embracebluetooth.embraceplus

enum class NTPTimeAccuracy {
    REDUCED,
    BEST,
}
