/*
 * Sealed root of buffer state errors, each an IllegalStateException exposing its constructor
 * message.
 */
package app.raldenix.dsp

sealed class BufferStateException(override val message: String) : IllegalStateException(message)
