package com.obrorix.healthmonitor.logic.device.plus

/**
 * Interface to parse raw data from bluetooth device.
 */
interface RawDataParser {

    /**
     * The length is passed next to the array as an unsigned value, so it is not taken from
     * data.size here.
     */
    fun parse(data: ByteArray, length: UInt): RawDataBuffer?

    fun getSystemEventsProperties(buffer: RawDataBuffer): List<Map<String, Any>>

    fun getTagEventsProperties(buffer: RawDataBuffer): List<Map<String, Any>>

}
