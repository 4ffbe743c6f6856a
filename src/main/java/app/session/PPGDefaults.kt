/*
 * Builds the PPG settings record from a SensorConfiguration2. The slot mapping and slot currents
 * come from the configuration. The slot count is fixed at 4, and pulse width, DAC offset and range
 * are fixed nine-entry arrays. Every array holds Ints, and the equals and hashCode overrides below
 * compare and hash their contents, so two separately built defaults with equal values are equal.
 */
package app.session

import app.buffer.model.PPGColorMapping
import app.buffer.model.SensorConfiguration2

data class PPGDefaults(
    val pulseWidth: IntArray,
    val numberOfSlots: Int,
    val mapping: IntArray,
    val current: IntArray,
    val dacOffset: IntArray,
    val range: IntArray,
) {

    // Arrays are compared and hashed by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes, so null or an object of any other type returns false before
        // the cast below runs.
        if (javaClass != other?.javaClass) return false

        other as PPGDefaults

        if (!pulseWidth.contentEquals(other.pulseWidth)) return false
        if (numberOfSlots != other.numberOfSlots) return false
        if (!mapping.contentEquals(other.mapping)) return false
        if (!current.contentEquals(other.current)) return false
        if (!dacOffset.contentEquals(other.dacOffset)) return false
        if (!range.contentEquals(other.range)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = pulseWidth.contentHashCode()
        // Fields are folded in the same order equals checks them, each step multiplying by 31,
        // which keeps the hash consistent with equals.
        result = 31 * result + numberOfSlots
        result = 31 * result + mapping.contentHashCode()
        result = 31 * result + current.contentHashCode()
        result = 31 * result + dacOffset.contentHashCode()
        result = 31 * result + range.contentHashCode()
        return result
    }

    companion object {

        fun createDefaults(configuration: SensorConfiguration2): PPGDefaults =
            PPGDefaults(
                defaultPulseWidth(),
                numOfSlots(),
                mapping(configuration.ppgMapping),
                current(configuration.ppgSlotCurrents),
                defaultDacOffset(),
                defaultRange(),
            )

        private fun numOfSlots(): Int = 4

        /**
         * The order is green, red, ir. If an id converts to a negative Int, the mask maps it into
         * 0..255; for example, -1 becomes 255.
         */
        private fun mapping(mapping: PPGColorMapping): IntArray =
            intArrayOf(
                mapping.green.id.toInt() and 0xFF,
                mapping.red.id.toInt() and 0xFF,
                mapping.ir.id.toInt() and 0xFF
            )


        /**
         * Gives one entry per current level, in the same order; an empty input gives an empty
         * array.
         */
        private fun current(currLevels: UByteArray): IntArray {
            return currLevels.map { it.toInt() and 0xFF }.toIntArray()
        }

        /**
         * Nine entries: four of -8 followed by five of 0. defaultRange and defaultPulseWidth use
         * the same four-then-five layout with 32 and 59.
         */
        private fun defaultDacOffset(): IntArray = IntArray(4) { -8 } + IntArray(5) { 0 }

        private fun defaultRange(): IntArray = IntArray(4) { 32 } + IntArray(5) { 0 }

        private fun defaultPulseWidth(): IntArray =
            IntArray(4) { 59 } + IntArray(5) { 0 }
    }
}
