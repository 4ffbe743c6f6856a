/*
 * Marker subtype of Packet that adds no members.
 */
package com.obrorix.embracebluetooth.core

interface StreamingPacket : Packet
