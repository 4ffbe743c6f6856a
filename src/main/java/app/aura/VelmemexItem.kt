package app.aura

import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.VelmemexModelStatus
import com.obrorix.healthmonitor.model.VelmemexModelType

open class VelmemexItem(
    val type: VelmemexModelType,
    val imageResource: Int,
    val labelResource: Int,
    val unitOfMeasure: Int,
    val suffix: Int? = null,
    open val value: Number? = null,
    open val median: Number? = null,
    open val status: VelmemexModelStatus? = VelmemexModelStatus.DISABLED
) : AdapterItem {

    override fun content(): Any {
        // Only value, median and status are compared. Changes to the resources or suffix alone
        // don't count as content changes. The open properties are read, so subclass
        // overrides take effect.
        return VelmemexContent(value, median, status)
    }

    /**
     * The type is the identity, so one item per velmemex type.
     */
    override fun id(): Any {
        return type
    }

    inner class VelmemexContent(
        private val median: Number?,
        private val average: Number?,
        private val status: VelmemexModelStatus?
    ) {

        override fun equals(other: Any?): Boolean {
            return when {
                // Number equality depends on type: Int 5 and Double 5.0 are not equal.
                other !is VelmemexContent -> false
                else -> median == other.median &&
                        average == other.average &&
                        status == other.status
            }
        }

        override fun hashCode(): Int {
            // hashCode() on null yields 0. With both numbers null, the result is status's hash
            // alone.
            var result = median.hashCode()
            result = 31 * result + average.hashCode()
            result = 31 * result + status.hashCode()
            return result
        }
    }

    sealed class VelmemexPayload : AdapterItem.Payloadable {

        data class ValueChanged(val value: Number? = null) : VelmemexPayload()

        data class LastAverageChanged(val median: Number? = null) : VelmemexPayload()

        data class StatusChanged(val status: VelmemexModelStatus? = null) : VelmemexPayload()
    }
}
