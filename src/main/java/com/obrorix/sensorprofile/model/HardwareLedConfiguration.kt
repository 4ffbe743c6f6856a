/*
 * Contract exposing three unsigned byte values, DRVA, DRVB and DRVC, plus an empty companion.
 */
package com.obrorix.sensorprofile.model

interface HardwareLedConfiguration {

    companion object {}

    val DRVA: UByte
    val DRVB: UByte
    val DRVC: UByte

}
