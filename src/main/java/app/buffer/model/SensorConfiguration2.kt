/*
 * Decodes a sensor configuration block into one value. The acm, gyro and PPG bytes each pack a
 * compression type, a range or pulse width and a frequency, followed by PPG colour tags, nine slot
 * currents, an EDA byte, an EDA baseline whose width depends on ppgHighCurrent, a temperature byte
 * and a signal mask. protocolVersion is not read from the bytes; the caller passes it in and it is
 * stored as given.
 */
package app.buffer.model

import com.obrorix.embracebuffer.EmbraceCompressionType
import com.obrorix.embracebuffer.GreenTag
import com.obrorix.embracebuffer.IRTag
import com.obrorix.embracebuffer.RedTag

data class SensorConfiguration2(
    val acmFrequency: UByte,
    val acmRange: UByte,
    val acmCompressionType: EmbraceCompressionType,
    val gyroFrequency: UByte,
    val gyroRange: UByte,
    val gyroCompressionType: EmbraceCompressionType,
    val ppgFrequency: UByte,
    val ppgPulseWidth: UByte,
    val ppgMapping: PPGColorMapping,
    val ppgSlotCurrents: UByteArray,
    val ppgCompressionType: EmbraceCompressionType,
    val edaFrequency: UByte,
    val edaBaselineDAC: UShort,
    val edaBaselineADC: UShort,
    val edaCompressionType: EmbraceCompressionType,
    val tempFrequency: UByte,
    val tempProbeEnabled: Boolean,
    val enabledSignals: SignalSet,
    val protocolVersion: UByte,
) {

    /**
     * Compares every field except protocolVersion, so two configurations with the same settings
     * but different protocol versions are equal. ppgSlotCurrents is compared with contentEquals
     * rather than ==.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as SensorConfiguration2

        if (acmFrequency != other.acmFrequency) return false
        if (acmRange != other.acmRange) return false
        if (acmCompressionType != other.acmCompressionType) return false
        if (gyroFrequency != other.gyroFrequency) return false
        if (gyroRange != other.gyroRange) return false
        if (gyroCompressionType != other.gyroCompressionType) return false
        if (ppgFrequency != other.ppgFrequency) return false
        if (ppgPulseWidth != other.ppgPulseWidth) return false
        if (ppgMapping != other.ppgMapping) return false
        if (!ppgSlotCurrents.contentEquals(other.ppgSlotCurrents)) return false
        if (ppgCompressionType != other.ppgCompressionType) return false
        if (edaFrequency != other.edaFrequency) return false
        if (edaBaselineDAC != other.edaBaselineDAC) return false
        if (edaBaselineADC != other.edaBaselineADC) return false
        if (edaCompressionType != other.edaCompressionType) return false
        if (tempFrequency != other.tempFrequency) return false
        if (tempProbeEnabled != other.tempProbeEnabled) return false
        if (enabledSignals != other.enabledSignals) return false

        return true
    }

    /**
     * Mixes the same fields as equals in the same order with the multiply-by-31 step and also
     * leaves out protocolVersion, so equal configurations hash alike.
     */
    override fun hashCode(): Int {
        var result = acmFrequency.hashCode()
        result = 31 * result + acmRange.hashCode()
        result = 31 * result + acmCompressionType.hashCode()
        result = 31 * result + gyroFrequency.hashCode()
        result = 31 * result + gyroRange.hashCode()
        result = 31 * result + gyroCompressionType.hashCode()
        result = 31 * result + ppgFrequency.hashCode()
        result = 31 * result + ppgPulseWidth.hashCode()
        result = 31 * result + ppgMapping.hashCode()
        result = 31 * result + ppgSlotCurrents.contentHashCode()
        result = 31 * result + ppgCompressionType.hashCode()
        result = 31 * result + edaFrequency.hashCode()
        result = 31 * result + edaBaselineDAC.hashCode()
        result = 31 * result + edaBaselineADC.hashCode()
        result = 31 * result + edaCompressionType.hashCode()
        result = 31 * result + tempFrequency.hashCode()
        result = 31 * result + tempProbeEnabled.hashCode()
        result = 31 * result + enabledSignals.hashCode()
        return result
    }

    override fun toString(): String {
        return "EmbraceSensorConfiguration(acmFrequency=$acmFrequency, acmRange=$acmRange" +
            ", acmCompressionType=$acmCompressionType, gyroFrequency=$gyroFrequency, gyroRange=$gyroRange" +
            ", gyroCompressionType=$gyroCompressionType, ppgFrequency=$ppgFrequency, ppgPulseWidth=$ppgPulseWidth" +
            ", ppgMapping=$ppgMapping, ppgSlotCurrents=${ppgSlotCurrents.contentToString()}, ppgCompressionType=$ppgCompressionType" +
            ", edaFrequency=$edaFrequency, edaBaselineDAC=$edaBaselineDAC, edaBaselineADC=$edaBaselineADC" +
            ", edaCompressionType=$edaCompressionType, tempFrequency=$tempFrequency, tempProbeEnabled=$tempProbeEnabled" +
            ", enabledSignals=$enabledSignals, protocolVersion=$protocolVersion)"
    }

    companion object {

        /**
         * The check below is the only path that returns null. An array too short for the offsets
         * read here throws an index exception instead, and the caller's ppgHighCurrent flag, not
         * the array length, picks the layout.
         */
        fun parse(bytes: ByteArray, ppgHighCurrent: Boolean, protocolVersion: UByte): SensorConfiguration2? {
            if (!ppgHighCurrent && bytes.count() == 22 && bytes.count() != 20) {
                return null
            }

            // Last index of the EDA baseline field: bytes 16 to 19 with ppgHighCurrent, otherwise
            // 16 to 17. The temperature byte and the signal mask follow it, so a high-current
            // block needs 22 bytes (temperature at 20, mask at 21) and a low-current block needs
            // 20 (temperature at 18, mask at 19).
            val baselineDicOffset = if (ppgHighCurrent) 19 else 17

            val acmByte = bytes[0]
            val gyroByte = bytes[1]
            val ppgByte = bytes[2]
            // Colour tag ids for green, red and IR, in that order, followed by nine raw per-slot
            // current bytes.
            val ppgColorByte = bytes.sliceArray(3..5)
            val ppgCurrentByte = bytes.sliceArray(6..14)
            val edaByte = bytes[15]
            val edaBaselineAdcBytes = bytes.sliceArray(16..baselineDicOffset)

            /* Parse temperature byte */
            val tempByte = bytes[baselineDicOffset + 1]

            /* Parse enabled signals mask */
            val signalByte = bytes[baselineDicOffset + 2].toUByte()

            // Bits 7-6 hold the compression type, bits 5-4 the range and bits 3-0 the frequency;
            // the gyro and PPG bytes use the same layout, with pulse width in place of range for
            // PPG. For example, 0x9A gives compression 2, range 1 and frequency 10. Masking after
            // toInt() drops the sign extension of negative bytes.
            val acmCompressionValue =
                ((acmByte.toInt() and 0xc0) shr 6).toByte()
            val acmCompression = EmbraceCompressionType.fromRawValue(acmCompressionValue)
            val acmRange = ((acmByte.toInt() and 0x30) shr 4).toUByte()
            val acmFrequency = (acmByte.toInt() and 0x0f).toUByte()

            val gyroCompressionValue =
                ((gyroByte.toInt() and 0xc0) shr 6).toByte()
            val gyroCompression = EmbraceCompressionType.fromRawValue(gyroCompressionValue)
            val gyroRange = ((gyroByte.toInt() and 0x30) shr 4).toUByte()
            val gyroFrequency = (gyroByte.toInt() and 0x0f).toUByte()

            val ppgCompressionValue =
                ((ppgByte.toInt() and 0xc0) shr 6).toByte()
            val ppgCompression = EmbraceCompressionType.fromRawValue(ppgCompressionValue)
            val ppgPulseWidth = ((ppgByte.toInt() and 0x30) shr 4).toUByte()
            val ppgFrequency = (ppgByte.toInt() and 0x0f).toUByte()

            // An id that matches no tag falls back to the none tag instead of failing the whole
            // parse.
            val green = GreenTag.fromId(ppgColorByte[0].toUByte()) ?: GreenTag.none
            val red = RedTag.fromId(ppgColorByte[1].toUByte()) ?: RedTag.none
            val ir = IRTag.fromId(ppgColorByte[2].toUByte()) ?: IRTag.none
            val ppgColorMapping = PPGColorMapping(green, red, ir)

            val edaCompressionValue =
                ((edaByte.toInt() and 0xc0) shr 6).toByte()
            // Only the top two bits and the low nibble of the EDA byte are read; bits 5-4 are
            // ignored.
            val edaCompression = EmbraceCompressionType.fromRawValue(edaCompressionValue)

            /* We should have only one nibble with the frequency so no need for the shift right */
            val edaFrequency = (edaByte.toInt() and 0x0f).toUByte()

            val edaBaselineDac = edaBaselineAdcBytes.readUShort(0)

            // The second baseline value exists only in the four-byte high-current layout, so the
            // low-current layout yields 0.
            val edaBaselineAdc: UShort = if (ppgHighCurrent) {
                edaBaselineAdcBytes.readUShort(2)
            } else {
                0u
            }

            val tempTag = tempByte.toInt() and 0x0F
            val tempFrequency = tempTag.toUByte()

            // This is true only when bits 5-4 are exactly 01. For example, 0x13 gives frequency 3
            // with the probe enabled, while 0x33 gives frequency 3 with the probe disabled.
            val tempProbeEnabled = (tempByte.toInt() and 0x30) == 0x10
            val enabledSignals = SignalSet(signalByte)

            // Each !! throws NullPointerException if fromRawValue returns null for its 2-bit value
            // (0 to 3), so that case ends in an exception, not a null result.
            return SensorConfiguration2(
                acmFrequency = acmFrequency,
                acmRange = acmRange,
                acmCompressionType = acmCompression!!,
                gyroFrequency = gyroFrequency,
                gyroRange = gyroRange,
                gyroCompressionType = gyroCompression!!,
                ppgFrequency = ppgFrequency,
                ppgPulseWidth = ppgPulseWidth,
                ppgMapping = ppgColorMapping,
                ppgSlotCurrents = ppgCurrentByte.toUByteArray(),
                ppgCompressionType = ppgCompression!!,
                edaFrequency = edaFrequency,
                edaBaselineDAC = edaBaselineDac,
                edaBaselineADC = edaBaselineAdc,
                edaCompressionType = edaCompression!!,
                tempFrequency = tempFrequency,
                tempProbeEnabled = tempProbeEnabled,
                enabledSignals = enabledSignals,
                protocolVersion = protocolVersion,
            )
        }
    }
}
