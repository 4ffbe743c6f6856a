/*
 * Holds the image-layout limits, the delay between sends, and logging and CRC helpers shared by
 * the upgrade control. The limits set the accepted image sizes, the header size and the maximum
 * chunk size.
 */
@file:JvmName("EmbraceSUOTAControlKt")

package com.obrorix.embracebluetooth

import com.obrorix.embracebluetooth.util.Checksum

internal const val HEADER_FIRST_BYTE = 81.toByte()
internal const val HEADER_SECOND_BYTE = 113.toByte()
internal const val HEADER_SIZE = 34L
internal const val IMAGE_MAX_SIZE = 2_097_152L
internal const val HEADER_CRC_OFFSET = 6
internal const val HEADER_PAYLOAD_OFFSET = 30
internal const val CHUNK_MAX_SIZE = 511L
private const val INTERSEND_DELAY_FAST_MSEC = 10L

/**
 * 10 × 5 gives a 50 ms pause before each slice in transfer.
 */
internal const val INTERSEND_DELAY_STABLE_MSEC = INTERSEND_DELAY_FAST_MSEC * 5

internal fun logDebug(message: String) = EmbraceSUOTAControl.logger.d(message)
internal fun logInfo(message: String) = EmbraceSUOTAControl.logger.i(message)
internal fun logError(message: String) = EmbraceSUOTAControl.logger.e(message)

/**
 * Delegates to Checksum.crc32 with the length read from the header.
 */
internal fun CRC32(data: ByteArray, length: Int): UInt = Checksum.crc32(data, length)
