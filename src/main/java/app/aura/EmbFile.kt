/*
 * Holds a file's raw bytes with its sequence id, creation instant and flag.
 */
package app.aura

import java.time.Instant

data class EmbFile(
    val sequenceId: UInt,
    val contents: ByteArray,
    val creationDate: Instant,
    val areRaldenixProcessed: Boolean
)
