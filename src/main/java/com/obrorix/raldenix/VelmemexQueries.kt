/*
 * Stores velmemex readings locally and returns them per user. A reading is inserted without an id,
 * later marked synchronized by user and timestamp, and once it is synchronized and older than a
 * cut-off it can be purged. Each row query has two forms: one returns VelmemexLocal, the other
 * passes the sixteen columns to a mapper supplied by the caller.
 */
package com.obrorix.raldenix

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Every query here filters by userId except getVelmemexById, which matches on the row id alone.
 */
public interface VelmemexQueries : Transacter {
  /**
   * Pairs userId with a timestamp cut-off and returns full rows.
   */
  public fun getAllVelmemexForUserSince(userId: Long, timestamp: Long): Query<VelmemexLocal>

  /**
   * Mapper parameters match VelmemexLocal's fields in order and type, from Long id through String?
   * serial number, so ::VelmemexLocal can be passed as the mapper directly.
   */
  public fun <T : Any> getAllVelmemexForUserSince(
    userId: Long,
    timestamp: Long,
    mapper: (
      id: Long,
      user_id: Long,
      app_object_id: String,
      device_object_id: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      device_compliance: Int?,
      ppg_quality: Int?,
      respiration_rate: Float?,
      eda_scl: Float?,
      std_accelerometers: Float?,
      activity_counts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      device_serial_number: String?,
    ) -> T,
  ): Query<T>

  /**
   * Adds a synchronized filter to the user and cut-off pair; the parameter is a nullable Boolean,
   * matching the column type.
   */
  public fun getAllVelmemexForUserSinceAndSync(userId: Long, timestamp: Long, synchronized_: Boolean?): Query<VelmemexLocal>

  public fun <T : Any> getAllVelmemexForUserSinceAndSync(
    userId: Long,
    timestamp: Long,
    synchronized_: Boolean?,
    mapper: (
      id: Long,
      user_id: Long,
      app_object_id: String,
      device_object_id: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      device_compliance: Int?,
      ppg_quality: Int?,
      respiration_rate: Float?,
      eda_scl: Float?,
      std_accelerometers: Float?,
      activity_counts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      device_serial_number: String?,
    ) -> T,
  ): Query<T>

  /**
   * Takes only the row id, such as one read from lastInsertedId after an insert.
   */
  public fun getVelmemexById(id: Long): Query<VelmemexLocal>

  public fun <T : Any> getVelmemexById(id: Long, mapper: (
    id: Long,
    user_id: Long,
    app_object_id: String,
    device_object_id: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    device_compliance: Int?,
    ppg_quality: Int?,
    respiration_rate: Float?,
    eda_scl: Float?,
    std_accelerometers: Float?,
    activity_counts: Int?,
    hrv: Float?,
    synchronized: Boolean?,
    device_serial_number: String?,
  ) -> T): Query<T>

  /**
   * Counts over all of the user's rows, with no timestamp bound.
   */
  public fun countItems(userId: Long): Query<Long>

  /**
   * Also takes only userId, so it has no cut-off either.
   */
  public fun countItemsToSync(userId: Long): Query<Long>

  /**
   * Returns whole rows rather than a single value, so the caller must compute any median from
   * them.
   */
  public fun getValuesForMedian(userId: Long, timestamp: Long): Query<VelmemexLocal>

  public fun <T : Any> getValuesForMedian(
    userId: Long,
    timestamp: Long,
    mapper: (
      id: Long,
      user_id: Long,
      app_object_id: String,
      device_object_id: String,
      timestamp: Long,
      temperature: Float?,
      heartRate: Float?,
      device_compliance: Int?,
      ppg_quality: Int?,
      respiration_rate: Float?,
      eda_scl: Float?,
      std_accelerometers: Float?,
      activity_counts: Int?,
      hrv: Float?,
      synchronized: Boolean?,
      device_serial_number: String?,
    ) -> T,
  ): Query<T>

  /**
   * Delete all the items where synchronized is true and timestamp is less than the provided one
   */
  public fun deleteSynchronizedRaldenixBefore(userId: Long, timestamp: Long)

  /**
   * Select most recent velmemex data (synchronized) for user
   */
  public fun getMostRecentSynchronizedVelmemex(userId: Long): Query<VelmemexLocal>

  /**
   * Returns a Query, so callers must handle an empty result when the user has no synchronized
   * rows.
   */
  public fun <T : Any> getMostRecentSynchronizedVelmemex(userId: Long, mapper: (
    id: Long,
    user_id: Long,
    app_object_id: String,
    device_object_id: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    device_compliance: Int?,
    ppg_quality: Int?,
    respiration_rate: Float?,
    eda_scl: Float?,
    std_accelerometers: Float?,
    activity_counts: Int?,
    hrv: Float?,
    synchronized: Boolean?,
    device_serial_number: String?,
  ) -> T): Query<T>

  /**
   * Get the total compliance value since the given timestamp
   */
  public fun getTotalComplianceForUserSince(userId: Long, timestamp: Long): Query<GetTotalComplianceForUserSince>

  /**
   * The total arrives as Double? even though device_compliance is Int?, so the mapper must accept
   * null.
   */
  public fun <T : Any> getTotalComplianceForUserSince(
    userId: Long,
    timestamp: Long,
    mapper: (SUM: Double?) -> T,
  ): Query<T>

  /**
   * Return the device compliance values of a user. Each value is nullable
   */
  public fun getAllComplianceForUser(userId: Long): Query<GetAllComplianceForUser>

  /**
   * Takes no timestamp, so it spans every row the user has; the mapper gets one nullable Int per
   * row.
   */
  public fun <T : Any> getAllComplianceForUser(userId: Long, mapper: (deviceCompliance: Int?) -> T): Query<T>

  /**
   * Delete a specific velmemex item
   */
  public fun deleteVelmemexEntry(userId: Long, timestamp: Long)

  /**
   * Marked rows become eligible for deleteSynchronizedRaldenixBefore once their timestamp is old
   * enough.
   */
  public fun markVelmemexAsSynchronized(userId: Long, timestamp: Long)

  /**
   * Takes neither id nor synchronized, so the caller sets neither of them; deviceSerialNumber is
   * required here, although reads return it as String?.
   */
  public fun insertVelmemexEntry(
    userId: Long,
    appObjectId: String,
    deviceObjectId: String,
    deviceSerialNumber: String,
    timestamp: Long,
    temperature: Float?,
    heartRate: Float?,
    deviceCompliance: Int?,
    ppgQuality: Int?,
    respirationRate: Float?,
    edaScl: Float?,
    stdAccelerometers: Float?,
    activityCounts: Int?,
    hrv: Float?,
  )
}
