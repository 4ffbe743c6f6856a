package app.aura

/**
 * Contains information about EBF uploads.
 *
 * @property lastEbfUploadTime Last time an EBF file was uploaded
 */
data class EbfUploadDebugInfo(
    val lastEbfUploadTime: Long = 0
)
