/*
 * Presents one Aura EDRI record as a list item keyed by its day, so diffing matches items across
 * updates by day, compares them by five record fields, and reports a narrow ValueChanged payload
 * when only the value moved.
 */
package app.aura

import app.aura.model.AuraEdriRecord
import com.obrorix.healthmonitor.model.AdapterItem

open class AuraEdriItem(val auraEdri: AuraEdriRecord): AdapterItem {

    override fun content(): Any {
        return AuraEdriContent(auraEdri)
    }

    override fun id(): Any {
        return auraEdri.day
    }

    /**
     * other is the newer item; a differing value yields ValueChanged carrying other's record,
     * while any other difference, such as riskLevel alone, yields EmptyPayload.
     */
    override fun payload(other: Any): AdapterItem.Payloadable {
        return when {
            other is AuraEdriItem && auraEdri.value != other.auraEdri.value -> {
                AuraEdriPayload.ValueChanged(other.auraEdri)
            }
            else -> AdapterItem.Payloadable.EmptyPayload
        }
    }

    sealed class AuraEdriPayload: AdapterItem.Payloadable {
        data class ValueChanged(val auraEdri: AuraEdriRecord? = null) : AuraEdriPayload()
    }

    inner class AuraEdriContent(val auraEdri: AuraEdriRecord) {
        /**
         * Unlike AuraCardContent, the record here is non-null, so its fields are compared directly
         * without null handling.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                other !is AuraEdriContent -> false
                auraEdri.day != other.auraEdri.day -> false
                auraEdri.riskLevel != other.auraEdri.riskLevel -> false
                auraEdri.value != other.auraEdri.value -> false
                auraEdri.tz != other.auraEdri.tz -> false
                auraEdri.runAt != other.auraEdri.runAt -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = auraEdri.day.hashCode()
            result = 31 * result + (auraEdri.riskLevel.hashCode() ?: 0)
            result = 31 * result + (auraEdri.value.hashCode() ?: 0)
            result = 31 * result + (auraEdri.tz.hashCode())
            result = 31 * result + auraEdri.runAt.hashCode()
            return result
        }
    }
}
