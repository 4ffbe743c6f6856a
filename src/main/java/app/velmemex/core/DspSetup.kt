/*
 * Holds a processing configuration built from the biomarkers library enums, where the sampling
 * rate and temperature rate may be null.
 */
package app.velmemex.core

import com.obrorix.biomarkerscore.DSPDeviceType
import com.obrorix.biomarkerscore.DSPProcessingMode
import com.obrorix.biomarkerscore.DSPSamplingRate
import com.obrorix.biomarkerscore.DSPTemperatureRate

data class DspSetup(val deviceType: DSPDeviceType,
                    val mode: DSPProcessingMode,
                    val rate: DSPSamplingRate?,
                    val temperatureRate: DSPTemperatureRate?,
                    val isEdaPrecise: Boolean) {
    /**
     * Builds a map of strings, with a null rate or temperature rate written as "-", so every key
     * always has a non-null value.
     */
    fun toMap(): Map<String, Any> =
            mapOf("deviceType" to deviceType.toString(),
                    "mode" to mode.toString(),
                    "rate" to (rate?.toString() ?: "-"),
                    "temperatureRate" to (temperatureRate?.toString() ?: "-"),
                    "isEDAPrecise" to isEdaPrecise.toString())

    /**
     * Unlike toMap, this prints a null rate as "null" and labels the class DSPSetup.
     */
    override fun toString() = buildString {
        append("DSPSetup(")
        append("deviceType=$deviceType, ")
        append("mode=$mode, ")
        append("rate=$rate, ")
        append("temperatureRate=$temperatureRate, ")
        append("isEDAPrecise=$isEdaPrecise")
        append(")")
    }
}
