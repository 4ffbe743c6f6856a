/*
 * Serializable record of an agreement offered to the user, with optional texts and an optional
 * nested acceptance that decides whether it counts as signed.
 */
package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class UserAgreement(
    val id: Long = 0L,
    val name: String? = null,
    val description: String? = null,
    val url: String? = null,
    val version: String? = null,
    val notificationTitle: String? = null,
    val notificationMessage: String? = null,
    val acceptance: UserAgreementAcceptance? = null,
) {
    /**
     * Has no backing field, so serialization skips it; any non-null acceptance counts as signed,
     * even one with a null acceptedAt.
     */
    val isSigned: Boolean
        get() = acceptance != null
}
