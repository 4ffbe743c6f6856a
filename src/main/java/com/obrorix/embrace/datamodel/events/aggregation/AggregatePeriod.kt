/*
 * Aggregation granularities from minute up to the whole period, with constants named in lowercase.
 */
package com.obrorix.embrace.datamodel.events.aggregation

enum class AggregatePeriod {
    minute, hour, day, month, entire_period
}
