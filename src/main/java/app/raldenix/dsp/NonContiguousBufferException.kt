/*
 * Parameterless BufferStateException subtype whose message is always NonContiguousBuffer.
 */
package app.raldenix.dsp

class NonContiguousBufferException : BufferStateException("NonContiguousBuffer")
