/*
 * Reads and writes the lastUpload table, one timestamp per VelmemexType label, through queries
 * built lazily from the driver passed to the constructor.
 */
package com.obrorix.raldenix.data.local

import com.obrorix.raldenix.RaldenixDatabase
import com.obrorix.raldenix.LastUpload
import com.obrorix.raldenix.LastUploadQueries
import com.obrorix.raldenix.data.model.VelmemexType
import com.squareup.sqldelight.db.SqlDriver

class LastUploadRepository(driver: SqlDriver?) {
    /**
     * A null driver fails only here, on first use of lastUpload or saveLastUpload, not at
     * construction.
     */
    private val db: LastUploadQueries by lazy {
        RaldenixDatabase(
            driver ?: throw IllegalArgumentException("No SqlDriver found!")
        ).lastUploadQueries
    }

    val lastUpload: List<LastUpload>
        get() = db.getLastUpload().executeAsList()

    /**
     * The label is stored as velmemexName, which the schema keeps unique.
     */
    fun saveLastUpload(velmemexType: VelmemexType, timestamp: Long) {
        db.insertLastUpload(velmemexType.label, timestamp)
    }
}
