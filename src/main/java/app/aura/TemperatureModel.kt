/*
 * Defines the temperature tile as a VelmemexItem with nullable Float value and median. Status
 * defaults to DISABLED. Its unit label depends on the device locale. Payload tells the adapter
 * which one field changed between two temperature models.
 */
package app.aura

import app.device.support.isNonUsLocale
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.model.VelmemexModelType
import java.util.Locale

data class TemperatureModel(
    override val value: Float? = null,
    override val median: Float? = null,
    override val status: VelmemexModelStatus? = VelmemexModelStatus.DISABLED
) : VelmemexItem(
    type = VelmemexModelType.TEMPERATURE,
    imageResource = R.drawable.ic_temperature,
    labelResource = R.string.temperature_label,
    unitOfMeasure = if (Locale.getDefault().isNonUsLocale()) {
        R.string.temperature_celsius
    } else {
        R.string.temperature_fahrenheit
    },
    value = value,
    median = median,
    status = status
) {
    override fun payload(other: Any): AdapterItem.Payloadable =
        if (other is TemperatureModel) {
            // Value is checked first, then median, then status, so only the earliest difference is
            // reported. A non-temperature item gives EmptyPayload.
            when {
                value != other.value -> VelmemexItem.VelmemexPayload.ValueChanged(other.value)
                median != other.median -> VelmemexItem.VelmemexPayload.LastAverageChanged(other.median)
                status != other.status -> VelmemexItem.VelmemexPayload.StatusChanged(other.status)
                else -> AdapterItem.Payloadable.EmptyPayload
            }
        } else {
            AdapterItem.Payloadable.EmptyPayload
        }
}
