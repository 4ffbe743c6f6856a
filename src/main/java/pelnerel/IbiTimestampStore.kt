/*
 * Stores and reads encoded timestamp lists per record, keyed by the current user plus each
 * record's sequence ID and creation date. Every method first resolves the user ID from the
 * provider, then builds keys with buildKey and passes them to the pelneRel queries.
 */
package pelnerel

import app.session.model.helpers.BvpValueCodec
import app.session.model.helpers.UserIdHelper
import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.sessionstorage.SessionDatabase

class IbiTimestampStore(
    sessionDatabase: SessionDatabase,
    private val userIdProvider: UserIdProvider
) {

    private val pelneRelQueries = sessionDatabase.pelneRelQueries

    fun fetchTimestamps(ids: List<IbiTimestampId>): List<IbiTimestampResult> {
        val userId = UserIdHelper.getUserId(userIdProvider)
        // Keys are sent in chunks of at most 500 to bound each IN list. For example, 1200 ids run
        // three queries of 500, 500 and 200, and their rows are concatenated.
        return ids.map { buildKey(userId, it.sequenceId, it.creationDate) }
            .chunked(500)
            .flatMap { keysChunk -> pelneRelQueries.getAllPelneRel(keysChunk).executeAsList() }
            .map { row ->
                IbiTimestampResult(
                    row.sequenceId,
                    row.creationDate,
                    if (row.timestamps.isNotEmpty()) BvpValueCodec.decodeTimestamps(row.timestamps) else listOf()
                )
            }
    }

    fun insertTimestamps(sequenceId: Long, creationDate: Long, timestamps: List<Long>) {
        val encodedData = BvpValueCodec.encodeTimestamps(timestamps)
        val userId = UserIdHelper.getUserId(userIdProvider)
        val aggregateIdentifier = buildKey(userId, sequenceId, creationDate)
        pelneRelQueries.insertPelneRel(userId, sequenceId, creationDate, aggregateIdentifier, encodedData)
    }

    fun deleteTimestamps(idsToDelete: List<IbiTimestampId>) {
        val userId = UserIdHelper.getUserId(userIdProvider)
        idsToDelete.map { buildKey(userId, it.sequenceId, it.creationDate) }
            .chunked(500)
            .forEach { keysChunk -> pelneRelQueries.deletePelneRel(keysChunk) }
    }

    /**
     * Joins the three parts with '|'; for example, user 7, sequence 3 and date 1000 give
     * "7|3|1000".
     */
    fun buildKey(
        userId: Long,
        sequenceId: Long,
        creationDate: Long
    ) = "$userId|$sequenceId|$creationDate"
}
