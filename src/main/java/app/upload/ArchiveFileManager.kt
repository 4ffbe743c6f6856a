/*
 * Builds per-user storage directories under the app's internal files directory and does plain
 * whole-file reads and writes. Archive and protobuf directories sit in a subfolder named by the
 * current user ID and are created when first accessed. Reading either of them while no user ID is
 * available throws.
 */
package app.upload

import android.content.Context
import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.healthmonitor.storage.FileManager
import java.io.File
import java.io.IOException

class ArchiveFileManager(
    private val userIdProvider: UserIdProvider,
    private val context: Context
) : FileManager{

    // External files are only used by the "staging" flavor; this build is "production"
    val baseDir: File get() = (if ("production" == "staging") context.getExternalFilesDir(null) else null)
        ?: context.filesDir

    /**
     * Throws IllegalStateException when the provider returns null; for example, user 42 maps to
     * <baseDir>/42.
     */
    val userDir: File get() = File(baseDir, (userIdProvider.getUserId() ?: error("Trying to access to the user directory without being logged in")).toString())

    /**
     * mkdirs runs on every access while the folder is missing, so callers get an existing
     * directory.
     */
    override val archiveFilesDir: File get() {
        return File(userDir, "archives").also { dir ->
            if (!dir.exists()) dir.mkdirs()
        }
    }

    /**
     * Legacy archives live directly in the base directory, outside any per-user folder, so no
     * login is needed to reach them.
     */
    override val legacyArchivesDir: File get() = baseDir

    override val protobufFilesDir: File get() {
        return File(userDir, "protobufs").also { dir ->
            if (!dir.exists()) dir.mkdirs()
        }
    }

    @Throws(IOException::class)
    override fun readBytes(file: File): ByteArray = file.readBytes()
    override fun readText(file: File): String =  file.readText()

    override fun writeBytes(bytes: ByteArray, file: File) {
        file.writeBytes(bytes)
    }

    override fun writeText(text: String, file: File) {
        file.writeText(text)
    }

    companion object
}
