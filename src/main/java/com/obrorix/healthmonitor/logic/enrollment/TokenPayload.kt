package com.obrorix.healthmonitor.logic.enrollment

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property without a default is required, so decoding fails if the token lacks any of these
 * keys.
 */
@Serializable
data class TokenPayload(
    val exp: Int, // when the token expires
    val iat: Int, // when the token was issued
    val iss: String, // issuer
    @SerialName("PAYLOAD") val payload: Payload, // the decoded token payload info
    val tokenType: String, // user token type
    val userVersion: Int, // user version
) {
    /**
     * Only research has a default, so a payload without it still decodes; scopes are read from the
     * literal key "scopes.v1".
     */
    @Serializable
    data class Payload(
        val devicesMap: Map<String, String>,
        val research: Research? = null, // optional research enrollment info
        val roles: List<String>, // different roles for the user
        @SerialName("scopes.v1") val scopesV1: List<String>, // user scopes
        val userId: Int, // the current loggedIn user
    ) {
        /**
         * All fields are required, so a partial research object fails decoding the whole token.
         */
        @Serializable
        data class Research(
            val enrollmentId: Int, // participant's enrollment Id
            val enrollmentInternalId: String, // participant's internal id
            val organizationId: Int,
            val organizationInternalId: String,
            val siteId: Int,
            val siteInternalId: String, // custom string identifier of a site
            val studyId: Int,
            val studyInternalId: String, // custom string identifier of a study
        )
    }
}
