/*
 * Defines the heart-rate tile as a VelmemexItem with a fixed type, icon, label and unit, and with
 * nullable value, median and status. Status defaults to DISABLED. Payload compares this tile with
 * a newer one so the adapter can redraw only the field that changed.
 */
package app.aura

import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.model.VelmemexModelType

data class HeartRateModel(
    override val value: Int? = null,
    override val median: Int? = null,
    override val status: VelmemexModelStatus? = VelmemexModelStatus.DISABLED
) : VelmemexItem(
    type = VelmemexModelType.HEART_RATE,
    imageResource = R.drawable.ic_hr,
    labelResource = R.string.heart_rate_label,
    unitOfMeasure = R.string.heart_rate_measure,
    value = value,
    median = median,
    status = status
) {
    override fun payload(other: Any): AdapterItem.Payloadable =
        if (other is HeartRateModel) {
            // Fields are checked in the order value, median, status, and only the first difference
            // is returned. If value and status both change, the result is ValueChanged alone. Any
            // other type of item gives EmptyPayload.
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
