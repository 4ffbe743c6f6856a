package com.obrorix.embrace.datamodel.events.rest

import app.serialization.DateSerializer
import com.obrorix.embrace.datamodel.events.Interval
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each field as optional and decodes
 * a missing one as 0, false or null. A stored zero looks the same as an absent value. The dates
 * need DateSerializer because Date has no built-in serializer.
 */
@Serializable
class Rest(
    /**
     * The unique id
     */
    var id: Long = 0,

    /**
     * The user id
     */
    var userId: Long = 0,

    /**
     * The note
     */
    var note: String? = null,

    @Serializable(with = DateSerializer::class)
    var createdAt: Date? = null,

    @Serializable(with = DateSerializer::class)
    var updatedAt: Date? = null,

    /*
     * Rest type fields
     */
    var startTimestamp: Long = 0,
    var duration: Long = 0,

    /**
     * This session quality
     */
    var quality: Byte = 0,

    /**
     * The sleep duration
     */
    var sleepDuration: Long = 0,

    /**
     * The sleep onset latency
     */
    var onsetLatency: Long = 0,

    /**
     * Wake time after the first sleep onset
     */
    var onsetWakeAfterSleep: Long = 0,

    /**
     * Sleep fragmentation
     */
    var sleepFragmentation: Long = 0,

    /**
     * Sleep efficiency
     */
    var sleepEfficiency: Long = 0,

    /**
     * Time awake
     */
    var wakeDuration: Long = 0,

    var canTrustParameters: Boolean = false,

    var trends: List<Trend>? = null,

    var wakes: List<Interval>? = null,
    var interruptions: List<Interval>? = null
)
