/*
 * Connection states of the connected device, declared from DISCONNECTED up to STREAMING.
 */
package com.obrorix.healthmonitor.logic.device

enum class DeviceConnectionStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    STREAMING
    ;
}
