/*
 * Maps sensor configuration codes to compression types and measurement ranges; every range spans
 * raw codes from -32768 to 32768 (ADC_HALF_SCALE, 2^15).
 */
package app.buffer.model

import com.obrorix.embracebuffer.BufferRawContentId
import com.obrorix.embracebuffer.EmbraceCompressionType
import kotlin.math.pow

internal val ADC_HALF_SCALE = 2.0.pow(15).toInt()

internal fun SensorConfiguration2.compressionTypeFor(contentId: BufferRawContentId): EmbraceCompressionType =
    when (contentId) {
        BufferRawContentId.Acc -> acmCompressionType
        BufferRawContentId.Gyro -> gyroCompressionType
        // All three PPG channels share one compression type; content ids not listed are
        // uncompressed.
        BufferRawContentId.PpgGreen, BufferRawContentId.PpgRed, BufferRawContentId.PpgIR -> ppgCompressionType
        BufferRawContentId.Eda -> edaCompressionType
        else -> EmbraceCompressionType.Uncompressed
    }

/**
 * An unknown acmRange code yields a zero-width 0 to 0 range with the same raw span.
 */
internal fun SensorConfiguration2.accelerometerRange(): MeasurementRange =
    when (acmRange) {
        // Codes are not in size order: 0 is ±2 G, 2 is ±4, 3 is ±8 and 1 is ±16.
        0.toUByte() -> MeasurementRange(-2, 2, -ADC_HALF_SCALE, ADC_HALF_SCALE, "G")
        2.toUByte() -> MeasurementRange(-4, 4, -ADC_HALF_SCALE, ADC_HALF_SCALE, "G")
        3.toUByte() -> MeasurementRange(-8, 8, -ADC_HALF_SCALE, ADC_HALF_SCALE, "G")
        1.toUByte() -> MeasurementRange(-16, 16, -ADC_HALF_SCALE, ADC_HALF_SCALE, "G")
        else -> MeasurementRange(0, 0, -ADC_HALF_SCALE, ADC_HALF_SCALE, "G")
    }

internal fun SensorConfiguration2.gyroRange(): MeasurementRange =
    when (gyroRange) {
        // Codes 0 to 3 double the range each step from 250 to 2000 dps; other codes give 0 to 0.
        0.toUByte() -> MeasurementRange(-250, 250, -ADC_HALF_SCALE, ADC_HALF_SCALE, "dps")
        1.toUByte() -> MeasurementRange(-500, 500, -ADC_HALF_SCALE, ADC_HALF_SCALE, "dps")
        2.toUByte() -> MeasurementRange(-1000, 1000, -ADC_HALF_SCALE, ADC_HALF_SCALE, "dps")
        3.toUByte() -> MeasurementRange(-2000, 2000, -ADC_HALF_SCALE, ADC_HALF_SCALE, "dps")
        else -> MeasurementRange(0, 0, -ADC_HALF_SCALE, ADC_HALF_SCALE, "dps")
    }
