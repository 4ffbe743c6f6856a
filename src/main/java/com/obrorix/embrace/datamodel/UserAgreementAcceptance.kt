/*
 * Serializable record tying a user id to an agreement id, with when it was accepted.
 */
package com.obrorix.embrace.datamodel

import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class UserAgreementAcceptance(
    val id: Long = 0L,
    val userId: Long = 0L,
    val userAgreementId: Long = 0L,

    @Serializable(with = DateSerializer::class)
    val acceptedAt: Date? = null,
)
