package com.obrorix.empalink.e4

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import com.obrorix.empalink.Constants
import com.obrorix.empalink.DeviceInformationService
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the older wristband the empalink SDK drives (it replaces the real device), built on
 * Robolectric's Bluetooth shadows. It advertises as "Obrorix E4" with the record E4Scanner parses,
 * offers the sensor, status, command and device-information services E4Device uses, and once the
 * start command (0x02, seconds u32 LE, 0xFF, 0x01) is written it streams, every 250 ms, the
 * notifications its generated signals give (the layout EmpaC's stand-in unpacks): BVP a 1.2 Hz sine
 * at 64 Hz, GSR and temperature slow ramps at 4 Hz, acceleration at 32 Hz, battery each second.
 * It stops when the app closes the connection.
 */
class OlderDeviceStandIn(val address: String = "00:11:22:A1:B2:C3", private val rssi: Int = -50) {

    /** The last three octets of the address, reversed: what the advertisement carries. */
    val hardwareId = address.split(":").takeLast(3).reversed().joinToString("").lowercase()
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    val firmware = intArrayOf(2, 1, 5, 7)
    var batteryPercent = 87
    /** Whether the start command came. */
    @Volatile private var started = false

    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "older-device").apply { isDaemon = true } }
    private val enabled = mutableSetOf<UUID>()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var tick = 0

    fun bvp(i: Int) = (50 * sin(2 * PI * 1.2 * i / 64)).toFloat()
    fun gsr(i: Int) = 0.4f + 0.01f * i
    fun temperature(i: Int) = 32f + 0.05f * i
    fun acceleration(i: Int) = intArrayOf(i % 64 - 32, 0, 64)

    fun advertise() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName("Obrorix E4")
        shadowOf(device).setGattConnectionInterceptor { connected(it) }
        val id = hardwareId.chunked(2).map { it.toInt(16).toByte() }
        // From byte 17, as E4Scanner reads it: hardware major 1, minor 3, firmware major, minor, rev, build (u16 LE).
        val record = byteArrayOf(2, 0x01, 0x06, 22, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0, 0, 0) +
            id + ByteArray(4) + byteArrayOf(1, 3, firmware[0].toByte(), firmware[1].toByte(), firmware[2].toByte(),
            firmware[3].toByte(), 0, 0, 0) + byteArrayOf(11, 0x09) + "Obrorix E4".toByteArray()
        shadowOf(adapter.bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0))
    }

    /** The wearer presses the button: a tag on the control characteristic. */
    fun pressButton() = executor.execute { notify(Constants.STATUS_SERVICE, Constants.CONTROL_CHARACTERISTIC, byteArrayOf(1)) }

    private fun connected(newGatt: BluetoothGatt) {
        val shadow = shadowOf(newGatt)
        fun notifying(vararg uuids: UUID) = uuids.map { uuid ->
            BluetoothGattCharacteristic(uuid, PROPERTY_NOTIFY, 0).apply {
                addDescriptor(BluetoothGattDescriptor(NOTIFICATION_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
            }
        }
        fun service(uuid: UUID, characteristics: List<BluetoothGattCharacteristic>) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { characteristics.forEach { addCharacteristic(it) } }
        shadow.addDiscoverableService(service(Constants.SENSOR_SERVICE, notifying(Constants.BVP_CHARACTERISTIC,
            Constants.GSR_CHARACTERISTIC, Constants.ACC_CHARACTERISTIC, Constants.ST_CHARACTERISTIC)))
        shadow.addDiscoverableService(service(Constants.STATUS_SERVICE, notifying(Constants.BATTERY_CHARACTERISTIC,
            Constants.CONTROL_CHARACTERISTIC)))
        shadow.addDiscoverableService(service(Constants.CMD_SERVICE,
            listOf(BluetoothGattCharacteristic(Constants.CMD_CHARACTERISTIC, PROPERTY_WRITE, 0))))
        // Model number: firmware major, minor, rev and build (u16 LE) from byte 2.
        val model = BluetoothGattCharacteristic(DeviceInformationService.modelNumber, PROPERTY_READ, 0)
        model.value = byteArrayOf(0, 0, firmware[0].toByte(), firmware[1].toByte(), firmware[2].toByte(), firmware[3].toByte(), 0, 0, 0, 0)
        shadow.addDiscoverableService(service(DeviceInformationService.deviceInformation, listOf(model)))
        gatt = newGatt
        app = shadow.gattCallback
        shadow.setGattCallback(Air(shadow.gattCallback))
        // The link comes up a moment later, as over the air.
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }

    /** Sits between the shadow and the app: sees what the app writes, answers like the device. */
    private inner class Air(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
            app.onConnectionStateChange(gatt, status, newState)

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                synchronized(enabled) { enabled += descriptor.characteristic.uuid }
            }
            app.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            app.onCharacteristicRead(gatt, c, value, status)

        @Deprecated("the shadow calls this below API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
            app.onCharacteristicRead(gatt, c, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val command = c.value.copyOf()
            // The acknowledgement comes back over the air, after the write call has returned.
            executor.schedule({
                app.onCharacteristicWrite(gatt, c, status)
                if (c.uuid == Constants.CMD_CHARACTERISTIC && command.size == 7 && command[0] == 0x02.toByte() &&
                    command[5] == 0xFF.toByte() && command[6] == 0x01.toByte() && !started) {
                    started = true
                    executor.scheduleAtFixedRate({ stream() }, 0, 250, TimeUnit.MILLISECONDS)
                }
            }, 100, TimeUnit.MILLISECONDS)
        }
    }

    private fun stream() {
        val gatt = gatt ?: return
        if (shadowOf(gatt).isClosed) throw IllegalStateException("link closed") // ends the repeating task
        val le = { n: Int -> ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN) }
        for (p in 0 until 4) {
            val b = le(16)
            for (s in 0 until 4) b.putFloat(bvp(tick * 16 + p * 4 + s))
            notify(Constants.SENSOR_SERVICE, Constants.BVP_CHARACTERISTIC, b.array())
        }
        for (p in 0 until 2) {
            val b = le(12)
            for (s in 0 until 4) acceleration(tick * 8 + p * 4 + s).forEach { b.put(it.toByte()) }
            notify(Constants.SENSOR_SERVICE, Constants.ACC_CHARACTERISTIC, b.array())
        }
        notify(Constants.SENSOR_SERVICE, Constants.GSR_CHARACTERISTIC, le(4).putFloat(gsr(tick)).array())
        notify(Constants.SENSOR_SERVICE, Constants.ST_CHARACTERISTIC, le(4).putFloat(temperature(tick)).array())
        if (tick % 4 == 0) notify(Constants.STATUS_SERVICE, Constants.BATTERY_CHARACTERISTIC, byteArrayOf(batteryPercent.toByte()))
        tick++
    }

    private fun notify(service: UUID, characteristic: UUID, value: ByteArray) {
        val gatt = gatt ?: return
        if (shadowOf(gatt).isClosed || synchronized(enabled) { characteristic !in enabled }) return
        val c = gatt.getService(service).getCharacteristic(characteristic)
        c.value = value
        app?.onCharacteristicChanged(gatt, c, value)
    }

    companion object {
        private val NOTIFICATION_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
