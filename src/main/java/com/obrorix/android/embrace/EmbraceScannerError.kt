/*
 * Reasons a scan can fail, passed to the callback's onScanFailed.
 */
package com.obrorix.android.embrace

enum class EmbraceScannerError {
    UnknownError,
    EmbraceNotFound,
    BluetoothMissing,
    LocationPermissionMissing
}
