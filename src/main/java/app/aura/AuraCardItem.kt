/*
 * Wraps an optional Aura EDRI record and an enabled flag as one list item with a fixed id, so list
 * diffing treats every instance as the same card and decides whether to redraw only through the
 * content object's equality.
 */
package app.aura

import app.aura.model.AuraEdriRecord
import com.obrorix.healthmonitor.model.AdapterItem

open class AuraCardItem(
    val auraEdri: AuraEdriRecord? = null,
    private val enabled: Boolean
): AdapterItem {

    override fun content(): Any {
        return AuraCardContent(auraEdri, enabled)
    }

    override fun id(): Any {
        return "aura_card"
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    inner class AuraCardContent(val auraEdri: AuraEdriRecord? = null, private val enabled: Boolean) {
        /**
         * Equal only when enabled matches and day, riskLevel, value, tz and runAt all match; a
         * null record reads every field as null, so two null records compare equal.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                other !is AuraCardContent -> false
                enabled != other.enabled -> false
                auraEdri?.day != other.auraEdri?.day -> false
                auraEdri?.riskLevel != other.auraEdri?.riskLevel -> false
                auraEdri?.value != other.auraEdri?.value -> false
                auraEdri?.tz != other.auraEdri?.tz -> false
                auraEdri?.runAt != other.auraEdri?.runAt -> false
                else -> true
            }
        }

        /**
         * Hashes the same fields as equals, using 0 for each null, so equal contents always
         * produce equal hashes.
         */
        override fun hashCode(): Int {
            var result = enabled.hashCode()
            result = 31 * result + (auraEdri?.day?.hashCode() ?: 0)
            result = 31 * result + (auraEdri?.riskLevel?.hashCode() ?: 0)
            result = 31 * result + (auraEdri?.value?.hashCode() ?: 0)
            result = 31 * result + (auraEdri?.tz?.hashCode() ?: 0)
            result = 31 * result + (auraEdri?.runAt?.hashCode() ?: 0)
            return result
        }
    }
}
