/*
 * Serializes one timestamp procedure step as the procedure byte, the step byte, then both
 * timestamps in the order produced by bytes().
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.core.bytes

data class TimestampProcedureStep(
    val procedure: UByte,
    val step: UByte,
    val timestamp1: ULong,
    val timestamp2: ULong
) {
    fun getBytes(): ByteArray {
        return byteArrayOf(
            procedure.toByte(),
            step.toByte(),
            *timestamp1.bytes(),
            *timestamp2.bytes()
        )
    }
}
