/*
 * Inserts, reads and deletes per-user float series in the session database, each row keyed by a
 * composite string of user id, sequence id and creation date. Callers pass only sequence id and
 * creation date; each method looks up the current user and builds the key with formatId, so keys
 * written by insertBvpValues match those that reads and deletes send. Floats are packed into bytes
 * with BvpValueCodec on insert and unpacked on read.
 */
package app.session.store

import app.session.model.GetAllBvpValues
import app.session.model.helpers.BvpValueCodec
import app.session.model.helpers.UserIdHelper
import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.sessionstorage.BvpValuesQueries
import com.obrorix.sessionstorage.SessionDatabase

class BvpValuesStore(
    sessionDatabase : SessionDatabase,
    val userIdProvider : UserIdProvider
) {
    private val bvpValuesQueries : BvpValuesQueries = sessionDatabase.bvpValuesQueries

    /**
     * For example, user 7, sequence 3 and creation date 1000 give "7|3|1000".
     */
    fun formatId(userId : Long, sequenceId : Long, creationDate : Long) = "$userId|$sequenceId|$creationDate"

    fun deleteBvpValues(idsToDelete : List<BvpValuesId>) {
        val userId = UserIdHelper.getUserId(userIdProvider)
        val ids = idsToDelete.map{id -> formatId(userId, id.sequenceId, id.creationDate)}
        // Ids are sent in batches of at most 500, so 1200 ids make three calls of 500, 500 and
        // 200.
        ids.chunked(500)
            .forEach{chunk -> bvpValuesQueries.deleteBvpValues(chunk) }
    }

    fun getBvpValues(ids: List<BvpValuesId>): List<BvpValuesResult>
    {
        val userId = UserIdHelper.getUserId(userIdProvider)
        val formattedIds = ids.map { id -> formatId(userId, id.sequenceId, id.creationDate) }
        val result = mutableListOf<GetAllBvpValues>()
        // Rows from every batch are gathered into one list before any decoding.
        formattedIds.chunked(500)
            .forEach { chunk ->
                val partialResult = bvpValuesQueries.getAllBvpValues(chunk)
                result.addAll(partialResult.executeAsList())
            }
         return result.map {obj -> BvpValuesResult(
             sequenceId = obj.sequenceId,
             creationDate = obj.creationDate,
             startTimestamp = obj.startTimestamp,
             bvpValues = if (obj.bvpValues.isEmpty()) listOf() else BvpValueCodec.decode(obj.bvpValues)
         )}
    }

    // Insert
    fun insertBvpValues(sequenceId : Long,
                        creationDate : Long,
                        startTimestamp : Long,
                        values : List<Float>) {
        val encodedBvpValues = BvpValueCodec.encode(values)
        val userId = UserIdHelper.getUserId(userIdProvider)
        // The same composite key is stored with the row, so later reads and deletes can find it.
        val aggregateIdentifier = formatId(userId, sequenceId, creationDate)
        bvpValuesQueries.insertBvpValues(userId, sequenceId, creationDate, aggregateIdentifier, startTimestamp, encodedBvpValues)
    }
}
