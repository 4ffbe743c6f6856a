/*
 * Calls onCheckFail with the message only when condition is false; by default it does nothing.
 */
package com.obrorix.embracebluetooth.util

internal inline fun debugCheck(condition: Boolean, message: String, onCheckFail: (String) -> Unit = {}) {
    if (!condition) {
        onCheckFail(message)
    }
}
