/*
 * Supplies network time as a Double from a suspending call.
 */
package com.obrorix.embracebluetooth.embraceplus

interface NTPTimeProvider {
    suspend fun time(): Double
}
