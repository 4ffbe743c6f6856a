/*
 * Maps buffered session data onto ObrorixFormatProtobuf messages and builders. Sample arrays are
 * appended into the Internal* builders as parallel repeated fields, one entry per sample per
 * field. Device ticks become microseconds through an EmbraceTimeMarker: toMicroseconds anchors on
 * the marker's last sync point, while tag samples anchor on the marker's own ticks and
 * elapsedMicros. The functions also derive per-sensor tick-range markers, signal-enabled flags,
 * enrollment and version messages, and a system message whose sampling frequency is computed from
 * sample ticks.
 */
package app.session

import app.buffer.model.EdaReconstructionParams
import app.buffer.model.EdaSample
import app.buffer.model.IMUSample
import app.buffer.model.SensorConfiguration2
import app.buffer.model.SensorTts
import app.buffer.model.SignalSet
import app.buffer.model.SystemSample
import app.buffer.model.TagSample
import app.buffer.model.TemperatureSample
import app.buffer.model.EmbraceTimeMarker
import app.buffer.model.toMicrosiemens

import com.obrorix.embracebuffer.EmbraceBuffer
import com.obrorix.embracebuffer.FirmwareVersion
import com.obrorix.embracebuffer.HardwareVariant
import com.obrorix.format.protobuf.ObrorixFormatProtobuf

/**
 * Breaks out the complicated logic of mapping session data into [ObrorixFormatProtobuf] classes.
 */


internal fun ObrorixFormatProtobuf.InternalTemperature.Builder.addTemperatureSamples(samples: Array<TemperatureSample>, variant: HardwareVariant) { samples.forEach { addValues(it.toCelsius(variant).toFloat()) } }


/**
 * Each tag's tick distance from startTimeMarker.ticks is scaled by ticksToMicro, truncated to Long
 * and offset by elapsedMicros. For example, 32768 ticks after the marker with ticksToMicro
 * 1_000_000/32_768 adds 1_000_000 µs.
 */
internal fun ObrorixFormatProtobuf.InternalTag.Builder.addTagSamples(samples: Array<TagSample>, startTimeMarker: EmbraceTimeMarker) {

    addAllValues(samples.map { ((it.ticks.toDouble() - startTimeMarker.ticks.toDouble()) * startTimeMarker.ticksToMicro).toLong() + startTimeMarker.elapsedMicros.toLong() })
}

/**
 * Seven values are appended per sample, so index i in every list refers to the same sample. The
 * 0xFFFF and 0xFF masks keep voltages and levels within unsigned 16 or 8 bits.
 */
internal fun ObrorixFormatProtobuf.InternalSystem.Builder.addSystemSamples(samples: Array<SystemSample>) {
    samples.forEach {
        addChargeStatus(it.battery.chargingState.rawValue)
        addEmbBatteryVoltage(it.battery.voltage.toInt() and 0xFFFF)
        addEmbBatteryLevel(it.battery.level.toInt() and 0xFF)
        addEmbMemoryFree(it.memory.freeMemory.toInt())
        addEmbMemoryLevel(it.memory.level.toInt() and 0xFF)
        addEmbChargingVoltage(it.chargerVoltage.toInt() and 0xFFFF)
        addEmbLedVoltage(it.ledVoltage.toInt() and 0xFFFF)
    }
}

/**
 * Only deduplicated sync points are written, each as device ticks paired with lastSyncUnix. The
 * builder is returned so calls can be chained.
 */
internal fun ObrorixFormatProtobuf.InternalTimeSync.Builder.addTimeSyncMarkers(markers: List<EmbraceTimeMarker>): ObrorixFormatProtobuf.InternalTimeSync.Builder {
    addAllSyncTimeMarkers(markers.distinctMarkers().map {
        ObrorixFormatProtobuf.SyncTimeMarker.newBuilder()
            .setDeviceTicks(it.lastSyncTicks.toLong())
            .setNtpUnix(it.lastSyncUnix.toLong())
            .build()
    })
    return this
}

