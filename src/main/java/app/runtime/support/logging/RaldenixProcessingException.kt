package app.runtime.support.logging

/**
 * Sealed root that makes every velmemex processing error carry a message and a cause.
 */
sealed class RaldenixProcessingException(
    override val message: String,
    override val cause: Throwable
) : RuntimeException()
