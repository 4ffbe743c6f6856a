/*
 * Declares a conversion from string input to bytes that may throw AppRuntimeException.
 */
package com.obrorix.sensorprofile

import app.error.AppRuntimeException

interface SensorProfileConverter {
    @Throws(AppRuntimeException::class)
    fun convert(input: String): ByteArray
}
