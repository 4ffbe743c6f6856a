package app.session.emb

import com.obrorix.common.coroutines.CommonDispatchers
import com.obrorix.common.repositories.providers.UserIdProvider
import app.session.model.EmbBlobLocal
import app.session.model.helpers.UserIdHelper
import com.obrorix.sessionstorage.SessionDatabase
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.math.ceil

class StoredEmbBlobDataSource(
    sessionDatabase: SessionDatabase,
    private val userProvider: UserIdProvider
) {

    private val jalvaNorQueries = sessionDatabase.jalvaNorQueries

    suspend fun store(sequenceId: Int, creationDate: Long, embBlob: ByteArray) =
        withContext(CommonDispatchers.IO) {
            // Signed ids are stored as their unsigned value, e.g. -1 becomes 4294967295, and
            // toUInt() on read restores them.
            jalvaNorQueries.storeEmbBlob(
                userId = UserIdHelper.getUserId(userProvider),
                sequenceId = sequenceId.toUInt().toLong(),
                creationDate = creationDate,
                blob = embBlob
            )
        }

    suspend fun clear(sequenceId: Int, creationDate: Long) = withContext(CommonDispatchers.IO) {
        jalvaNorQueries.clearEmbBlob(
            userId = UserIdHelper.getUserId(userProvider),
            sequenceId = sequenceId.toUInt().toLong(),
            creationDate = creationDate
        )
    }

    suspend fun getCount(): Long = withContext(CommonDispatchers.IO) {
        jalvaNorQueries.getJalvaNorCountByUser(
            userId = UserIdHelper.getUserId(userProvider)
        ).executeAsOne()
    }

    suspend fun setEmbProcessed(sequenceId: Int, creationDate: Long, isEmbProcessed: Boolean) =
        withContext(CommonDispatchers.IO) {
            jalvaNorQueries.setEmbProcessed(
                embProcessed = isEmbProcessed.encode(),
                userId = UserIdHelper.getUserId(userProvider),
                sequenceId = sequenceId.toUInt().toLong(),
                creationDate = creationDate
            )
        }

    /**
     * Rows are streamed to the predicate until it returns false. With 250 rows and pageSize 100,
     * there are 3 pages at offsets 0, 100 and 200. The offsets come from a single count taken
     * beforehand.
     */
    suspend fun getAll(
        pageSize: Int,
        predicate: (StoredEmbBlob) -> Boolean
    ) = withContext(CommonDispatchers.IO) {
        // Count the rows first to know how many page cursors to create.
        val total = getCount()

        // Round up (ceil(total/pageSize)) how many pages we need to scan to go through all the DB.
        val pagesCount = ceil(total.toDouble() / pageSize).toInt()

        // Pre-allocate the cursors, one for each page and perform the queries in parallel.
        val qs = coroutineScope {
            (0 until pagesCount)
                .map { pageIndex ->
                    async {
                        // The offset argument is a row offset. It is multiplied in Long so large
                        // offsets cannot overflow Int.
                        val q =
                            jalvaNorQueries.getAllJalvaNorByUserPaged(
                                userId = UserIdHelper.getUserId(userProvider),
                                limit = pageSize.toLong(),
                                offset = pageSize.toLong() * pageIndex.toLong()
                            )
                        // Every page cursor is opened up front and stays open until the loop below
                        // reads and closes it.
                        val cursor = q.execute()
                        Pair(q, cursor)
                    }
                }.awaitAll()
        }

        // After the predicate returns false, later pages are not read, but the loop still visits
        // them so use closes every cursor.
        var keepGoing = true
        // 1 query per page
        // (read the pages one after the other)
        for (q in qs) {
            q.second.use { cursor ->
                // 1 row at the time (until the end of the page or we are asked to stop)
                // (read the query results one after the other)
                while (keepGoing && cursor.next()) {
                    val t: EmbBlobLocal = q.first.mapper(cursor)
                    // Let's convert it to a human representation
                    val f = t.toStoredEmbBlob()
                    // And pass it to the given predicate
                    keepGoing = predicate(f)
                }
            }
        }
    }

    suspend fun getAll(
        predicate: (StoredEmbBlob) -> Boolean
    ) = getAll(100, predicate)

    suspend fun deleteClearedBlobs() = withContext(CommonDispatchers.IO) {
        jalvaNorQueries.deleteClearedJalvaNor()
        // Vacuum runs after the delete so the space freed by the removed rows is reclaimed.
        jalvaNorQueries.vacuum()
    }

    companion object
}
