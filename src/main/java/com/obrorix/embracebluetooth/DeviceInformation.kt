/*
 * Holds device identity strings that are built only through the nested Builder. Each Builder
 * setter passes its value through removingNullTerminator, and isComplete reports whether all five
 * fields were set.
 */
package com.obrorix.embracebluetooth

data class DeviceInformation private constructor(
    val manufacturer: String?,
    val model: String?,
    val firmwareRevision: String?,
    val hardwareRevision: String?,
    val serial: String?,
) {
    /**
     * True only when every field is non-null; for example, a builder that never set serial yields
     * false.
     */
    fun isComplete() =
        manufacturer != null &&
        model != null &&
        firmwareRevision != null &&
        hardwareRevision != null &&
        serial != null

    data class Builder(
        private var manufacturer: String? = null,
        private var model: String? = null,
        private var firmwareRevision: String? = null,
        private var hardwareRevision: String? = null,
        private var serial: String? = null,
    ) {
        fun manufacturer(manufacturer: String) = apply { this.manufacturer = manufacturer.removingNullTerminator() }

        fun model(model: String) = apply { this.model = model.removingNullTerminator() }

        /**
         * Unlike the other setters, this one accepts null, which clears any earlier firmware
         * value.
         */
        fun firmwareRevision(firmwareRevision: String?) =
            apply { this.firmwareRevision = firmwareRevision?.removingNullTerminator() }

        fun hardwareRevision(hardwareRevision: String) =
            apply { this.hardwareRevision = hardwareRevision.removingNullTerminator() }

        /**
         * By default the serial is uppercased before removingNullTerminator runs; pass uppercase =
         * false to keep its case.
         */
        fun serial(serial: String, uppercase: Boolean = true) = apply {
            this.serial =
                if (uppercase) serial.uppercase().removingNullTerminator()
                else serial.removingNullTerminator()
        }

        /**
         * Unset fields stay null because build does no completeness check.
         */
        fun build() = DeviceInformation(manufacturer, model, firmwareRevision, hardwareRevision, serial)
    }
}
