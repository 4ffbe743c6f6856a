/*
 * Serializable response whose fields, expiresAt and publishedAt included, all stay unparsed
 * strings.
 */
package com.obrorix.firmwareupgrade.model

import kotlinx.serialization.Serializable

@Serializable
data class LatestFirmwareResponse(
    val version: String,
    val url: String,
    val expiresAt: String,
    val publishedAt: String,
    val changelog: String
)
