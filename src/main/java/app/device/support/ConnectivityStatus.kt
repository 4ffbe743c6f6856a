/*
 * Immutable snapshot of network state; the defaults describe a healthy, reachable server.
 */
package app.device.support

data class ConnectivityStatus(
    val connected: Boolean = true,
    val reachingServer: Boolean = true,
    val serverDown: Boolean = false
)
