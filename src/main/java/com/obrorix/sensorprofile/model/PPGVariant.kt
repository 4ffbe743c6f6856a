/*
 * The single variant P1B, whose stored string uses a hyphen: "P1-B".
 */
package com.obrorix.sensorprofile.model

enum class PPGVariant(private val rawValue: String) {
    P1B("P1-B");

    companion object
}
