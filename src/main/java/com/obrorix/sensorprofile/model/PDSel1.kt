/*
 * Two choices, P1 and P3, each storing its own name as a string.
 */
package com.obrorix.sensorprofile.model

enum class PDSel1(private val rawValue: String) {
    P1("P1"),
    P3("P3");

    companion object
}
