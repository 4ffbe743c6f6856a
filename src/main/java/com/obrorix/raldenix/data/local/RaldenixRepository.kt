/*
 * Keeps each user's biomarker samples in the velmemexLocal table and hands them back as Raldenix
 * batches. Writes store one instant per transaction and read the row back to check it. Reads group
 * rows by app, device and serial number and cut each group into batches of CHUNK_SIZE. Marking and
 * deleting match rows by user and timestamp only. All queries go through one database built lazily
 * from the driver taken from RaldenixDatabaseDriver when the repository is constructed, so
 * createDriver must have run before then, or driver must be set before the first query.
 */
package com.obrorix.raldenix.data.local

import com.obrorix.raldenix.VelmemexLocal
import com.obrorix.raldenix.RaldenixDatabase
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.model.Raldenix

class RaldenixRepository {
    /**
     * Copied once at construction; reassigning it only matters before the first query, because db
     * is created lazily from whatever value it holds at that moment.
     */
    var driver = RaldenixDatabaseDriver.databaseDriver

    private val db: RaldenixDatabase by lazy {
        RaldenixDatabase(driver ?: throw IllegalArgumentException("No SqlDriver found!"))
    }

    /**
     * Builds a second database object on the same driver, so with a null driver it also fails only
     * when first used.
     */
    val lastUploadRepository by lazy {
        LastUploadRepository(driver)
    }

    fun getAllVelmemexForUser(
        userId: Long,
        since: Long = 0L,
        synchronized: Boolean? = null
    ): List<Raldenix> {
        // A null flag selects the query without a sync filter; a Boolean is passed on to the query
        // that also takes the flag.
        val listOfVelmemex = if (synchronized == null) {
            db.velmemexQueries.getAllVelmemexForUserSince(userId, since).executeAsList()
        } else {
            db.velmemexQueries.getAllVelmemexForUserSinceAndSync(userId, since, synchronized)
                .executeAsList()
        }

        // groupBy keeps the order in which keys first appear and the query's row order inside each
        // group, so the batches follow that order.
        val groupedVelmemex = listOfVelmemex
            .groupBy { Triple(it.appObjectId, it.deviceObjectId, it.deviceSerialNumber) }

        return groupedVelmemex.flatMap {
            val appObjectId = it.key.first
            val deviceObjectId = it.key.second
            val deviceSerialNumber = it.key.third
            // Each group is split into batches: 45 rows give three Raldenix of 20, 20 and 5
            // values, never mixing app, device or serial number.
            it
                .value
                .chunked(CHUNK_SIZE)
                .map { velmemexListLocal ->
                    val velmemexInstantList = velmemexListLocal.map { velmemexLocal ->
                        velmemexLocal.toVelmemexInstant()
                    }
                    Raldenix(
                        deviceObjectId = deviceObjectId,
                        appObjectId = appObjectId,
                        serialNumber = deviceSerialNumber,
                        values = velmemexInstantList
                    )
                }
        }
    }

    /**
     * userId, object ids and serial number are not copied; they are carried by the enclosing
     * Raldenix.
     */
    private fun VelmemexLocal.toVelmemexInstant(): VelmemexInstant {
        return VelmemexInstant(
            timestamp = this.timestamp,
            temperature = this.temperature,
            heartRate = this.heartRate,
            deviceCompliance = this.deviceCompliance,
            ppgQuality = this.ppgQuality,
            respirationRate = this.respirationRate,
            edaScl = this.edaScl,
            stdAccelerometers = this.stdAccelerometers,
            activityCounts = this.activityCounts,
            hrv = this.hrv,
            synchronized = this.synchronized
        )
    }

    fun countItemsToSync(userId: Long): Long {
        return db.velmemexQueries.countItemsToSync(userId).executeAsOne()
    }

    /**
     * Rows are matched by userId and timestamp only, which the unique key limits to at most one
     * row each, whatever app or device the Raldenix names; the transaction applies all the deletes
     * together.
     */
    fun deleteVelmemex(userId: Long, velmemexEntry: Raldenix) {
        db.transaction {
            velmemexEntry.values.forEach { velmemexInstant ->
                db.velmemexQueries.deleteVelmemexEntry(
                    userId = userId,
                    timestamp = velmemexInstant.timestamp
                )
            }
        }
    }

    fun deleteSynchronizedRaldenixBefore(userId: Long, timestamp: Long) {
        db.velmemexQueries.deleteSynchronizedRaldenixBefore(
            userId = userId,
            timestamp = timestamp
        )
    }

    fun getMostRecentSynchronizedVelmemex(userId: Long): VelmemexLocal? {
        return db.velmemexQueries.getMostRecentSynchronizedVelmemex(userId).executeAsOneOrNull()
    }

    /**
     * Rows with a null heart rate are dropped; with none left the median is -1, and toInt
     * truncates, so a median of 72.5 gives 72.
     */
    fun heartRateMedianFromTimestamp(userId: Long, since: Long): Int {
        return db.velmemexQueries.getValuesForMedian(userId, since)
            .executeAsList()
            .map { it.heartRate?.toFloat() }
            .filterNotNull()
            .computeMedian()
            .toInt()
    }

