/*
 * A chunk of parsed raw data, identified by an unsigned sequence ID and a start timestamp.
 */
package com.obrorix.healthmonitor.logic.device.plus

interface RawDataBuffer {

    val sequenceId: UInt

    val startTimestamp: ULong

}
