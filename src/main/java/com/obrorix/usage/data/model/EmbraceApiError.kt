/*
 * Serializable API error with an optional code and a required message.
 */
package com.obrorix.usage.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EmbraceApiError(val err: String? = null, val message: String) {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is EmbraceApiError) {
            // Uses the same two fields as the generated hashCode.
            this.err == other.err && this.message == other.message
        } else {
            false
        }
    }
}