    private fun List<Float>.computeMedian(): Float {
        val data = this.sorted()
        val size = data.size
        // An empty list yields -1, which both median callers pass on unchanged.
        if (size == 0) {
            return -1f
        }
        // Sorted input of size 4, such as 60,70,80,90, averages indices 2 and 1 to 75; size 3
        // takes index 1, the middle value.
        return if (size % 2 == 0) (data[size / 2] + data[(size - 1) / 2]) / 2 else data[(size - 1) / 2]
    }

    /**
     * Matches rows by userId and timestamp, as deleteVelmemex does, inside one transaction.
     */
    fun markAsSynchronized(userId: Long, velmemexEntry: Raldenix) {
        db.transaction {
            velmemexEntry.values.forEach {
                db.velmemexQueries.markVelmemexAsSynchronized(
                    userId = userId,
                    timestamp = it.timestamp
                )
            }
        }
    }

    /**
     * Store a velmemex into the local data base
     * @param userId the userId linked to the velmemex
     * @param velmemexInstant the velmemex to save
     * @return a Boolean which indicate the success of the operation
     */
    fun storeVelmemex(
        userId: Long,
        appObjectId: String,
        deviceObjectId: String,
        deviceSerialNumber: String,
        velmemexInstant: VelmemexInstant
    ): Boolean {
        // The lambda's Boolean becomes the result; rollback(false) undoes the insert and makes the
        // call return false.
        return db.transactionWithResult {
            db.velmemexQueries.insertVelmemexEntry(
                userId = userId,
                appObjectId = appObjectId,
                deviceObjectId = deviceObjectId,
                deviceSerialNumber = deviceSerialNumber,
                timestamp = velmemexInstant.timestamp,
                temperature = velmemexInstant.temperature,
                heartRate = velmemexInstant.heartRate,
                deviceCompliance = velmemexInstant.deviceCompliance,
                ppgQuality = velmemexInstant.ppgQuality,
                respirationRate = velmemexInstant.respirationRate,
                edaScl = velmemexInstant.edaScl,
                stdAccelerometers = velmemexInstant.stdAccelerometers,
                activityCounts = velmemexInstant.activityCounts,
                hrv = velmemexInstant.hrv
            )
            // The id is read inside the same transaction as the insert and used to fetch the
            // stored row.
            val lastId = db.utilQueries.lastInsertedId().executeAsOneOrNull()
            if (lastId != null) {
                val velmemexEntryLocal = db.velmemexQueries.getVelmemexById(lastId)
                    .executeAsOneOrNull()
                if (velmemexEntryLocal != null) {
                    // A mismatch yields false but does not roll back, so the inserted row is kept.
                    isVelmemexStoredSuccessfully(
                        velmemexEntryLocal,
                        velmemexInstant,
                        userId,
                        appObjectId,
                        deviceObjectId
                    )
                } else {
                    rollback(false)
                }
            } else {
                rollback(false)
            }
        }
    }

    private fun isVelmemexStoredSuccessfully(
        velmemexLocal: VelmemexLocal,
        velmemexInstant: VelmemexInstant,
        userId: Long,
        appObjectId: String,
        deviceObjectId: String
    ): Boolean {

        // Comparisons use exact equality on nullable values, so null matches only null;
        // deviceSerialNumber and synchronized are not checked.
        val isDeviceOk = velmemexLocal.timestamp == velmemexInstant.timestamp &&
                velmemexLocal.userId == userId &&
                velmemexLocal.appObjectId == appObjectId &&
                velmemexLocal.deviceObjectId == deviceObjectId &&
                velmemexLocal.temperature == velmemexInstant.temperature

        val isActivityOk = velmemexLocal.activityCounts == velmemexInstant.activityCounts

        val isComplianceOk = velmemexLocal.deviceCompliance == velmemexInstant.deviceCompliance

        val isEdaSclOk = velmemexLocal.edaScl == velmemexInstant.edaScl

        val isHeartRateOk = velmemexLocal.heartRate == velmemexInstant.heartRate

        val isPpgQualityOk = velmemexLocal.ppgQuality == velmemexInstant.ppgQuality

        val isRespirationRateOk = velmemexLocal.respirationRate == velmemexInstant.respirationRate

        val isStdAccelerometersOk =
            velmemexLocal.stdAccelerometers == velmemexInstant.stdAccelerometers

        val isHrvOk = velmemexLocal.hrv == velmemexInstant.hrv


        return isDeviceOk &&
                isActivityOk &&
                isComplianceOk &&
                isEdaSclOk &&
                isHeartRateOk &&
                isPpgQualityOk &&
                isRespirationRateOk &&
                isStdAccelerometersOk &&
                isHrvOk
    }

    /**
     * Unlike the heart-rate median, this value is not truncated, and -1 still means no
     * temperatures were found.
     */
    fun temperatureMedianFromTimestamp(userId: Long, since: Long): Float {
        return db.velmemexQueries.getValuesForMedian(userId, since)
            .executeAsList()
            .map { it.temperature }
            .filterNotNull()
            .computeMedian()
    }

    /**
     * A missing SUM, as when no rows match, counts as 0; the total is divided by 100, so a SUM of
     * 4500 gives 45.0.
     */
    fun totalUsageTimeSince(userId: Long, since: Long): Float {
        return (db.velmemexQueries.getTotalComplianceForUserSince(
            userId,
            since
        ).executeAsOne().SUM?.toFloat() ?: 0f) / 100
    }

    companion object {
        /**
         * Upper bound on values per Raldenix returned by getAllVelmemexForUser.
         */
        const val CHUNK_SIZE = 20
    }
}
