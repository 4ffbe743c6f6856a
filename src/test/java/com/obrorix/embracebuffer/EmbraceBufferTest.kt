/*
 * Checks parsing of device buffer files built by EmbFileBytes: each schema version from 0 to 3
 * with one packet of each content type, delta-compressed accelerometer packets, rejection of
 * broken files, reading of the stored CRC, and payloads that cannot be decoded. Expected values
 * come straight from the bytes the fixtures write, so a change to the file layout affects the
 * fixtures and these assertions together.
 */
package com.obrorix.embracebuffer

import app.buffer.model.IMUSample
import com.obrorix.embracebluetooth.util.Checksum
import com.obrorix.embracebuffer.EmbFileBytes.SYNC_TICKS
import com.obrorix.embracebuffer.EmbFileBytes.file
import com.obrorix.embracebuffer.EmbFileBytes.packet
import com.obrorix.embracebuffer.EmbFileBytes.tts
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EmbraceBufferTest {

    /**
     * Each sensor gets its own tick range, so a sensor mapped to the wrong slot would show up;
     * EDA's start of 110 is checked below.
     */
    private val ttsPacket = tts(imu = 100L..200L, eda = 110L..210L, ppg = 120L..220L, temp = 130L..230L)

    /**
     * Two and one IMU samples under 0x51 and 0x52, two EDA pairs, two 0x54 pairs, a tag followed
     * by its 8-byte tick, six PPG bytes and one system record.
     */
    private val content = ttsPacket +
        packet(0x51, Bytes().u16(1, 0xFFFE, 3, 4, 5, 0xFFFA).build()) +
        packet(0x52, Bytes().u16(7, 8, 9).build()) +
        packet(0x53, Bytes().u16(900, 1000, 901, 1001).build()) +
        packet(0x54, Bytes().u16(3200, 3000, 3328, 3001).build()) +
        Bytes().u8(0x55, 0, 0, 0).u64(SYNC_TICKS + 500).build() +
        packet(0x56, Bytes().u8(1, 2, 3, 4, 5, 6).build()) +
        packet(0x5A, Bytes().u64(SYNC_TICKS + 7).u16(3900).u8(80, 1).u32(4096).u8(50).u16(4100, 2900).build())

    @Test
    fun parsesEverySchemaVersionIntoSamples() {
        for (version in 0..3) {
            val data = file(version, content)
            val buffer = EmbraceBuffer.parse(data, 5u)!!
            val samples = buffer.dataBuffer

            assertEquals(version.toUByte(), buffer.protocolVersion)
            assertEquals(FirmwareVersion(1u, 2u, 3u), buffer.firmwareVersion)
            assertEquals(10.toUByte(), buffer.hardwareId.last())
            assertEquals(SYNC_TICKS + 32768, buffer.endTimeMarker.ticks.toLong())
            assertEquals(Checksum.crc32(data.copyOf(data.size - 4)), buffer.crc)
            assertEquals(if (version > 0) 100 else 0, buffer.sensorConfiguration.edaBaselineADC.toInt())
            assertEquals(GreenTag.mild1, buffer.sensorConfiguration.ppgMapping.green)
            assertTrue(buffer.sensorConfiguration.tempProbeEnabled)

            assertEquals(listOf(SensorId.Imu, SensorId.Ppg, SensorId.Eda, SensorId.Temp),
                samples.tts.let { listOf(it.imu, it.ppg, it.eda, it.temp) }.map { it.sensorId })
            assertEquals(110uL, samples.tts.eda.startTick)
            // 0xFFFE and 0xFFFA read as signed 16-bit values give -2 and -6.
            assertEquals(listOf(IMUSample(1, -2, 3), IMUSample(4, 5, -6)), samples.accs.toList())
            assertEquals(listOf(IMUSample(7, 8, 9)), samples.gyros.toList())
            assertEquals(listOf(900, 1000, 901, 1001), samples.edas.flatMap { listOf(it.tonic.toInt(), it.phasic.toInt()) })
            assertEquals(listOf(3200, 3328), samples.temperatures.map { it.adcCounts.toInt() })
            // In each 0x54 pair the first value is the temperature and the second is the device
            // temperature.
            assertEquals(listOf(3000, 3001), samples.deviceTemperatures.map { it.adcCounts.toInt() })
            assertEquals((SYNC_TICKS + 500).toULong(), samples.tags.single().ticks)
            assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6), samples.ppgsGreen)
            // Six green bytes count as two samples, so each sample takes three bytes.
            assertEquals(2, samples.ppgsGreenCount)
            samples.systems.single().let {
                // The system record fields in written order: voltage 3900, level 80, charging
                // state 1, free memory 4096, memory level 50, then 4100 and 2900 for charger and
                // LED voltage.
                assertEquals(listOf(3900, 80, 1, 4096, 50, 4100, 2900), listOf(it.battery.voltage.toInt(), it.battery.level.toInt(),
                    it.battery.chargingState.rawValue, it.memory.freeMemory.toInt(), it.memory.level.toInt(),
                    it.chargerVoltage.toInt(), it.ledVoltage.toInt()))
            }
            // Every payload was decoded, so nothing is left unmapped.
            assertEquals(0, samples.unmappedData.size)
        }
    }

    @Test
    fun decodesDeltaImuPacketsFromThePreviousPacketsLastSample() {
        // width 4, then x/y/z deltas; the length field counts bits
        fun deltas(vararg d: Int): ByteArray {
            // Bits are written least significant first: a 5-bit field holding 4, then each delta
            // as a 4-bit two's-complement value, so -1 becomes 0xF.
            val bits = listOf(4 to 5) + d.map { (it and 0xF) to 4 }
            // Rounded up to whole bytes: 5 + 6 × 4 = 29 bits take 4 bytes.
            val out = ByteArray((bits.sumOf { it.second } + 7) / 8)
            var pos = 0
            bits.forEach { (v, n) -> repeat(n) { if (v shr it and 1 == 1) out[pos / 8] = (out[pos / 8].toInt() or (1 shl pos % 8)).toByte(); pos++ } }
            return packet(0x51, out, length = pos)
        }
        val data = file(3, ttsPacket + deltas(1, 2, 3, 1, 1, 1) + deltas(-1, 0, 2),
            config = EmbFileBytes.config(3, acc = EmbFileBytes.ACC_DELTA))

        val accs = EmbraceBuffer.parse(data, 1u)!!.dataBuffer.accs.toList()

        // The second sample is (1,2,3) + (1,1,1) = (2,3,4). The second packet starts from that
        // last sample: (2,3,4) + (-1,0,2) = (1,3,6).
        assertEquals(listOf(IMUSample(1, 2, 3), IMUSample(2, 3, 4), IMUSample(1, 3, 6)), accs)
    }

    @Test
    fun rejectsBadHeadersShortFilesAndBadFootersAndReadsTheCrc() {
        val good = file(3, content)
        // The first byte is neither of the two header ids the fixtures use.
        assertNull(EmbraceBuffer.parse(good.copyOf().also { it[0] = 0x50 }, 1u))
        // A version byte of 4 returns null.
        assertNull(EmbraceBuffer.parse(good.copyOf().also { it[1] = 4 }, 1u))
        // A 98-byte prefix of a version 1 file with no content is too short.
        assertNull(EmbraceBuffer.parse(file(1, ByteArray(0)).copyOf(98), 1u))
        // The footer id sits 29 bytes from the end (1 id byte, a 24-byte marker and a 4-byte CRC);
        // here it is replaced.
        assertNull(EmbraceBuffer.parse(good.copyOf().also { it[it.size - 29] = 0x48 }, 1u))
        // This content has an IMU packet but no TTS packet, and parsing it throws instead of
        // returning null.
        assertThrows(Exception::class.java) { EmbraceBuffer.parse(file(3, packet(0x51, ByteArray(6))), 1u) }

        // the stored CRC covers everything before it; a changed byte no longer matches
        assertEquals(Checksum.crc32(good.copyOf(good.size - 4)), EmbraceBuffer.readCrc(good))
        // Byte 80 lies inside the range the CRC covers.
        val corrupted = good.copyOf().also { it[80]++ }
        assertTrue(EmbraceBuffer.readCrc(corrupted) != Checksum.crc32(corrupted.copyOf(corrupted.size - 4)))
        // readCrc throws for a version 1 file.
        assertThrows(UnsupportedOperationException::class.java) { EmbraceBuffer.readCrc(file(1, content)) }

        // an EDA payload of half a sample and a packet running past the end are kept raw
        val bad = EmbraceBuffer.parse(file(3, ttsPacket + packet(0x53, ByteArray(6)) + packet(0x53, ByteArray(4), length = 40)), 1u)!!
        // One EDA payload of 6 bytes and one length field pointing past the end give two raw
        // entries instead of a failed parse.
        assertEquals(2, bad.dataBuffer.unmappedData.size)
    }
}
