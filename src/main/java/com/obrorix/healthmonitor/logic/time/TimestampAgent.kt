/*
 * Exposes a current millisecond timestamp and a suspending call that refreshes it.
 */
package com.obrorix.healthmonitor.logic.time

interface TimestampAgent {

    val timestampInMillis: Long

    suspend fun updateTime()
}
