package com.obrorix.embracebluetooth.model

enum class ChargingState {
    /**
     * The charging state of the device is unknown/not readable
     */
    Undetermined,

    /**
     * Not charging (not connected to a charger, or battery is below low SOC)
     */
    None,

    /**
     * Battery is charging
     */
    Charging,

    /**
     * Battery is full (and charger is still connected)
     */
    Full;

    companion object {
        /**
         * Both 0x01 and 0x02 mean Charging; every byte other than 0x00 to 0x03 maps to
         * Undetermined.
         */
        operator fun invoke(byte: UByte): ChargingState = when {
            byte == 0x00.toUByte() -> None
            byte == 0x01.toUByte() || byte == 0x02.toUByte() -> Charging
            byte == 0x03.toUByte() -> Full
            else -> Undetermined
        }
    }
}
