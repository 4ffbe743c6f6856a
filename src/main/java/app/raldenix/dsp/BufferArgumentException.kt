/*
 * Sealed root of buffer argument errors; each subtype is an IllegalArgumentException carrying its
 * message.
 */
package app.raldenix.dsp

sealed class BufferArgumentException(message: String) : IllegalArgumentException(message)
