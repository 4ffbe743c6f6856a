package com.obrorix.empalink.utils

import android.content.Context
import com.obrorix.common.util.ServerOverride
import com.obrorix.empalink.auth.AuthAgent
import java.io.File
import okhttp3.Request

/**
 * Maps device hardware ids to their labels (decimal numbers the scanner shows as serials). The
 * server's labels.dat holds one "<hardwareId> <label>" pair per line; it is kept in filesDir.
 */
class DeviceLabelHandler(context: Context, private val authAgent: AuthAgent) {

    private val file = File(context.filesDir, "labels.dat")

    fun labelForHardwareId(hardwareId: String): String? {
        if (!file.exists()) return null
        return file.readLines().map { it.trim().split(Regex("\\s+")) }
            .firstOrNull { it.size == 2 && it[0].equals(hardwareId, ignoreCase = true) }?.get(1)
    }

    /**
     * Runs on the caller's thread (the login callback's); a failed download keeps the old file.
     */
    fun downloadLabelFile() {
        val request = Request.Builder().url(ServerOverride.resolve(API_URL_LABELS)).build()
        try {
            authAgent.getClient().newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.code == 200 && body != null) {
                    file.writeText(body)
                } else {
                    EmpaLog.e(TAG, "labels.dat download failed: ${response.code}")
                }
            }
        } catch (e: Exception) {
            EmpaLog.e(TAG, "labels.dat download failed", e)
        }
    }

    companion object {
        private const val TAG = "DeviceLabelHandler"
        private const val API_URL_LABELS = "https://sessions.example/connect/link/labels.dat"
    }
}
