/*
 * Enumerates four connection stages, from Disconnected through Streaming.
 */
package com.obrorix.empalink.ble

enum class E4AgentState {
    Disconnected,
    Connecting,
    Connected,
    Streaming;
}
