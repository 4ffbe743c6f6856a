/*
 * Review outcome codes: 1 for Confirmed, 0 for Unconfirmed and -1 for FalsePositive.
 */
package com.obrorix.embrace.datamodel.events

enum class ReviewStatusType(val value: Int) {
    Confirmed(1),
    Unconfirmed(0),
    FalsePositive(-1)
}
