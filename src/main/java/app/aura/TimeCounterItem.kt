/*
 * Models one time-counter row as a value object. content() exposes the value and status for
 * content comparison, and id() gives a fixed identity. payload() reports the single field that
 * changed against a newer item. The nested TimeCounterChange types carry that new value, while
 * equals and hashCode cover all five constructor fields.
 */
package app.aura

import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.VelmemexModelStatus

/**
 * status defaults to DISABLED but may also be null when passed explicitly, and value is kept as a
 * Long.
 */
class TimeCounterItem(
        val imageResource: Int,
        val titleResource: Int,
        val subtitleResource: Int,
        val value: Long,
        val status: VelmemexModelStatus? = VelmemexModelStatus.DISABLED
) : AdapterItem {

    override fun content(): Any = TimeCounterContent(value, status)

    /**
     * Every instance returns the same id, so any two TimeCounterItem objects count as the same
     * item whatever their fields hold.
     */
    override fun id(): Any = "time"

    /**
     * Value is checked before status, so only one change is ever reported: this value 5 against
     * other value 7 with a different status gives ValueChanged(7) alone. A change in the resource
     * ids alone, or an argument that is not a TimeCounterItem, falls through to EmptyPayload.
     */
    override fun payload(other: Any): AdapterItem.Payloadable {
        if (other is TimeCounterItem) {
            if (this.value != other.value) {
                return TimeCounterChange.ValueChanged(other.value)
            } else if (this.status != other.status) {
                return TimeCounterChange.StatusChanged(other.status)
            }
        }

        return AdapterItem.Payloadable.EmptyPayload
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeCounterItem) return false
        if (this.imageResource != other.imageResource) return false
        if (this.titleResource != other.titleResource) return false
        if (this.subtitleResource != other.subtitleResource) return false
        if (this.value != other.value) return false
        if (this.status != other.status) return false
        return true
    }

    override fun hashCode(): Int {
        var result = this.imageResource
        result = 31 * result + this.titleResource
        result = 31 * result + this.subtitleResource
        result = 31 * result + this.value.hashCode()
        // A null status contributes 0, so a null status and a status hashing to 0 mix in the same
        // way.
        result = 31 * result + (this.status?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TimeCounterModel(imageResource=$imageResource, titleResource=$titleResource, " +
                "subtitleResource=$subtitleResource, value=$value, status=$status)"
    }

    inner class TimeCounterContent(
            val value: Long,
            val status: VelmemexModelStatus?
    ) {

        override fun equals(other: Any?): Boolean {
            return other is TimeCounterContent &&
                    this.value == other.value &&
                    this.status == other.status
        }

        /**
         * Hashes only value, which stays consistent with equals because equal contents always
         * share a value; (5, null) and (5, DISABLED) collide but are unequal.
         */
        override fun hashCode(): Int {
            return this.value.hashCode()
        }
    }

    sealed class TimeCounterChange(): AdapterItem.Payloadable {

        class ValueChanged(val value: Number) : TimeCounterChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ValueChanged) return false
                // Compares boxed Number objects with equals, so a Long 5 and an Int 5 are not
                // equal here.
                if (this.value != other.value) return false
                return true
            }

            override fun hashCode(): Int {
                return this.value.hashCode()
            }

            override fun toString(): String {
                return "ValueChanged(value=$value)"
            }
        }

        class StatusChanged(val status: VelmemexModelStatus? = null) : TimeCounterChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is StatusChanged) return false
                if (this.status != other.status) return false
                return true
            }

            override fun hashCode(): Int {
                return this.status?.hashCode() ?: 0
            }

            override fun toString(): String {
                return "StatusChanged(status=$status)"
            }
        }
    }
}
