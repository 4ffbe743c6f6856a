package app.device.support

import android.content.Context
import com.obrorix.healthmonitor.utils.FilePathProvider
import java.io.File

/**
 * Android implementation of the file path provider.
 */
internal class AppFilePathProvider(private val context: Context) : FilePathProvider {
    override fun getIbiFilePath(): File {
        // Lives in app-private storage; this only builds the path and never creates the directory.
        return File(context.filesDir, "ibi_files")
    }
}
