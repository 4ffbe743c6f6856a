/*
 * Serves a user's per-day records for a date range from the local database, refreshing them from
 * the remote service when needed. fetchAuraEdriByUser reads stored rows first and returns them if
 * they cover the range. Otherwise it fetches remote values, writes them in one transaction and
 * returns them. On a remote or local failure it returns a Failure carrying the stored rows, padded
 * day by day with placeholders when too few. The database is built lazily from sqlDriver on first
 * query.
 */
package app.aura.edri.repository

import app.aura.model.AuraEdriRecord
import app.aura.db2.DriverProvider
import app.aura.edri.repository.error.AuraEdriError

import com.obrorix.aura.AuraEdriDatabase
import com.obrorix.aura.data.remote.AuraEdriService
import com.obrorix.common.repositories.Result
import com.squareup.sqldelight.db.SqlDriver

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.plus

class AuraEdriRepository(
    private val service: AuraEdriService
) {

    /**
     * Replacing this only takes effect before the first database access, because the lazy database
     * keeps the driver it was built with.
     */
    var sqlDriver: SqlDriver? = DriverProvider.driver

    /**
     * A null driver surfaces as IllegalArgumentException at the first query, not at construction.
     */
    private val database: AuraEdriDatabase by lazy {
        AuraEdriDatabase(
            driver = sqlDriver ?: throw IllegalArgumentException("No SqlDriver found!")
        )
    }

    // One entry per day from startDate on: the stored record with a value, or a placeholder without one.
    private fun buildRecords(
        userId: Long,
        records: List<AuraEdriRecord>,
        expectedDays: Int,
        startDate: LocalDate,
        tz: Int
    ): List<AuraEdriRecord> =
        (0..expectedDays).map { offset ->
            val day = if (offset == 0) startDate else startDate.plus(DateTimeUnit.DateBased.DayBased(days = offset))
            // Stored rows with a null value count as missing, so that day gets a placeholder
            // stamped with the current time.
            records.firstOrNull { it.day == day.toString() && it.value != null }
                ?: AuraEdriRecord(
                    userId = userId,
                    day = day.toString(),
                    tz = tz,
                    runAt = Clock.System.now().toEpochMilliseconds(),
                    value = null,
                    riskLevel = null
                )
        }

    suspend fun fetchAuraEdriByUser(
        userId: Long,
        startDay: String,
        endDay: String,
        tz: Int,
        forceRefresh: Boolean
    ): Result<List<AuraEdriRecord>> {
        val startDate = LocalDate.parse(startDay)
        // daysUntil excludes the end day, so the inclusive range holds expectedDays + 1 days: a
        // start three days before the end gives 3 and four entries from buildRecords. If endDay
        // precedes startDay the value is negative, every stored list passes exceedsLimit and
        // buildRecords yields nothing.
        val expectedDays = startDate.daysUntil(LocalDate.parse(endDay))

        var existingRecords = database.auraEdriQueries
            .getAuraEdriByUser(userId = userId, startDay = startDay, endDay = endDay, tz = tz)
            .executeAsList()

        // The stored rows are used only without forceRefresh and when they have at least one row
        // per day of the inclusive range.
        if (!forceRefresh && existingRecords.exceedsLimit(expectedDays)) {
            return Result.Success(existingRecords)
        }
        val records = try {
            service.getAuraEdriByUser(
                userId = userId,
                startDay = startDay,
                endDay = endDay,
                tz = tz
            ).values.map {
                // A remote day without a value becomes a record with runAt 0 and null value and
                // riskLevel.
                AuraEdriRecord(
                    userId = userId,
                    day = it.day,
                    tz = it.tz,
                    runAt = it.value?.runAt ?: 0L,
                    value = it.value?.value,
                    riskLevel = it.value?.riskLevel
                )
            }
        } catch (e: Exception) {
            val error = AuraEdriError.Remote(e)
            // A service failure never throws to the caller; it falls back to stored rows, padded
            // if incomplete.
            return if (existingRecords.exceedsLimit(expectedDays)) {
                Result.Failure(
                    error,
                    data = existingRecords
                )
            } else {
                Result.Failure(
                    error,
                    data = buildRecords(
                        userId = userId,
                        records = existingRecords,
                        expectedDays = expectedDays,
                        startDate = startDate,
                        tz = tz
                    )
                )
            }
        }

        return try {
            database.transaction {
                // Deleting inside the same transaction means a failed insert also rolls back the
                // deletion. It removes all of the user's rows, not just this range.
                if (forceRefresh) deleteByUser(userId)
                records.forEach { auraEdri ->
                    database.auraEdriQueries.insertAuraEdriByUser(
                        userId = auraEdri.userId,
                        day = auraEdri.day,
                        tz = auraEdri.tz,
                        runAt = auraEdri.runAt,
                        value = auraEdri.value,
                        riskLevel = auraEdri.riskLevel
                    )
                }
            }

            Result.Success(records)
        } catch (e: Exception) {
            // The freshly fetched records are dropped here; the Failure carries only the stored
            // rows or their padded form.
            val error = AuraEdriError.Local(e)

            if (existingRecords.exceedsLimit(expectedDays)) {
                Result.Failure(
                    error,
                    data = existingRecords
                )
            } else {
                Result.Failure(
                    error,
                    data = buildRecords(
                        userId = userId,
                        records = existingRecords,
                        expectedDays = expectedDays,
                        startDate = startDate,
                        tz = tz
                    )
                )
            }
        }
    }

    /**
     * Unlike fetchAuraEdriByUser, this skips the stored-row check and deletes nothing, and errors
     * from the service or database reach the caller.
     */
    suspend fun fetchAuraEdriByUserFromApi(
        userId: Long,
        startDay: String,
        endDay: String,
        tz: Int,
    ): List<AuraEdriRecord> {
        val remoteItems = service.getAuraEdriByUser(
            userId = userId,
            startDay = startDay,
            endDay = endDay,
            tz = tz
        ).values
        val allRecords = remoteItems.map {
            AuraEdriRecord(
                userId = userId,
                day = it.day,
                tz = it.tz,
                runAt = it.value?.runAt ?: 0L,
                value = it.value?.value,
                riskLevel = it.value?.riskLevel
            )
        }
        database.transaction {
            allRecords.forEach { auraEdri ->
                database.auraEdriQueries.insertAuraEdriByUser(
                    userId = auraEdri.userId,
                    day = auraEdri.day,
                    tz = auraEdri.tz,
                    runAt = auraEdri.runAt,
                    value = auraEdri.value,
                    riskLevel = auraEdri.riskLevel
                )
            }
        }
        return allRecords
    }

    /**
     * Removes every stored row for the user, whatever the day or tz.
     */
    fun deleteByUser(userId: Long) =
        database.auraEdriQueries.deleteAuraEdriByUser(userId = userId)

    /**
     * True only when there are strictly more rows than limit; with limit = expectedDays, that
     * means one row for each day of the range.
     */
    private fun List<AuraEdriRecord>.exceedsLimit(limit: Int): Boolean =
        size > limit
}
