/*
 * Reasons a run can fail, passed to EmbraceSUOTAProgressDelegate.onFail.
 */
package com.obrorix.embracebluetooth

enum class SUOTAFailure {
    CRC,
    UnmappedStatus,
    InvalidExecutor,
    InvalidChunkSize,
    Disconnection,
    Overflow,
    InvalidHeaderSize
}