// Sorted by tick; a marker that repeats an earlier sync point is dropped.
internal fun List<EmbraceTimeMarker>.distinctMarkers(): List<EmbraceTimeMarker> =
    sortedBy { it.ticks }.distinctBy { it.lastSyncTicks to it.lastSyncUnix }

internal fun ObrorixFormatProtobuf.InternalInertial.Builder.addImuSamples(samples: Array<IMUSample>) {
    samples.forEach {
        addX(it.x.toInt())
        addY(it.y.toInt())
        addZ(it.z.toInt())
    }
}

/**
 * Raw tonic and phasic are kept as unsigned 16-bit values next to the microsiemens value computed
 * with edaParams, forming three parallel lists.
 */
internal fun ObrorixFormatProtobuf.InternalEda.Builder.addEdaSamples(samples: Array<EdaSample>, edaParams: EdaReconstructionParams) {
    samples.forEach {
        addTonic(it.tonic.toInt() and 0xFFFF)
        addPhasic(it.phasic.toInt() and 0xFFFF)
        addValues(it.toMicrosiemens(edaParams).toFloat())
    }
}


/**
 * Produces one TtsMarker per entry of sensorInfoList, in list order; an empty list gives an empty
 * result. Each sensor's marker carries its start tick, last tick and sample count.
 */
internal fun EmbraceBuffer.toTtsMarkers(
): List<ObrorixFormatProtobuf.TtsMarker> {
    return dataBuffer.sensorInfoList.map {
        ObrorixFormatProtobuf.TtsMarker.newBuilder()
            .setImu(
                ObrorixFormatProtobuf.SensorTts.newBuilder()
                    .setTickStart(it.tts.imu.startTick.toLong())
                    .setTickStop(it.tts.imu.lastTick.toLong())
                    .setNumSamples(it.counts.imu).build())
            .setEda(
                ObrorixFormatProtobuf.SensorTts.newBuilder()
                    .setTickStart(it.tts.eda.startTick.toLong())
                    .setTickStop(it.tts.eda.lastTick.toLong())
                    .setNumSamples(it.counts.eda).build())
            .setTemp(
                ObrorixFormatProtobuf.SensorTts.newBuilder()
                    .setTickStart(it.tts.temp.startTick.toLong())
                    .setTickStop(it.tts.temp.lastTick.toLong())
                    .setNumSamples(it.counts.temp).build()
            )
            .setPpg(
                ObrorixFormatProtobuf.SensorTts.newBuilder()
                    .setTickStart(it.tts.ppg.startTick.toLong())
                    .setTickStop(it.tts.ppg.lastTick.toLong())
                    .setNumSamples(it.counts.ppg).build()
            )
            .build()

    }
}

/**
 * Acc, gyro, EDA, temperature and PPG follow membership in enabledSignals. Tag and system are set
 * true whatever the configuration holds.
 */
internal fun SensorConfiguration2.toProtoRawEnabled(): ObrorixFormatProtobuf.InternalRawEnabled =
    ObrorixFormatProtobuf.InternalRawEnabled.newBuilder().apply {
        val f = enabledSignals
        val s = SignalSet
        isAccEnabled = s.acm in f
        isGyroEnabled = s.gyro in f
        isEdaEnabled = s.eda in f
        isTemperatureEnabled = s.temp in f
        isTagEnabled = true
        isPpgEnabled = s.ppg in f
        isSystemEnabled = true
    }.build()

/**
 * Takes no input and always sets both the BVP and systolic peak flags true.
 */
internal fun defaultRaldenixEnabled(): ObrorixFormatProtobuf.InternalRaldenixEnabled =
    ObrorixFormatProtobuf.InternalRaldenixEnabled.newBuilder()
        .setIsBvpEnabled(true)
        .setIsSystolicPeakEnabled(true)
        .build()

