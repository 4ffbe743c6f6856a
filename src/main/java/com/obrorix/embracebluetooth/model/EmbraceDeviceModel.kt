/*
 * Picks a device model from a serial's first character, e.g. a serial starting with '3' gives
 * EmbracePlus.
 */
package com.obrorix.embracebluetooth.model

enum class EmbraceDeviceModel {
    Embrace1,
    Embrace2,
    EmbracePlus,
    Unknown;
    
    companion object {
        /**
         * An empty serial throws, since first() needs a character.
         */
        operator fun invoke(serial: String) = when {
            serial.first() == '1' -> Embrace1
            serial.first() == '2' -> Embrace2
            serial.first() == '3' -> EmbracePlus
            else -> Unknown
        }
    }
}
