/*
 * Parsing failure that carries a numeric code and an optional cause, with a fixed message.
 */
package app.raldenix.dsp

class RawDataParsingException(val code: Int, override val cause: Throwable? = null) : BufferArgumentException("RawDataParsingException")
