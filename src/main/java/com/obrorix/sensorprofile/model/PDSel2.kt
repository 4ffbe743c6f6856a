/*
 * Two choices, P2 and P4, each storing its own name as a string.
 */
package com.obrorix.sensorprofile.model

enum class PDSel2(private val rawValue: String) {
    P2("P2"),
    P4("P4");

    companion object
}
