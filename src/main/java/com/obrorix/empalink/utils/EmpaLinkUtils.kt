/*
 * Hashes files to lowercase hex MD5 strings and reads the "status" field from a JSON reply. Both
 * public fileMD5 overloads open a FileInputStream and pass it to the private overload. That
 * overload streams the file through a digest and formats the result with byteArray2Hex. Failures
 * give null instead of throwing.
 */
package com.obrorix.empalink.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.Formatter
import org.json.JSONException
import org.json.JSONObject

object EmpaLinkUtils {
    /**
     * Each byte becomes exactly two hex digits, because the formatter treats a negative Byte as
     * unsigned. For example, -1 gives "ff" and 10 gives "0a", so a 16-byte MD5 digest yields 32
     * characters.
     */
    fun byteArray2Hex(hash: ByteArray): String {
        val formatter = java.util.Formatter()
        for (b in hash) {
            formatter.format("%02x", b)
        }
        val result = formatter.toString()
        formatter.close()
        return result
    }

    fun fileMD5(path: String): String? {
        return try {
            val inputStream = FileInputStream(path)
            fileMD5(inputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    fun fileMD5(file: File): String? {
        return try {
            val inputStream = FileInputStream(file)
            fileMD5(inputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The stream it receives is always closed in the finally block, and null is returned if
     * reading or digesting throws.
     */
    private fun fileMD5(inputStream: FileInputStream): String? {
        var md5Hex: String? = null
        try {
            val md = MessageDigest.getInstance("MD5")
            val dis = DigestInputStream(BufferedInputStream(inputStream), md)

            // Read the whole stream so every byte passes through the digest
            while (dis.read() != -1);
            val digest = md.digest()
            md5Hex = byteArray2Hex(digest)
            dis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }
        return md5Hex
    }

    /**
     * Returns "" for null input, for malformed JSON, or when "status" is missing, because
     * getString throws JSONException in those cases.
     */
    fun getResponseStatus(string: String?): String {
        var status = ""
        try {
            if (string != null) {
                val resultJson = JSONObject(string)
                status = resultJson.getString("status")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return status
    }

}
