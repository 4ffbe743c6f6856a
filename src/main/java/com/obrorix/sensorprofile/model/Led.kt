/*
 * LED choices, each holding a private string form; NONE holds "none".
 */
package com.obrorix.sensorprofile.model

enum class Led(private val rawValue: String) {
    G("G"),
    IR("IR"),
    R("R"),
    NONE("none");

    companion object
}
