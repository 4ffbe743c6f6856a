/*
 * Stand-in for the EmbracePlus wristband, which can't be had here. It replaces the physical device
 * behind Robolectric's Bluetooth shadows (ShadowBluetoothLeScanner, ShadowBluetoothDevice,
 * ShadowBluetoothGatt): it advertises, accepts GATT connections, offers the Device Information,
 * command and OTA services, and answers every command from its own state (status, clock, two-step
 * time sync, EDA parameters, sensor configuration, data mode, stop, format, tag, SpO2 calibration,
 * file download in the buffer layout with its CRC, firmware transfer with chunk acks, CRC check
 * and reboot). Its signals are generated waveforms; every answer is computed.
 * A few switches (the `fault*` fields) let tests make it misbehave the way a real link can.
 */
package com.obrorix.embracebluetooth.standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import kotlin.math.PI
import kotlin.math.sin

class SimulatedWristband(
    val address: String = "C0:FF:EE:00:00:01",
    val serial: String = "3A1B2C3D4E",
    var firmware: String = "2.1.0",
    val hardware: String = "2.0",
) {
    class StoredFile(val sequence: UInt, val content: ByteArray)

    // ---- device state -------------------------------------------------------------------------
    var battery = 87
    var charging = 0
    var dataMode = 0
    /** Seconds added to the real UTC clock to give the device's local clock. */
    var clockOffsetSeconds = -3_600L
    var ntpSynced = false
    val files = CopyOnWriteArrayList<StoredFile>()
    private var nextFileSequence = 1u
    val tags = CopyOnWriteArrayList<Long>()
    /** As the app sets it ([type, on, rate] for IMU, PPG, EDA, temperature): all on at 64 Hz. */
    var sensorConfig = byteArrayOf(0, 1, 5, 1, 1, 2, 2, 1, 1, 3, 1, 1)
    val receivedCommands = CopyOnWriteArrayList<ByteArray>()
    var connectionCount = 0
        private set
    var rebootCount = 0
        private set

    // EDA factory characterization and calibration of this unit.
    val edaHighLevel = 1.25f
    val edaLowLevel = 0.25f
    val edaMidLevel = 0.75f
    val edaFirstTransDac = 1800
    val edaStartingLevel: Byte = 1
    val edaCalibrationA = -0.303f
    val edaCalibrationB = 0.0228f

    // SpO2 calibration: per-channel status and LED current (red, infrared).
    val spo2Status = intArrayOf(0, 0)
    val spo2Current = intArrayOf(0, 0)
    private var spo2MaxCurrent = 120

    // Two-step time sync: pending procedure and the clock mapping it produced.
    private var pendingProcedure: Int? = null
    private var t3Ticks = 0L
    /** Clock mapping: NTP milliseconds at tick [ntpBaseTick]; until a sync, the clock set a second after boot. */
    var ntpAtTickBase = System.currentTimeMillis() - 3_599_000
    var ntpBaseTick = 32768L
        private set

    // Firmware transfer.
    private var otaChunk = 300
    private var otaHeader: ByteArray? = null
    private val otaBody = ByteArrayOutputStream()
    var installedImage: ByteArray? = null
        private set
    private var pendingFirmware: String? = null

    // ---- fault switches -----------------------------------------------------------------------
    /** Corrupts the CRC of the next file sent. */
    var faultCorruptNextFileCrc = false
    /** Leaves out the given content packet of the next file sent. */
    var faultDropContentPacket: Int? = null
    /** Answers the given step of the next time sync with this error code instead of the step. */
    var faultRejectTimeSyncStep: Pair<Int, Byte>? = null
    /** Answers the EDA parameters request with this error code. */
    var faultEdaError: Byte? = null
    /** Drops the link instead of answering this command byte. */
    var faultDisconnectOnCommand: Int? = null
    /** Refuses the next write with an application error status instead of taking it. */
    var faultRejectNextWrite = false
    /** Leaves the TTS packet out of the next file recorded. */
    var faultOmitTts = false
    /** Loses the acknowledgement of this file, which the device therefore keeps and sends again. */
    var faultLoseAckOf: UInt? = null
    /** Flips one byte of the next firmware chunk received. */
    var faultCorruptFirmwareChunk = false
    /** Sends an empty notification before answering the next command. */
    var faultEmptyNotification = false

    // ---- link ---------------------------------------------------------------------------------
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var handler: Handler? = null
    private val notifying: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    /** Booted an hour ago. */
    private val bootNanos = System.nanoTime() - 3_600_000_000_000
    private var mtu = 23

    private val response = notifyCharacteristic(uuid("3EA00003-E0E2-E4FF-9069-6A7F0AE28705"))
    private val otaAck = notifyCharacteristic(uuid("3EA00003-FEF5-E4FF-9069-6A7F0AE28705"))
    private val firmwareCharacteristic = readCharacteristic(base("2A26"), firmware)
    private val services: List<BluetoothGattService> = listOf(
        BluetoothGattService(base("180A"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(firmwareCharacteristic)
            addCharacteristic(readCharacteristic(base("2A24"), "EmbracePlus"))
            addCharacteristic(readCharacteristic(base("2A25"), serial))
            addCharacteristic(readCharacteristic(base("2A27"), hardware))
            addCharacteristic(readCharacteristic(base("2A29"), "Obrorix"))
        },
        BluetoothGattService(uuid("3EA00001-E0E2-E4FF-9069-6A7F0AE28705"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(writeCharacteristic(uuid("3EA00002-E0E2-E4FF-9069-6A7F0AE28705"), BluetoothGattCharacteristic.PROPERTY_WRITE))
            addCharacteristic(response)
        },
        BluetoothGattService(base("FEF5"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(writeCharacteristic(OTA_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE))
            addCharacteristic(otaAck)
        },
    )

    val isConnected: Boolean get() = gatt != null
    val notifyingCount: Int get() = notifying.size

    /** Makes the device reachable: it answers connection attempts to its address. */
    fun install(adapter: BluetoothAdapter) {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("Embrace+")
        shadowOf(device).setGattConnectionInterceptor { newGatt -> accept(newGatt) }
    }

    /** Puts this device's advertisement into the scanner's results. */
    fun advertise(adapter: BluetoothAdapter, rssi: Int = -55) {
        val manufacturer = ByteArray(24)
        manufacturer[0] = battery.toByte()
        manufacturer[1] = files.size.toByte()
        serial.toByteArray(Charsets.US_ASCII).copyInto(manufacturer, 7)
        val name = "Embrace+".toByteArray(Charsets.US_ASCII)
        val record = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((name.size + 1).toByte(), 0x09) + name +
            byteArrayOf((manufacturer.size + 3).toByte(), 0xFF.toByte(), 0x4C, 0x05) + manufacturer
        val scanRecord = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java)
            .apply { isAccessible = true }.invoke(null, record) as ScanRecord
        val result = ScanResult(adapter.getRemoteDevice(address), scanRecord, rssi, System.nanoTime())
        shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    }

    /** The link drops (out of range, radio reset): the central sees a disconnection. */
    fun dropLink() {
        val h = handler ?: return
        h.post {
            val g = gatt ?: return@post
            gatt = null
            notifying.clear()
            shadowOf(g).notifyDisconnection(address)
        }
    }

    private fun accept(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        services.forEach { shadow.addDiscoverableService(it) }
        val original = shadow.gattCallback
        appCallback = original
        shadow.setGattCallback(Interceptor(original))
        // connectGatt runs on the central's queue; the link comes up after that task ends.
        val h = Handler(Looper.myLooper()!!)
        handler = h
        h.post {
            gatt = newGatt
            connectionCount++
            shadow.notifyConnection(address)
        }
    }

    private inner class Interceptor(val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status).also { this@SimulatedWristband.mtu = mtu }
        override fun onPhyUpdate(g: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyUpdate(g, txPhy, rxPhy, status)
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(g, c, value, status)
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
        @Suppress("DEPRECATION")
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true) notifying.add(d.characteristic.uuid)
            app.onDescriptorWrite(g, d, status)
        }
        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            if (faultRejectNextWrite) {
                faultRejectNextWrite = false
                app.onCharacteristicWrite(g, c, 0x80)
                return
            }
            val written = c.value.copyOf()
            val uuid = c.uuid
            // A write is acknowledged after a radio round trip, so the phone's clock moves meanwhile.
            handler?.postDelayed({
                app.onCharacteristicWrite(g, c, status)
                if (gatt === g) receive(uuid, written)
            }, 8)
        }
    }

    @Suppress("DEPRECATION")
    private fun send(characteristic: BluetoothGattCharacteristic, bytes: ByteArray) {
        val g = gatt ?: return
        if (characteristic.uuid !in notifying) return
        characteristic.value = bytes
        appCallback?.onCharacteristicChanged(g, characteristic)
    }

    private fun reply(bytes: ByteArray) = send(response, bytes)

    // ---- command service ----------------------------------------------------------------------
    private fun receive(uuid: UUID, frame: ByteArray) {
        if (uuid == OTA_WRITE) {
            receiveOta(frame)
            return
        }
        receivedCommands.add(frame)
        if (faultEmptyNotification) {
            faultEmptyNotification = false
            reply(ByteArray(0))
        }
        val cmd = frame[0].toInt() and 0xFF
        if (cmd == faultDisconnectOnCommand) {
            faultDisconnectOnCommand = null
            dropLink()
            return
        }
        val seq = if (frame.size > 1) frame[1] else 0
        val payload = if (frame.size > 2) frame.copyOfRange(2, frame.size) else ByteArray(0)
        when (cmd) {
            0x80 -> reply(statusPacket(0x80, seq))
            0x01 -> if (payload.size >= 8) {
                val epoch = le(payload, 0, 4)
                val gmt = ByteBuffer.wrap(payload, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
                clockOffsetSeconds = epoch + gmt - Instant.now().epochSecond
            }
            0x84 -> sensorConfig = payload.copyOf(12)
            0x82 -> dataMode = payload.firstOrNull()?.toInt() ?: dataMode
            0x81 -> dataMode = 0
            0x88 -> files.clear()
            0x8B -> tags.add(ticks())
            0x87 -> sendNextFile(seq)
            0x0A -> {
                val acked = le(payload, 0, 4).toUInt()
                if (acked == faultLoseAckOf) faultLoseAckOf = null else files.removeAll { it.sequence <= acked }
            }
            0x8D -> timeSync(seq, payload)
            0x8E -> reply(byteArrayOf(0x8E.toByte(), seq) + (faultEdaError?.let { byteArrayOf(it) } ?: edaParameters()))
            0x93 -> spo2(seq, payload.firstOrNull()?.toInt() ?: 0)
            else -> reply(byteArrayOf(0xFF.toByte(), cmd.toByte(), seq))
        }
    }

    /** Local clock in seconds: the real UTC clock plus this device's offset. */
    val localTime: Long get() = Instant.now().epochSecond + clockOffsetSeconds

    private fun ticks(): Long = (System.nanoTime() - bootNanos) * 32768 / 1_000_000_000

    private fun memoryFree(): Int = 255 - minOf(255, files.sumOf { it.content.size } * 255 / 4_000_000)

    fun flags(): Int {
        var f = 0
        if (spo2Status.any { it == 1 }) f = f or 0x40
        if (dataMode == 2) {
            if (sensorConfig[10].toInt() != 0) f = f or 0x20
            if (sensorConfig[7].toInt() != 0) f = f or 0x10
            if (sensorConfig[4].toInt() != 0) f = f or 0x08
            if (sensorConfig[1].toInt() and 2 != 0) f = f or 0x04
            if (sensorConfig[1].toInt() and 1 != 0) f = f or 0x02
        }
        if (!ntpSynced) f = f or 0x01
        return f
    }

    private fun statusPacket(id: Int, seq: Byte): ByteArray =
        byteArrayOf(id.toByte(), seq) + u32(localTime) +
            byteArrayOf(battery.toByte(), charging.toByte(), memoryFree().toByte(), dataMode.toByte()) +
            u16(files.size) + byteArrayOf(flags().toByte())

    /** Sends an unsolicited status packet, as the device does on its own changes. */
    fun announceStatus() {
        handler?.post { reply(statusPacket(0x01, 0)) }
    }

    // ---- time sync ----------------------------------------------------------------------------
    private fun timeSync(seq: Byte, payload: ByteArray) {
        val procedure = payload[0].toInt() and 0xFF
        val step = payload[1].toInt() and 0xFF
        val first = le(payload, 2, 8)
        val second = le(payload, 10, 8)
        val rejected = faultRejectTimeSyncStep
        val error: Byte? = when {
            rejected != null && rejected.first == step -> { faultRejectTimeSyncStep = null; rejected.second }
            step == 2 && pendingProcedure == null -> -2
            step == 2 && pendingProcedure != procedure -> -3
            step != 1 && step != 2 -> -2
            else -> null
        }
        if (error != null) {
            pendingProcedure = null
            reply(byteArrayOf(0x8D.toByte(), seq, error))
            return
        }
        if (step == 1) {
            // first = t1, the phone's NTP time at sending; answer the processing delay and t3.
            val received = ticks()
            pendingProcedure = procedure
            t3Ticks = ticks()
            reply(byteArrayOf(0x8D.toByte(), seq, procedure.toByte(), 1) + u64(t3Ticks - received) + u64(t3Ticks))
        } else {
            // first = deltaTrans, second = t4: the phone's NTP time when t3 arrived, less the
            // transmission, maps this device's ticks to NTP milliseconds.
            pendingProcedure = null
            ntpBaseTick = t3Ticks
            ntpAtTickBase = second - first
            ntpSynced = true
            val t7 = ticks()
            reply(byteArrayOf(0x8D.toByte(), seq, procedure.toByte(), 2) + u64(t7) + u64(ntpAt(t7)))
        }
    }

    fun ntpAt(tick: Long): Long = ntpAtTickBase + (tick - ntpBaseTick) * 1000 / 32768

    // ---- EDA ----------------------------------------------------------------------------------
    private fun edaParameters(): ByteArray =
        f32(edaHighLevel) + f32(edaLowLevel) + f32(edaMidLevel) + u16(edaFirstTransDac) +
            byteArrayOf(edaStartingLevel) + f32(edaCalibrationA) + f32(edaCalibrationB)

    // ---- SpO2 calibration ---------------------------------------------------------------------
    private val spo2Gain = doubleArrayOf(6.5, 14.0) // signal counts per mA, red and infrared
    private val spo2Target = 1000.0

    private fun spo2(seq: Byte, action: Int) {
        when (action) {
            1 -> { spo2MaxCurrent = 120; for (ch in 0..1) calibrate(ch) }
            2 -> if (spo2Status.any { it == 2 }) { spo2MaxCurrent = 255; for (ch in 0..1) if (spo2Status[ch] == 2) calibrate(ch) }
            3 -> {}
            else -> { reply(byteArrayOf(0xFF.toByte(), 0x93.toByte(), seq)); return }
        }
        reply(byteArrayOf(0x0D, seq, spo2Status[0].toByte(), spo2Current[0].toByte(), spo2Status[1].toByte(), spo2Current[1].toByte()))
    }

    /** Raises the LED current until the generated pulse reaches the target amplitude. */
    private fun calibrate(channel: Int) {
        var current = 1
        while (current < spo2MaxCurrent && current * spo2Gain[channel] < spo2Target) current++
        spo2Current[channel] = current
        spo2Status[channel] = when {
            current * spo2Gain[channel] >= spo2Target -> 4
            spo2MaxCurrent < 255 -> 2
            else -> 5
        }
    }

    // ---- recording and files ------------------------------------------------------------------
    /** Tick where the next file's recording starts; files follow one another unless a test moves it on. */
    var recordedUntil: Long? = null

    /**
     * Stores [seconds] of generated signals at the configured rates: motion (IMU), a 72 bpm pulse on
     * the three PPG channels, EDA, temperature, and the pending tags; in several files when one would
     * pass 256 packets to send. Returns the last file.
     */
    fun recordFile(seconds: Int): StoredFile {
        val c = sensorConfig
        fun on(i: Int) = c[i].toInt() != 0
        val imuHz = if (on(1)) intArrayOf(0, 26, 52, 104, 208, 64).getOrElse(c[2].toInt()) { 0 } else 0
        val ppgHz = if (on(4)) intArrayOf(0, 32, 64, 128, 256).getOrElse(c[5].toInt()) { 0 } else 0
        val edaHz = if (on(7)) intArrayOf(0, 4, 32).getOrElse(c[8].toInt()) { 0 } else 0
        val tempHz = if (on(10)) intArrayOf(0, 1, 4).getOrElse(c[11].toInt()) { 0 } else 0
        val start = recordedUntil ?: (ticks() - seconds * 32768L)
        // The app takes at most 256 packets a file (header and end counted), so a longer recording
        // goes on in the next file: samples with a 4-byte header per 64, the file's own 200 bytes.
        val perSecond = imuHz * 6.0625 + ppgHz * 9.1875 + (edaHz + tempHz) * 4.0625
        val most = ((254 * maxOf(240, mtu - 5) - 200 - 12 * tags.size) / perSecond).toInt()
        if (seconds > most) {
            recordedUntil = start
            recordFile(most)
            return recordFile(seconds - most)
        }
        val end = start + seconds * 32768L
        recordedUntil = end
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x47, 3))
        out.write(serial.toByteArray(Charsets.US_ASCII).copyOf(10))
        firmware.split(".").map { it.toInt() }.forEach { out.write(u16(it)) }
        out.write(ByteArray(2))
        out.write(u64(start) + u64(ntpBaseTick) + u64(ntpAtTickBase))
        // Sensor configuration [compression:2|range:2|rate:4] for acc, gyro, PPG; LED tags green,
        // red and IR mild1; slot currents; EDA; DAC, ADC; temperature with its probe; the enabled
        // signals. Then the algorithm configuration and the TTS packet (IMU, EDA, PPG, temperature).
        val imuRate = c[2].toInt() and 0x0F
        out.write(byteArrayOf(if (c[1].toInt() and 1 != 0) (0x20 or imuRate).toByte() else 0,
            if (c[1].toInt() and 2 != 0) (0x20 or imuRate).toByte() else 0, if (on(4)) c[5] else 0, 0x02, 0x08, 0x12))
        out.write(ByteArray(9) { maxOf(20, spo2Current[it % 2]).toByte() })
        out.write(byteArrayOf(if (on(7)) c[8] else 0) + u16(edaFirstTransDac) + u16(2048))
        out.write(byteArrayOf(if (on(10)) (0x10 or c[11].toInt()).toByte() else 0,
            ((c[1].toInt() and 3) or (if (on(4)) 4 else 0) or (if (on(7)) 8 else 0) or (if (on(10)) 0x10 else 0)).toByte()))
        out.write(byteArrayOf(4, 2, 8, 4, 1))
        if (!faultOmitTts) out.write(byteArrayOf(0x50))
        if (!faultOmitTts) listOf(0, 2, 1, 3).forEach { out.write(byteArrayOf(it.toByte()) + u64(start) + u64(end)) }
        faultOmitTts = false
        fun time(i: Int, hz: Int) = start / 32768.0 + i.toDouble() / hz
        fun packets(id: Int, hz: Int, sampleBytes: (Double) -> ByteArray) {
            for ((n, block) in (0 until seconds * hz).chunked(64).withIndex()) {
                val body = ByteArrayOutputStream()
                block.forEach { body.write(sampleBytes(time(it, hz))) }
                out.write(byteArrayOf(id.toByte(), n.toByte()) + u16(body.size()) + body.toByteArray())
            }
        }
        // The wrist moves during the first half of every minute.
        packets(0x51, imuHz) { t -> u16(if (t % 60 < 30) (150 * sin(2 * PI * t)).toInt() else 0) + u16(0) + u16(1000) }
        listOf(0x56 to 100_000, 0x57 to 60_000, 0x58 to 80_000).forEach { (id, base) ->
            packets(id, ppgHz) { t -> u24(base + (base / 20 * sin(2 * PI * 1.2 * t)).toInt()) }
        }
        packets(0x53, edaHz) { t -> u16((2000 + 400 * sin(2 * PI * t / 90)).toInt()) + u16((200 + 150 * sin(2 * PI * t / 7)).toInt()) }
        packets(0x54, tempHz) { t -> u16((33.2 * 128 + 20 * sin(2 * PI * t / 300)).toInt()) + u16((30.0 * 128).toInt()) }
        tags.forEachIndexed { i, tag -> out.write(byteArrayOf(0x55, i.toByte()) + u16(8) + u64(tag)) }
        tags.clear()
        out.write(byteArrayOf(0x49) + u64(end) + u64(ntpBaseTick) + u64(ntpAtTickBase))
        val withoutCrc = out.toByteArray()
        val file = StoredFile(nextFileSequence++, withoutCrc + u32(crc(withoutCrc)))
        files.add(file)
        return file
    }

    private fun sendNextFile(seq: Byte) {
        val file = files.firstOrNull()
        if (file == null) {
            reply(byteArrayOf(0x87.toByte(), seq, 0xFC.toByte()))
            return
        }
        reply(byteArrayOf(0x87.toByte(), seq))
        var content = file.content
        if (faultCorruptNextFileCrc) {
            faultCorruptNextFileCrc = false
            content = content.copyOf().also { it[it.size - 1] = (it[it.size - 1].toInt() xor 0x5A).toByte() }
        }
        reply(byteArrayOf(0x08, 0) + u32(file.sequence.toLong()) + u32(content.size.toLong()))
        val chunks = content.toList().chunked(maxOf(240, mtu - 5))
        val drop = faultDropContentPacket
        faultDropContentPacket = null
        chunks.forEachIndexed { i, chunk ->
            if (i + 1 != drop) reply(byteArrayOf(0x09, (i + 1).toByte()) + chunk.toByteArray())
        }
        reply(byteArrayOf(0x0A, (chunks.size + 1).toByte()) + u32(crc(content)))
    }

    // ---- firmware transfer (OTA service) ------------------------------------------------------
    private fun otaAck(bytes: ByteArray) = send(otaAck, bytes)

    private fun receiveOta(frame: ByteArray) {
        when (frame[0].toInt()) {
            1 -> when (frame[1].toInt()) {
                0x13 -> {
                    otaHeader = null
                    otaBody.reset()
                    otaAck(byteArrayOf(3, 0x10) + u16(otaChunk))
                }
                -2 -> finishOta()
                -3 -> reboot()
            }
            2 -> {
                val length = le(frame, 1, 2).toInt()
                var data = frame.copyOfRange(3, 3 + length)
                if (otaHeader == null) {
                    otaHeader = data
                } else {
                    if (faultCorruptFirmwareChunk) {
                        faultCorruptFirmwareChunk = false
                        data = data.copyOf().also { it[0] = (it[0].toInt() xor 0xFF).toByte() }
                    }
                    otaBody.write(data)
                }
                otaAck(byteArrayOf(3, 2) + u16(length))
            }
        }
    }

    private fun finishOta() {
        val header = otaHeader ?: return otaAck(byteArrayOf(3, 4) + u32(0))
        val received = header + otaBody.toByteArray()
        val image = received.copyOf(received.size - 1)
        val xor = image.fold(0) { acc, b -> acc xor b.toInt() }.toByte()
        val offset = le(image, 30, 4).toInt()
        val computed = crc(image.copyOfRange(offset, image.size))
        if (xor != received.last() || computed != le(image, 6, 4)) {
            otaAck(byteArrayOf(3, 4) + u32(computed))
            return
        }
        installedImage = image
        pendingFirmware = String(image, 10, 16, Charsets.US_ASCII).trim('\u0000', ' ').removePrefix("v")
        otaAck(byteArrayOf(3, 2))
    }

    private fun reboot() {
        rebootCount++
        pendingFirmware?.let {
            firmware = it
            @Suppress("DEPRECATION")
            firmwareCharacteristic.value = cString(it)
        }
        pendingFirmware = null
        dropLink()
    }

    // ---- helpers ------------------------------------------------------------------------------
    private fun crc(bytes: ByteArray): Long = CRC32().apply { update(bytes) }.value

    private fun le(bytes: ByteArray, at: Int, n: Int): Long {
        var v = 0L
        for (i in n - 1 downTo 0) v = (v shl 8) or (bytes[at + i].toLong() and 0xFF)
        return v
    }

    private fun u16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
    private fun u24(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte())
    private fun u32(v: Long) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v.toInt()).array()
    private fun u64(v: Long) = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array()
    private fun f32(v: Float) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array()

    private companion object {
        val OTA_WRITE: UUID = UUID.fromString("3EA00002-FEF5-E4FF-9069-6A7F0AE28705")

        fun uuid(s: String): UUID = UUID.fromString(s)
        fun base(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805F9B34FB")

        @Suppress("DEPRECATION")
        fun readCharacteristic(uuid: UUID, value: String) =
            BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
                .apply { this.value = cString(value) }

        /** Its firmware keeps strings NUL-terminated and sends them so. */
        fun cString(value: String) = value.toByteArray() + 0

        fun writeCharacteristic(uuid: UUID, property: Int) =
            BluetoothGattCharacteristic(uuid, property, BluetoothGattCharacteristic.PERMISSION_WRITE)

        fun notifyCharacteristic(uuid: UUID) =
            BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ).apply {
                addDescriptor(BluetoothGattDescriptor(base("2902"), BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            }
    }
}
