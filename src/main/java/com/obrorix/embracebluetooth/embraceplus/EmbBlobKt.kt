/*
 * Layout sizes and the "EmbBlob" logger shared within this package.
 */
package com.obrorix.embracebluetooth.embraceplus

import com.obrorix.embracebluetooth.core.EmbraceLogger

internal const val HEADER_SIZE = 22
internal const val EMB_FILE_END_PACKET_SIZE = 7

internal val logger = EmbraceLogger("EmbBlob")
