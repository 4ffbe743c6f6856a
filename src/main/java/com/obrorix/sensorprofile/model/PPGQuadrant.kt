/*
 * Quadrant choices whose strings add a PQ prefix, so II stores "PQII"; NONE stores "none".
 */
package com.obrorix.sensorprofile.model

enum class PPGQuadrant(private val rawValue: String) {
    I("PQI"),
    II("PQII"),
    III("PQIII"),
    IV("PQIV"),
    NONE("none");

    companion object
}
