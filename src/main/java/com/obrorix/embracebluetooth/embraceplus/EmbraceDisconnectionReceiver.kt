/*
 * Single-callback contract for reacting to a disconnection.
 */
package com.obrorix.embracebluetooth.embraceplus

interface EmbraceDisconnectionReceiver {
  fun onDisconnection()
}
