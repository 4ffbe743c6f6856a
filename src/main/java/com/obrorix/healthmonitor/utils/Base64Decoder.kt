/*
 * Declares a String-to-String decode, plus create(), which returns JavaBase64Decoder on API 26 (O)
 * and later and AndroidBase64Decoder on earlier versions.
 */
package com.obrorix.healthmonitor.utils

import android.os.Build
import app.device.support.AndroidBase64Decoder
import app.device.support.JavaBase64Decoder

interface Base64Decoder {
    fun decode(input: String): String

    companion object {
        fun create(): Base64Decoder {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JavaBase64Decoder()
            } else {
                AndroidBase64Decoder()
            }
        }
    }
}
