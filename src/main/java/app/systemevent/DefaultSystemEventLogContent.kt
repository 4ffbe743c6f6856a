/*
 * Turns the fixed-layout body of a log system event into named fields and a property map.
 * `LogSystemEvent.parse` checks the type byte and the 52-byte minimum, resolves the error type
 * from byte 10, then hands over the whole array. Offsets here are therefore absolute and include
 * the event header.
 */
package app.systemevent

import app.buffer.model.readInt
import app.buffer.model.readUShort
import app.buffer.model.toUnsignedHexString
import app.buffer.model.trimTrailingNulls

/**
 * Data class representing the content of a log error system event.
 */
data class DefaultSystemEventLogContent(
    val errorId: LogSystemEvent.LogErrorType,
    val counter: UByte,
    val length: UShort,
    val unixTime: UInt,
    val lineNumber: UShort,
    val functionName: String,
    val payloadHex: String,
) : SystemEventContent() {

    override fun properties() = mapOf(
        "error_id" to errorId.toString(),
        "counter" to counter,
        "length" to length,
        "unix_time" to unixTime,
        "line_number" to lineNumber,
        "function_name" to functionName,
        "payload" to payloadHex
    )

    companion object {

        fun parse(errorId: LogSystemEvent.LogErrorType, data: ByteArray): DefaultSystemEventLogContent {
            val counter = data[11].toUByte()
            val length = data.readUShort(12)
            val unixTime = data.readInt(14)
            val lineNumber = data.readUShort(18)
            // The function name is a fixed 32-byte ASCII field at offsets 20..51, and its null
            // padding is stripped.
            val functionName = String(data, 20, 32, Charsets.US_ASCII).trimTrailingNulls()
            // The payload is whatever follows offset 52, so an exactly 52-byte record yields an
            // empty hex string.
            val payloadHex = data.sliceArray(52 until data.size).toUnsignedHexString()

            return DefaultSystemEventLogContent(errorId, counter, length, unixTime, lineNumber, functionName, payloadHex)
        }
    }
}
