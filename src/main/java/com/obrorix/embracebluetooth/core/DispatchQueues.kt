/*
 * Holds one shared main queue and makes a new named serial queue on each call.
 */
package com.obrorix.embracebluetooth.core

import app.serial.MainSerialQueue

object DispatchQueues {
    val main: SerialQueue = MainSerialQueue()

    fun serialQueueWithName(name: String): SerialQueue = SerialQueueImpl(name)
}
