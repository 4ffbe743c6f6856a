package app.device.support

import android.os.Build
import com.obrorix.common.util.ServerOverride
import com.obrorix.healthmonitor.DispatcherProvider
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.withContext

/**
 * The phone and network facts the configuration, the monitors and the remote logger read.
 */
object FirmwareImageResult {
    fun deviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * The phone model, sent in each remote log header.
     */
    fun summary(): String? = Build.MODEL

    /**
     * Any HTTP answer from the API server counts as reachable; a connection failure does not.
     */
    suspend fun isServerReachable(dispatcherProvider: DispatcherProvider): Boolean =
        withContext(dispatcherProvider.io()) {
            try {
                val connection = URL(ServerOverride.resolve("https://api.service.example/")).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }
                true
            } catch (e: IOException) {
                false
            }
        }
}
