/*
 * Three choices whose strings can differ from their names: TWELVE stores "12" and SIX stores "6".
 */
package com.obrorix.sensorprofile.model

enum class PPGLedNumber(private val rawValue: String) {
    C("C"),
    TWELVE("12"),
    SIX("6");

    companion object
}
