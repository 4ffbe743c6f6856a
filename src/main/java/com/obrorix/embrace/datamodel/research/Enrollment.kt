/*
 * Data record holding an enrollment's ids, a required creation time and three optional start, end
 * and withdrawal times, serialized with kotlinx.serialization.
 */
package com.obrorix.embrace.datamodel.research

import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every Date field goes through DateSerializer; the nullable timestamps default to null, so
 * decoding succeeds when they are absent.
 */
@Serializable
data class Enrollment(
    val id: Long,
    val userId: Long,
    val siteId: Long,
    val internalId: String,
    @Serializable(with = DateSerializer::class)
    var createdAt: Date,
    @Serializable(with = DateSerializer::class)
    var startedAt: Date? = null,
    @Serializable(with = DateSerializer::class)
    var endedAt: Date? = null,
    @Serializable(with = DateSerializer::class)
    var withdrawnAt: Date? = null,
)
