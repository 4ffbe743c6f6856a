package com.obrorix.embracebluetooth.embraceplus

/**
 * Sensor streams and rates to request from the device; getBytes turns them into the configuration
 * payload. The *Available flags are not read by getBytes.
 */
data class SensorConfiguration(
    val accEnabled: Boolean,

    val gyroEnabled: Boolean,

    val imuFrequency: ImuFrequency,

    val ppgFrequency: PPGFrequency,

    val edaFrequency: EDAFrequency,

    val tmpFrequency: TemperatureFrequency,

    /**
     * This flag is true by default,
     * you should consider set it false if the device has not accelerometers
     */
    val accAvailable: Boolean = true,

    /**
     * This flag is true by default,
     * you should consider set it false if the device has not gyroscopes
     */
    val gyroAvailable: Boolean = true,

    /**
     * This flag is true by default,
     * you should consider set it false if the device has not photoplethysmography
     */
    val ppgAvailable: Boolean = true,

    /**
     * This flag is true by default,
     * you should consider set it false if the device has not eda sensors
     */
    val edaAvailable: Boolean = true,

    /**
     * This flag is true by default,
     * you should consider set it false if the device has not temperature sensors
     */
    val tmpAvailable: Boolean = true
) {
    /**
     * rawValue is the code written by getBytes. invoke maps a code back and returns null for
     * unknown codes. Hz64 uses code 5, so codes do not follow rate order.
     */
    enum class ImuFrequency(val rawValue: UByte) {
        Off(0u),
        Hz26(1u),
        Hz52(2u),
        Hz104(3u),
        Hz208(4u),
        Hz64(5u);
        companion object {
            operator fun invoke(rawValue: UByte): ImuFrequency? {
                for (v in values()) {
                    if (v.rawValue == rawValue) {
                        return v
                    }
                }

                return null
            }
        }
    }

    enum class PPGFrequency(val rawValue: UByte) {
        Off(0u),
        Hz26(1u),
        Hz52(2u),
        Hz104(3u),
        Hz208(4u),

        /**
         * These reuse codes 1 to 4 from the entries above. invoke returns the first declared
         * match, so 1u maps to Hz26 and never to Hz32, though both encode as 1.
         */
        Hz32(1u),
        Hz64(2u),
        Hz128(3u),
        Hz256(4u);
        companion object {
            operator fun invoke(rawValue: UByte): PPGFrequency? {
                for (v in values()) {
                    if (v.rawValue == rawValue) {
                        return v
                    }
                }

                return null
            }
        }
    }

    enum class EDAFrequency(val rawValue: UByte) {
        Off(0u),
        Hz4(1u),
        Hz32(2u);
        companion object {
            operator fun invoke(rawValue: UByte): EDAFrequency? {
                for (v in values()) {
                    if (v.rawValue == rawValue) {
                        return v
                    }
                }

                return null
            }
        }
    }

    enum class TemperatureFrequency(val rawValue: UByte) {
        Off(0u),
        Hz1(1u),
        Hz4(2u);
        companion object {
            operator fun invoke(rawValue: UByte): TemperatureFrequency? {
                for (v in values()) {
                    if (v.rawValue == rawValue) {
                        return v
                    }
                }

                return null
            }
        }
    }

    fun getBytes(): ByteArray {
        // bit 0: accelerometer, bit 1: gyroscope
        val accByte = (if (accEnabled) 1 else 0) or (if (gyroEnabled) 2 else 0)
        // Accelerometer and gyroscope share one rate. With both disabled, the rate is sent as Off
        // whatever imuFrequency holds.
        val accAndGyroFreq = if (accByte == 0) ImuFrequency.Off.rawValue else imuFrequency.rawValue

        // Twelve bytes in four groups of type, enabled flag and rate code, ordered IMU, PPG, EDA,
        // temperature. Example: accelerometer only at Hz52 gives 00 01 02 for the first group.
        return byteArrayOf(
            *byteArrayOf(
                0.toByte(), // IMU_DATA_TYPE
                accByte.toByte(),
                accAndGyroFreq.toByte()
            ),
            *byteArrayOf(
                0x01, // PPG_DATA_TYPE
                (ppgFrequency != PPGFrequency.Off).binary.toByte(),
                ppgFrequency.rawValue.toByte()
            ),
            *byteArrayOf(
                0x02, // EDA_DATA_TYPE
                (edaFrequency != EDAFrequency.Off).binary.toByte(),
                edaFrequency.rawValue.toByte()
            ),
            *byteArrayOf(
                0x03, // TMP_DATA_TYPE
                (tmpFrequency != TemperatureFrequency.Off).binary,
                tmpFrequency.rawValue.toByte()
            )
        )
    }

    companion object {
        /**
         * These getters build a new instance on every read.
         */
        val dataCollectionFull104 get() = SensorConfiguration(
            accEnabled = true,
            gyroEnabled = false,
            imuFrequency = ImuFrequency.Hz104,
            ppgFrequency = PPGFrequency.Hz104,
            edaFrequency = EDAFrequency.Hz4,
            tmpFrequency = TemperatureFrequency.Hz1,
        )

        val dataCollectionFull52 get() = SensorConfiguration(
            accEnabled = true,
            gyroEnabled = false,
            imuFrequency = ImuFrequency.Hz52,
            ppgFrequency = PPGFrequency.Hz52,
            edaFrequency = EDAFrequency.Hz4,
            tmpFrequency = TemperatureFrequency.Hz1,
        )

        val dataCollectionFull64 get() = SensorConfiguration(
            accEnabled = true,
            gyroEnabled = false,
            imuFrequency = ImuFrequency.Hz64,
            ppgFrequency = PPGFrequency.Hz64,
            edaFrequency = EDAFrequency.Hz4,
            tmpFrequency = TemperatureFrequency.Hz1,
        )

        /**
         * Evaluated once when the companion is initialised, unlike the getters above; equal in
         * value to dataCollectionFull52.
         */
        val dataCollectionDefault = dataCollectionFull52

        /**
         * Every stream is off, so getBytes sends rate code 0 in each group.
         */
        val empty get() = SensorConfiguration(
            accEnabled = false,
            gyroEnabled = false,
            imuFrequency = ImuFrequency.Off,
            ppgFrequency = PPGFrequency.Off,
            edaFrequency = EDAFrequency.Off,
            tmpFrequency = TemperatureFrequency.Off,
        )
    }
}
