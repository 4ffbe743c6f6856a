package app.aura

/**
 * Contains information about data storage available to the application device.
 *
 * @property embFilesOnCare Amount of .EMB files stored in the application device.
 * @property archivesOnCare Amount of archive files stored in the application device.
 * @property ebfOnCare Amount of EBF files stored in the application device.
 */
data class FileStorageDebugInfo(
    val embFilesOnCare: Long = 0,
    val archivesOnCare: Int = 0,
    val ebfOnCare: Int = 0
)