/**
 * Each ttsTime function converts one sensor's start tick through toMicroseconds, using the
 * buffer's startTimeMarker.
 */
fun EmbraceBuffer.ttsTimeEda(): Long {
    return dataBuffer.tts.eda.ttsTicksToMicroseconds(this.startTimeMarker) }
fun EmbraceBuffer.ttsTimeImu(): Long {
    return dataBuffer.tts.imu.ttsTicksToMicroseconds(this.startTimeMarker)
}

/**
 * Only startTick feeds the result; lastTick has no effect.
 */
fun SensorTts.ttsTicksToMicroseconds(referenceMarker: EmbraceTimeMarker): Long {
    return referenceMarker.toMicroseconds(startTick.toLong())
}
fun EmbraceBuffer.ttsTimePpg(): Long {
    return dataBuffer.tts.ppg.ttsTicksToMicroseconds(this.startTimeMarker)
}

fun EmbraceBuffer.ttsTimeTemp(): Long {
    return dataBuffer.tts.temp.ttsTicksToMicroseconds(this.startTimeMarker)

}

internal fun Enrollment2.toProtoEnrollment(): ObrorixFormatProtobuf.InternalEnrollment =
    ObrorixFormatProtobuf.InternalEnrollment.newBuilder()
        .setUserId(userId)
        .setSiteId(siteId)
        .setStudyId(studyId)
        .setOrganizationId(organizationId)
        .build()

/**
 * Each version part is reduced to its low 16 bits before it is passed on.
 */
internal fun FirmwareVersion.toProtoVersion() =
    SessionEncoder.buildVersion(
        major.toInt() and 0xFFFF,
        minor.toInt() and 0xFFFF,
        patch.toInt() and 0xFFFF,
    )


/**
 * The tick distance from lastSyncTicks is scaled by ticksToMicro and added to lastSyncUnix times
 * 1000, so lastSyncUnix scales as milliseconds. For example, 32768 ticks past sync with
 * ticksToMicro 1_000_000/32_768 and lastSyncUnix 1000 gives 1_000_000 + 1_000_000 = 2_000_000.
 * Ticks before the sync point give earlier times.
 */
internal fun EmbraceTimeMarker.toMicroseconds(ticks: Long): Long = ((ticks - lastSyncTicks.toLong()) * ticksToMicro + lastSyncUnix.toLong() * 1000L).toLong()

internal fun toProtoSystem(
    samples: Array<SystemSample>,
    relativeToMarker: EmbraceTimeMarker
): ObrorixFormatProtobuf.InternalSystem =
    ObrorixFormatProtobuf.InternalSystem.newBuilder().apply {
        // With no samples, the message is built without a start timestamp, frequency or values.
        if (samples.isNotEmpty()) {
            // First and last are taken by array position, not by smallest and largest tick.
            val first = samples.first()
            val last = samples.last()
            // 32768 ticks make one second. 61 samples spanning 1_966_080 ticks give 60 s and a
            // frequency of 1.0. A single sample keeps the default frequency.
            val durationSec = (last.ticks - first.ticks).toDouble() * MICROSECONDS_PER_TICK / 1_000_000
            timestampStart = relativeToMarker.toMicroseconds(first.ticks.toLong())
            // The frequency counts intervals rather than samples, divided by the span in seconds.
            if (samples.size > 1) samplingFrequency = ((samples.size - 1).toFloat() / durationSec.toFloat())
            addSystemSamples(samples)
        }
    }.build()








// -----------------------------------------------------------------------------
// Miscellaneous
// -----------------------------------------------------------------------------

private const val MICROSECONDS_PER_TICK = 1_000_000.0 / 32_768.0

/**
 * A null enrollment becomes an empty message with every field at its protobuf default.
 */
internal fun orDefaultEnrollment(enrollment: ObrorixFormatProtobuf.InternalEnrollment?) =
    enrollment ?: ObrorixFormatProtobuf.InternalEnrollment.newBuilder().build()
