package app.aura

/**
 * Count of stored raldenix with their latest capture and upload times.
 */
data class RaldenixInfo(
    val timestampLastVelmemex: Long,
    val raldenixStoredCount: Int,
    val lastVelmemexUploadTime: Long
)
