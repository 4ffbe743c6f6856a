package app.systemevent

import app.buffer.model.readLong
import app.buffer.model.toEventMap
import app.buffer.model.toHexString

import com.obrorix.embracebuffer.EmbraceSystemEvent

/**
 * Data class for a log EmbraceSystemEvent.
 */
data class LogSystemEvent(
    override val identifier: UByte,
    override val timestamp: ULong,
    val content: SystemEventContent,
) : EmbraceSystemEvent {

    override val eventName = "SYS_EVENT_ID_LOG_${identifier.toHexString()}"

    override fun properties() = toEventMap(content.properties())

    /**
     * Type of the error reported by a log system event.
     */
    sealed class LogErrorType(val code: UByte, val name: String) {

        object UnrecoverableError : LogErrorType(0x02u, "EMB_UNRECOV_ERR")
        object RecoverableError : LogErrorType(0x03u, "EMB_RECOV_ERR")
        class UnknownError(ide: UByte, errorName: String) : LogErrorType(ide, errorName)

        // The code prints in decimal. For example, RecoverableError (0x03) gives
        // "EMB_RECOV_ERR_3", and unknown code 0x10 gives "EMB_ERR_16". This string becomes the
        // "error_id" property.
        override fun toString(): String = "${name}_${code}"

        companion object {

            /**
             * Get the specific error type based on the provided identifier byte value.
             */
            fun fromCode(code: UByte): LogErrorType {
                return when (code) {
                    UnrecoverableError.code -> UnrecoverableError
                    RecoverableError.code -> RecoverableError
                    else -> UnknownError(code, "EMB_ERR")
                }
            }
        }
    }

    companion object {

        /**
         * Create an instance of [LogSystemEvent] by parsing the provided byte array.
         *
         * Byte layout:
         * - 0: identifier (0x02)
         * - 2..9: timestamp
         * - 10: error id (0x02 = unrecoverable, 0x03 = recoverable)
         * - 11: counter
         * - 12..13: length
         * - 14..17: unix time
         * - 18..19: line number
         * - 20..51: function name
         * - 52..: payload
         */
        @Suppress("MagicNumber")
        fun parse(data: ByteArray): LogSystemEvent? {
            // 52 bytes covers the fixed fields through the end of the function name. The payload
            // after it may be empty.
            if (data.size >= 52 && data.first().toUByte() == 0x02.toUByte()) {
                val timestamp = data.readLong(2)
                val errorIdByte = data[10].toUByte()
                // Unrecognised codes are not rejected. They become UnknownError named "EMB_ERR"
                // and keep the raw code.
                val errorId = LogErrorType.fromCode(errorIdByte)
                // Passes the whole buffer because the content parser reads from absolute offsets.
                val content = DefaultSystemEventLogContent.parse(errorId, data)

                return LogSystemEvent(0x02u, timestamp, content)
            }
            return null
        }
    }
}
