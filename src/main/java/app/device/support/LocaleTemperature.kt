/*
 * Temperature unit helpers driven by locale.
 */
package app.device.support

import java.util.Locale

internal fun Locale.isNonUsLocale(): Boolean = country != Locale.US.country

internal fun celsiusToFahrenheit(celsius: Float?): Float? {
    celsius ?: return null

    // 37 °C becomes 98.6 °F.
    return (celsius * 1.8f) + 32
}
