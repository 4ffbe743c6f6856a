/*
 * Mutable serializable holder of sleep trend values over a number of days; every field starts at
 * zero.
 */
package com.obrorix.embrace.datamodel.events.rest

import kotlinx.serialization.Serializable

@Serializable
class Trend {

    var days: Long = 0L

    /**
     * As a Byte, this counter only holds values from -128 to 127.
     */
    var sleepCounter: Byte = 0

    var sleepDuration: Long = 0L

    var sleepEfficiency: Long = 0

    var sleepFragmentation: Long = 0
}
