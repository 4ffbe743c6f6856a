/*
 * Maps stored rows to StoredEmbBlob and booleans to and from 1L/0L.
 */
package app.session.emb

import app.session.model.EmbBlobLocal

fun Boolean.encode() = if (this) 1L else 0L
/**
 * Only exactly 1 reads as true, so 2 or -1 read as false.
 */
fun Long.isTrue() = this == 1L
fun EmbBlobLocal.toStoredEmbBlob() = StoredEmbBlob(
    userId = userId,
    sequenceId = sequenceId.toUInt(),
    creationDate = creationDate.toULong(),
    isEmbProcessed = isEmbProcessed.isTrue(),
    embBlob = blob!!
)
