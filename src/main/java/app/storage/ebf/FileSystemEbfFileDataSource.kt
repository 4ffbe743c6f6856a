/*
 * Stores each protobuf payload in its own directory, named from device serial and timestamp,
 * holding the .ebf bytes and a metadata.json map, and reads these back as StoredProtobufFile
 * values. Listing and counting keep only directories where findEbfFiles finds both files. Deletion
 * rebuilds the directory name, so buildDirName and the extract functions must stay in step.
 */
package app.storage.ebf

import app.logging2.PipelineLogger
import com.obrorix.healthmonitor.storage.FileManager
import com.obrorix.healthmonitor.storage.protobuf.EbfFileLocalDataSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FileSystemEbfFileDataSource(
    private val fileManager: FileManager,
) : EbfFileLocalDataSource {

    private val protobufFilesDir: File
        get() = fileManager.protobufFilesDir

    companion object : PipelineLogger()

    override suspend fun storeProtobuf(
        timestamp: Long,
        deviceSerial: String,
        bytes: ByteArray,
        metadata: Map<String, String>
    ): StoredProtobufFile {
        val dirName = buildDirName(timestamp, deviceSerial)
        /**
         * mkdirs runs only when the directory is absent; an existing directory for the same serial
         * and timestamp is reused for the writes below.
         */
        val destinationDirectory = withContext(Dispatchers.IO) {
            File(protobufFilesDir, dirName).also {
                if (!it.exists()) it.mkdirs()
            }
        }
        /**
         * Readers find this file by the .ebf substring, not by this exact name.
         */
        val protobufFile = File(destinationDirectory, "$timestamp.ebf")
        withContext(Dispatchers.IO) {
            fileManager.writeBytes(bytes, protobufFile)
        }

        val metadataFile = File(destinationDirectory, "metadata.json")
        withContext(Dispatchers.IO) {
            fileManager.writeText(Json.encodeToString(metadata), metadataFile)
        }

        return StoredProtobufFile(timestamp, deviceSerial, protobufFile.absolutePath, metadata = metadata)
    }

    override suspend fun getStoredProtobufFiles(): List<StoredProtobufFile> = getStoredDirectories().mapNotNull { 
        findEbfFiles(it)
    }.map { (directory, ebf, metadata) ->
        val metadataText = fileManager.readText(metadata)
        // A malformed metadata.json makes decodeFromString throw, which fails the whole listing
        // rather than skipping that entry.
        val metadataFormatted = Json.decodeFromString<Map<String, String>>(metadataText)
        // Serial and timestamp come from the directory name; for example ABC_12_1700 gives serial
        // ABC_12 and timestamp 1700.
        StoredProtobufFile(
            extractTimestamp(directory.name),
            extractDeviceSerial(directory.name),
            ebf.absolutePath,
            metadataFormatted
        )
    }

    override suspend fun getStoredProtobufFilesCount(): Int = getStoredDirectoriesCount()

    /**
     * Removes the whole directory, metadata.json included, and returns the result of
     * deleteRecursively.
     */
    override suspend fun deleteProtobufFile(protobufFile: StoredProtobufFile): Boolean =
    File(protobufFilesDir, buildDirName(protobufFile.timestamp, protobufFile.deviceSerialNumber))
        .deleteRecursively()

    /**
     * For example serial SN1 and timestamp 42 give SN1_42.
     */
    private fun buildDirName(timestamp: Long, deviceSerial: String) = "${deviceSerial}_$timestamp"

    /**
     * Directory names are expected to follow the naming `<DEVICE_SERIAL>_<timestamp>`.
     */
    private fun extractDeviceSerial(dirName: String): String {
        require(dirName.contains("_"))
        // Takes everything before the last "_", so a serial may itself contain "_".
        return dirName.substringBeforeLast("_")
    }

    private fun extractTimestamp(name: String): Long {
        require(name.contains("_"))
        // Takes the text after the last "_"; a non-numeric tail makes toLong throw
        // NumberFormatException.
        return name.split("_").last().toLong()
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, and orEmpty turns that
     * into an empty result.
     */
    private fun getStoredDirectories(): List<File> =
        protobufFilesDir.listFiles().orEmpty().filter(File::isDirectory)

    /**
     * Applies the same findEbfFiles check as the listing, without reading metadata.
     */
    private fun getStoredDirectoriesCount(): Int =
        protobufFilesDir.listFiles { it.isDirectory }.orEmpty().mapNotNull { findEbfFiles(it) }.size

    /**
     * Check to see if directory contains an .ebf file and a metadata.json file
     */
    private fun findEbfFiles(directory: File): Triple<File, File, File>? {
        val files: Array<out File> = directory.listFiles().orEmpty()

        // Matches any name containing .ebf and takes the first in listFiles order, which is
        // unspecified when several match.
        val ebf = files.firstOrNull() { it.name.contains(".ebf") }
        val metadata = files.firstOrNull() { it.name == "metadata.json" }

        // The .ebf check comes first, so a directory lacking both files logs only the missing
        // .ebf.
        return when {
            ebf == null -> {
                logMissingEbf(files.joinToString { file -> file.name })
                null
            }
            metadata == null -> {
                logMissingMetadata(files.joinToString { file -> file.name })
                null
            }
            else -> Triple(directory, ebf, metadata)
        }
    }
}
