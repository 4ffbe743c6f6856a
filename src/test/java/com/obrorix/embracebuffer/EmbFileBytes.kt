package com.obrorix.embracebuffer

import com.obrorix.embracebluetooth.util.Checksum
import java.io.ByteArrayOutputStream

/** Little-endian byte writer for building device buffers in the tests. */
class Bytes {
    private val out = ByteArrayOutputStream()
    fun u8(vararg v: Int) = apply { v.forEach { out.write(it) } }
    fun u16(vararg v: Int) = apply { v.forEach { u8(it and 0xFF, (it shr 8) and 0xFF) } }
    fun u32(v: Long) = apply { u16((v and 0xFFFF).toInt(), ((v shr 16) and 0xFFFF).toInt()) }
    fun u64(v: Long) = apply { u32(v and 0xFFFFFFFFL).u32(v ushr 32) }
    fun bytes(b: ByteArray) = apply { out.write(b) }
    fun build(): ByteArray = out.toByteArray()
}

/** Device buffer files built in the documented layout (all little-endian). */
object EmbFileBytes {
    const val SYNC_TICKS = 32768L * 10
    const val SYNC_UNIX_MS = 1_700_000_000_000L

    /** Per-sensor byte [compression:2|range:2|freq:4]. */
    const val ACC_UNCOMPRESSED = 0x23
    const val ACC_DELTA = 0x63

    fun marker(ticks: Long) = Bytes().u64(ticks).u64(SYNC_TICKS).u64(SYNC_UNIX_MS).build()

    /** Sensor configuration: 20 bytes in V0, 22 (with the EDA baseline ADC) from V1 on. */
    fun config(version: Int, acc: Int = ACC_UNCOMPRESSED, signals: Int = 0x1F) = Bytes()
        .u8(acc, 0x02, 0x02)
        .u8(GreenTag.mild1.id.toInt(), RedTag.mild1.id.toInt(), IRTag.mild1.id.toInt())
        .u8(1, 2, 3, 4, 5, 6, 7, 8, 9)
        .u8(0x01).u16(946).apply { if (version > 0) u16(100) }
        .u8(0x12, signals)
        .build()

    /** TTS packet: id, then (sensor id, start, last) for IMU, EDA, PPG and temperature in turn. */
    fun tts(imu: LongRange, eda: LongRange = imu, ppg: LongRange = imu, temp: LongRange = imu) =
        Bytes().u8(0x50).apply {
            listOf(0 to imu, 2 to eda, 1 to ppg, 3 to temp).forEach { (id, r) -> u8(id).u64(r.first).u64(r.last) }
        }.build()

    /** Packet with the 4-byte header [content id, counter, u16 length]. */
    fun packet(id: Int, payload: ByteArray, length: Int = payload.size) =
        Bytes().u8(id, 0).u16(length).bytes(payload).build()

    fun file(
        version: Int,
        content: ByteArray,
        startTicks: Long = SYNC_TICKS,
        endTicks: Long = SYNC_TICKS + 32768,
        config: ByteArray = config(version),
    ): ByteArray {
        val body = Bytes().apply { if (version == 0) u8(0x48) else u8(0x47, version) }
            .bytes(ByteArray(10) { (it + 1).toByte() }) // hardware id
            .u16(1, 2, 3) // firmware version
            .u8(0, 0) // rest of the 18-byte header
            .bytes(marker(startTicks))
            .bytes(config)
            .u8(4, 2, 8, 4, 1) // algo configuration
            .bytes(content)
            .u8(0x49).bytes(marker(endTicks))
            .build()
        return Bytes().bytes(body).u32(Checksum.crc32(body).toLong()).build()
    }
}
