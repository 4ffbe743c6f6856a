/*
 * Exposes a handler's serial queue, command control and packet router, and also receives
 * disconnection events.
 */
package com.obrorix.embracebluetooth.core

import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.embraceplus.EmbraceDisconnectionReceiver

interface EmbraceProtocolHandler: EmbraceDisconnectionReceiver {
    val queue: SerialQueue
    val control: EmbraceCommandControl
    val router: EmbracePacketRouter
}
