/*
 * Holds one stored .ebf file's path, device, timestamp and metadata.
 */
package app.storage.ebf

data class StoredProtobufFile(
    val timestamp: Long,
    val deviceSerialNumber: String,
    val absolutePath: String,
    val metadata: Map<String, String>,
)
