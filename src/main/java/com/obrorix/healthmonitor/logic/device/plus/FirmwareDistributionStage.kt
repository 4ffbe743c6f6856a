/*
 * Firmware release stages, each tied to a lowercase raw string used for lookup.
 */
package com.obrorix.healthmonitor.logic.device.plus

enum class FirmwareDistributionStage(val rawValue: String) {
    ALPHA("alpha"),
    BETA("beta"),
    RC("rc"),
    MASTER("master")
    ;

    companion object {

        fun fromRawValue(rawValue: String): FirmwareDistributionStage {
            // first throws NoSuchElementException for a string that matches no stage. Matching is
            // case-sensitive, so "Beta" fails while "beta" returns BETA.
            return values().first { it.rawValue == rawValue }
        }

    }
}
