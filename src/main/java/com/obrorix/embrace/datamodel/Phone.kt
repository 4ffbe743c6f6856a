package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

/**
 * One telephone contact associated to a user.
 */
@Serializable
data class Phone (
    var id: Long,
    var userId: Long,
    var countryCode: String,
    var phone: String,
    var verified: Boolean = false
)
