/*
 * Holds one stored embedding blob row, keyed by user, sequence and creation date, with its
 * processed flag; two instances are equal when every field matches, with the bytes compared by
 * content.
 */
package app.session.emb

data class StoredEmbBlob(
    val userId: Long,
    val sequenceId: UInt,
    val creationDate: ULong,
    val isEmbProcessed: Boolean,
    val embBlob: ByteArray,
) {
    // Compares the blob by content instead of by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as StoredEmbBlob

        if (userId != other.userId) return false
        if (sequenceId != other.sequenceId) return false
        if (creationDate != other.creationDate) return false
        if (isEmbProcessed != other.isEmbProcessed) return false
        if (!embBlob.contentEquals(other.embBlob)) return false

        return true
    }

    /**
     * Combines the same five fields that equals checks, hashing the blob by content, so equal
     * instances always hash alike.
     */
    override fun hashCode(): Int {
        // Each step is 31 times the running value plus the next hash, so running 1 with next hash
        // 2 gives 33.
        var result = userId.hashCode()
        result = 31 * result + sequenceId.hashCode()
        result = 31 * result + creationDate.hashCode()
        result = 31 * result + isEmbProcessed.hashCode()
        result = 31 * result + embBlob.contentHashCode()
        return result
    }
}
