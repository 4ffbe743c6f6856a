/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.obrorix.common.util

fun now(): Long {
    return System.currentTimeMillis()
}
