/*
 * Backs the database interface with one SQL driver: the three query objects share that driver and
 * use this instance as their transacter, and the nested Schema creates or upgrades the two tables.
 * A fresh database gets the version 5 tables straight from create. An older one is brought forward
 * by migrate, whose steps run in ascending order, so each step builds on the table shape the
 * previous step left.
 */
package com.obrorix.raldenix.biomarkersclient

import velmemex.query.VelmemexQueriesImpl
import velmemex.query.LastUploadQueriesImpl
import velmemex.query.UtilQueriesImpl
import com.squareup.sqldelight.TransacterImpl
import com.obrorix.raldenix.RaldenixDatabase
import com.squareup.sqldelight.db.SqlDriver

class RaldenixDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), RaldenixDatabase {
  /**
   * Passing this as the transacter lets a transaction opened on the database cover statements
   * issued through any of the three query objects.
   */
  override val velmemexQueries: VelmemexQueriesImpl = VelmemexQueriesImpl(this, driver)

  override val lastUploadQueries: LastUploadQueriesImpl = LastUploadQueriesImpl(this, driver)

  override val utilQueries: UtilQueriesImpl = UtilQueriesImpl(this, driver)

  public object Schema : SqlDriver.Schema {
    // The driver compares this number with the one stored in the file to choose between create and
    // migrate, so any change to create needs a matching migrate step and a higher number.
    public override val version: Int
      get() = 5

    public override fun create(driver: SqlDriver) {
      // UNIQUE(userId,timestamp) allows one row per user per timestamp, across all apps and
      // devices.
      driver.execute(null, """
          |CREATE TABLE velmemexLocal (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    userId INTEGER NOT NULL,
          |    appObjectId TEXT NOT NULL,
          |    deviceObjectId TEXT NOT NULL,
          |    timestamp INTEGER NOT NULL,
          |    temperature REAL,
          |    heartRate REAL,
          |    deviceCompliance INTEGER,
          |    ppgQuality INTEGER,
          |    respirationRate REAL,
          |    edaScl REAL,
          |    stdAccelerometers REAL,
          |    activityCounts INTEGER,
          |    hrv REAL,
          |    synchronized INTEGER DEFAULT 0,
          |    deviceSerialNumber TEXT,
          |    UNIQUE(userId,timestamp)
          |)
          """.trimMargin(), 0)
      // UNIQUE(velmemexName) keeps at most one upload timestamp per name.
      driver.execute(null, """
          |CREATE TABLE lastUpload (
          |    velmemexName TEXT NOT NULL,
          |    lastUpload INTEGER NOT NULL,
          |    UNIQUE(velmemexName)
          |)
          """.trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
      // Each block runs when the stored version is at or below its step and the target is above
      // it, so upgrading from 1 to 5 runs all four blocks, while 3 to 5 runs only the last two.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null,
            "ALTER TABLE temperatureEntryLocal ADD COLUMN synchronized INTEGER DEFAULT 0", 0)
        driver.execute(null,
            "ALTER TABLE heartRateEntryLocal ADD COLUMN synchronized INTEGER DEFAULT 0", 0)
        driver.execute(null,
            "ALTER TABLE complianceEntryLocal ADD COLUMN synchronized INTEGER DEFAULT 0", 0)
      }
      if (oldVersion <= 2 && newVersion > 2) {
        // The tables altered in the step above are dropped here, and their rows are not copied
        // into velmemexLocal.
        driver.execute(null, """DROP TABLE IF EXISTS deviceLocal""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS temperatureEntryLocal""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS heartRateEntryLocal""", 0)
        driver.execute(null, """DROP TABLE IF EXISTS complianceEntryLocal""", 0)
        // IF NOT EXISTS leaves an existing table untouched; the shape built here still has
        // heartRate INTEGER and no deviceSerialNumber, which the next two steps change.
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS velmemexLocal (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    userId INTEGER NOT NULL,
            |    appObjectId TEXT NOT NULL,
            |    deviceObjectId TEXT NOT NULL,
            |    timestamp INTEGER NOT NULL,
            |    temperature REAL,
            |    heartRate INTEGER,
            |    deviceCompliance INTEGER,
            |    ppgQuality INTEGER,
            |    respirationRate REAL,
            |    edaScl REAL,
            |    stdAccelerometers REAL,
            |    activityCounts INTEGER,
            |    hrv REAL,
            |    synchronized INTEGER DEFAULT 0,
            |    UNIQUE(userId,timestamp)
            |)
            """.trimMargin(), 0)
      }
      if (oldVersion <= 3 && newVersion > 3) {
        // SQLite cannot change a column's type in place, so the table is rebuilt with heartRate
        // REAL; SELECT * copies by position, so both tables must list the same columns in the same
        // order.
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS temp_velmemexLocal (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    userId INTEGER NOT NULL,
            |    appObjectId TEXT NOT NULL,
            |    deviceObjectId TEXT NOT NULL,
            |    timestamp INTEGER NOT NULL,
            |    temperature REAL,
            |    heartRate REAL,
            |    deviceCompliance INTEGER,
            |    ppgQuality INTEGER,
            |    respirationRate REAL,
            |    edaScl REAL,
            |    stdAccelerometers REAL,
            |    activityCounts INTEGER,
            |    hrv REAL,
            |    synchronized INTEGER DEFAULT 0,
            |    UNIQUE(userId,timestamp)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """INSERT INTO temp_velmemexLocal SELECT * FROM velmemexLocal""", 0)
        // The old table must be dropped before the rename, or the name velmemexLocal would still
        // be taken.
        driver.execute(null, """DROP TABLE velmemexLocal""", 0)
        driver.execute(null, """ALTER TABLE temp_velmemexLocal RENAME TO velmemexLocal""", 0)
      }
      if (oldVersion <= 4 && newVersion > 4) {
        // ADD COLUMN appends at the end, matching the last column in create, and existing rows get
        // NULL.
        driver.execute(null,
            "ALTER TABLE velmemexLocal ADD COLUMN deviceSerialNumber TEXT DEFAULT NULL", 0)
      }
    }
  }
}
