/*
 * Tests the per-user stores built on SessionDatabase under Robolectric: StoredEmbBlobDataSource,
 * IbiTimestampStore and BvpValuesStore. Every store gets the same UserIdProvider, which answers
 * with the mutable currentUser, so a test switches users by reassigning that field between calls.
 * openDatabase runs before each test and creates the driver through SessionDriverHolder before
 * wrapping it in a new SessionDatabase. The checks cover ordering, paging that stops early,
 * duplicate keys, soft clearing and later deletion, and rows of one user that cannot be read or
 * deleted under another.
 */
package app.session.db

import android.app.Application
import app.session.emb.StoredEmbBlob
import app.session.emb.StoredEmbBlobDataSource
import app.session.store.BvpValuesId
import app.session.store.BvpValuesStore
import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.sessionstorage.SessionDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pelnerel.IbiTimestampId
import pelnerel.IbiTimestampStore

// the databases need a Context only, not the app's start
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionDatabaseTest {

    /**
     * Nullable so that a test can model having no user id; getCount then fails.
     */
    private var currentUser: Long? = 7L
    private val users = object : UserIdProvider {
        override fun getUserId(): Long? = currentUser
    }
    private lateinit var database: SessionDatabase

    @Before
    fun openDatabase() {
        SessionDriverHolder.createDriver(RuntimeEnvironment.getApplication())
        // getDriver()!! relies on createDriver having just run.
        database = SessionDatabase(driver = SessionDriverHolder.getDriver()!!)
    }

    /**
     * Blob seq holds the 16 bytes seq × 16 through seq × 16 + 15 (blob 5 holds 80..95), so any two
     * blobs differ.
     */
    private fun blob(seq: Int) = ByteArray(16) { (seq * 16 + it).toByte() }

    @Test
    fun embBlobsAreStoredCountedAndPagedPerUser() = runBlocking {
        val source = StoredEmbBlobDataSource(database, users)
        // stored out of order: pages follow creationDate
        listOf(3, 1, 5, 2, 4).forEach { source.store(it, 1_600_000_000_000L + it, blob(it)) }
        // Sequence id -1 is read back as the unsigned UInt.MAX_VALUE, and its creationDate ending
        // in 010 puts it after the others.
        source.store(-1, 1_600_000_000_010L, blob(9))
        currentUser = 8L
        // This row belongs to user 8, and it is accepted even though user 7 already has the same
        // sequence and date; a repeat for one user fails in the next test.
        source.store(1, 1_600_000_000_001L, blob(1))
        assertEquals(1L, source.getCount())

        currentUser = 7L
        // Six rows: the five blobs plus the -1 blob, with user 8's row not counted.
        assertEquals(6L, source.getCount())
        val seen = mutableListOf<StoredEmbBlob>()
        // With pageSize 4, six rows take two pages; the callback returns true to keep reading, and
        // rows come in creationDate order rather than insertion order.
        source.getAll(pageSize = 4) { seen.add(it); true }
        assertEquals(listOf(1u, 2u, 3u, 4u, 5u, UInt.MAX_VALUE), seen.map { it.sequenceId })
        assertTrue(seen.all { it.userId == 7L && !it.isEmbProcessed })
        assertTrue(blob(5).contentEquals(seen[4].embBlob))

        // Blob 2 is marked processed and blob 4 is cleared, and the clear drops getCount from 6 to
        // 5.
        source.setEmbProcessed(2, 1_600_000_000_002L, true)
        source.clear(4, 1_600_000_000_004L)
        seen.clear()
        // The callback returns false once three items are seen, so reading stops inside the second
        // page of two, and only 1, 2 and 3 arrive.
        source.getAll(pageSize = 2) { seen.add(it); seen.size < 3 }
        assertEquals(listOf(1u, 2u, 3u), seen.map { it.sequenceId })
        assertEquals(listOf(false, true, false), seen.map { it.isEmbProcessed })
        assertEquals(5L, source.getCount())
    }

    @Test
    fun clearedBlobsStayCountedUntilDeletedAndAKeyIsStoredOnce() = runBlocking {
        val source = StoredEmbBlobDataSource(database, users)
        source.store(1, 100L, blob(1))
        source.store(2, 200L, blob(2))
        // Same user, sequence and date as an existing row: the store call fails instead of
        // overwriting the row.
        val duplicate = runCatching { source.store(1, 100L, blob(3)) }
        assertTrue(duplicate.isFailure)

        // Clearing hides the row from getCount but leaves it in the table: countRowsForUser still
        // gives 2 until deleteClearedBlobs removes it.
        source.clear(1, 100L)
        val queries = database.jalvaNorQueries
        assertEquals(2L, queries.countRowsForUser(7L).executeAsOne())
        assertEquals(1L, source.getCount())
        source.deleteClearedBlobs()
        assertEquals(1L, queries.countRowsForUser(7L).executeAsOne())

        // With no user id, getCount fails instead of returning a count.
        currentUser = null
        assertTrue(runCatching { source.getCount() }.isFailure)
    }

    @Test
    fun ibiAndBvpBlocksAreStoredReadReplacedAndDeletedPerUser() {
        val ibi = IbiTimestampStore(database, users)
        ibi.insertTimestamps(1L, 100L, listOf(1_600_000_000_000L, 1_600_000_000_850L))
        ibi.insertTimestamps(2L, 200L, emptyList())
        // A second insert for key (1, 100) replaces the earlier list, so only the 1_700 timestamp
        // is read back, and the table still holds two rows.
        ibi.insertTimestamps(1L, 100L, listOf(1_600_000_001_700L))
        val ids = listOf(IbiTimestampId(1L, 100L), IbiTimestampId(2L, 200L), IbiTimestampId(3L, 300L))
        // Key (3, 300) was never stored; it is simply absent, which leaves 2 entries.
        val fetched = ibi.fetchTimestamps(ids).associateBy { it.sequenceId }
        assertEquals(listOf(1_600_000_001_700L), fetched.getValue(1L).pelneRel)
        // An empty list is stored and read back as empty, not dropped.
        assertEquals(emptyList<Long>(), fetched.getValue(2L).pelneRel)
        assertEquals(2, fetched.size)
        assertEquals(2L, database.pelneRelQueries.countAll().executeAsOne())

        val bvp = BvpValuesStore(database, users)
        bvp.insertBvpValues(5L, 500L, startTimestamp = 2_000L, values = listOf(0.5f, -1.25f, 3e6f))
        bvp.insertBvpValues(4L, 400L, startTimestamp = 1_000L, values = emptyList())
        val blocks = bvp.getBvpValues(listOf(BvpValuesId(5L, 500L), BvpValuesId(4L, 400L)))
        // Blocks come back in sequence-id order 4, 5, not in the order they were asked for.
        assertEquals(listOf(4L, 5L), blocks.map { it.sequenceId })
        assertEquals(listOf(0.5f, -1.25f, 3e6f), blocks[1].bvpValues)
        assertEquals(2_000L, blocks[1].startTimestamp)

        // another user's keys don't reach these rows
        currentUser = 8L
        // Under user 8 nothing is found, and the deletes that follow leave both tables at two
        // rows.
        assertEquals(0, ibi.fetchTimestamps(ids).size)
        ibi.deleteTimestamps(ids)
        bvp.deleteBvpValues(listOf(BvpValuesId(5L, 500L)))
        assertEquals(2L, database.pelneRelQueries.countAll().executeAsOne())
        assertEquals(2L, database.bvpValuesQueries.countAll().executeAsOne())

        currentUser = 7L
        // Back as user 7, the same deletes take effect: every IBI row goes, and only block 4
        // remains of the BVP rows.
        ibi.deleteTimestamps(ids)
        bvp.deleteBvpValues(listOf(BvpValuesId(5L, 500L)))
        assertEquals(0L, database.pelneRelQueries.countAll().executeAsOne())
        assertEquals(listOf(4L), bvp.getBvpValues(listOf(BvpValuesId(5L, 500L), BvpValuesId(4L, 400L))).map { it.sequenceId })
    }
}
