package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class Caregiver {
    var userId: Long = 0
    var id: Long = 0
    var phoneCountryCode: String? = null
    var phone: String? = null
    var alias: String? = null
    var email: String? = null
    var disabled : Boolean = false
    var phoneAlert : Boolean = false
    var smsAlert : Boolean = false
    /**
     * Fields from here on are left out when kotlinx.serialization encodes or decodes, so they keep
     * their defaults after decoding.
     */
    @Transient
    var contactId: String? = null
    @Transient
    var activationTime: Long? = null
    @Transient
    var photo: String? = null
    @Transient
    var message: String? = null

    /**
     * Equality looks only at id, so two caregivers with the same id are equal even if other fields
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is Caregiver && other.id == id
    }

    /**
     * Hashes the same id that equals compares, so equal caregivers land together in hash sets and
     * maps.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
