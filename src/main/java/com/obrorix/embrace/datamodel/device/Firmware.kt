/*
 * Serializable firmware record with application and model version triples and flags; two computed,
 * unserialized getters format these as dotted strings, the application one prefixed by the group
 * name.
 */
package com.obrorix.embrace.datamodel.device

import kotlinx.serialization.Serializable

@Serializable
class Firmware {
    var id: Long = 0
    var majorVersion: Int = 0
    var minorVersion: Int = 0
    var build: Int = 0
    var modelMajorVersion: Int = 0
    var modelMinorVersion: Int = 0
    var modelBuild: Int = 0
    var isEncrypted: Boolean = false
    var hasModel: Boolean = false
    var firmwareGroup: FirmwareGroup? = null

    var note: String? = null

    val modelVersion get() = "$modelMajorVersion.$modelMinorVersion.$modelBuild"
    /**
     * Throws NullPointerException when firmwareGroup is unset; group name "G" with 1, 2, 3 yields
     * "G.1.2.3".
     */
    val version get() = "${firmwareGroup!!.name}.$majorVersion.$minorVersion.$build"
}
