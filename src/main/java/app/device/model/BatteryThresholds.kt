/*
 * Groups four battery threshold integers into one immutable value with structural equality.
 */
package app.device.model

data class BatteryThresholds(
    val chargeNow: Int,
    val low: Int,
    val high: Int,
    val full: Int
)
