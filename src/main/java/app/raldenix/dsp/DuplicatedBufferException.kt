package app.raldenix.dsp

/**
 * Thrown when a buffer to append duplicates the buffer it is appended to.
 */
class DuplicatedBufferException : BufferStateException("DuplicatedBuffer")
