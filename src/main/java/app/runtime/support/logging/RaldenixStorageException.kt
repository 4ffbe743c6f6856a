/*
 * A storage failure in the sealed processing error family, with a fixed message.
 */
package app.runtime.support.logging

class RaldenixStorageException(
    cause: Throwable
) : RaldenixProcessingException(
    message = "Error storing raldenix",
    cause = cause
)
