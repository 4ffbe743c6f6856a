/*
 * Listens for connectivity broadcasts, works out the current network type, and logs the change
 * from the type seen last. On API 23 and above, detectNetworkType reads the active network's
 * transports. Below that, it uses the deprecated activeNetworkInfo. Wi-Fi is split further by
 * detectWifiType, which checks the connection frequency with is24GhzFrequency. currentNetworkType
 * lives on this receiver instance and starts at NONE, so the first broadcast logs a change from
 * NONE. Every broadcast produces a log entry, even when the type has not changed.
 */
package com.obrorix.healthmonitor.logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import com.obrorix.common.log.LogItem
import com.obrorix.common.util.LoggerUtils

class NetworkTypeLogger : BroadcastReceiver() {
    /**
     * Log entry built from the two types' toString values, so the message and both fields use the
     * readable names from NetworkType.
     */
    data class NetworkTypeLog(
        private val previous: NetworkType,
        private val current: NetworkType) : LogItem {
        override fun toDictionary(): HashMap<String, Any> {
            return hashMapOf(
                "message" to "Network connection changed from $previous to $current",
                "previousNetwork" to "$previous",
                "currentNetwork" to "$current"
            )
        }
    }

    companion object {
        /**
         * Only the channels from 1 to 14 can be used in a 2.4 GHz frequency band. Thus, all frequencies
         * from 2412 (channel 1) to 2484 (channel 14) belong to the 2.4GHz IEEE 802.11 band.
         */
        internal fun is24GhzFrequency(frequency: Int): Boolean = frequency in 2412..2484
    }

    enum class NetworkType {
        WIFI_24_GHZ, WIFI_5_GHZ, CELLULAR, VPN, NONE;

        /**
         * CELLULAR and NONE fall through to the plain enum name, so a log can read "from NONE to
         * WiFi 5GHz".
         */
        override fun toString(): String {
            return when (this) {
                WIFI_24_GHZ -> "WiFi 2.4GHz"
                WIFI_5_GHZ -> "WiFi 5GHz"
                VPN -> "VPN"
                else -> super.toString()
            }
        }
    }

    /**
     * Holds the type found at the previous broadcast; it is read as "previous" before being
     * overwritten in onReceive.
     */
    private var currentNetworkType: NetworkType = NetworkType.NONE

    private fun detectNetworkType(context: Context): NetworkType {
        var networkType = NetworkType.NONE
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let { conMgr ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 uses VersionCodes M for Marshmallow (23)
                val network = conMgr.activeNetwork
                // A null active network or null capabilities leaves the result at NONE.
                conMgr.getNetworkCapabilities(network)?.let { capabilities ->
                    when {
                        // The first matching branch wins, so a network reporting both Wi-Fi and
                        // VPN transports is logged as Wi-Fi.
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            networkType = detectWifiType(context)
                        }
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            networkType = NetworkType.CELLULAR
                        }
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                            networkType = NetworkType.VPN
                        }
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                // New method not introduced until API 23
                conMgr.activeNetworkInfo?.let { network ->
                    when (network.type) {
                        // Same mapping as the newer path; any other legacy type, or no active
                        // network, stays NONE.
                        ConnectivityManager.TYPE_WIFI -> {
                            networkType = detectWifiType(context)
                        }
                        ConnectivityManager.TYPE_MOBILE -> {
                            networkType = NetworkType.CELLULAR
                        }
                        ConnectivityManager.TYPE_VPN -> {
                            networkType = NetworkType.VPN
                        }
                    }
                }
            }
        }
        return networkType
    }

    private fun detectWifiType(context: Context): NetworkType {
        // We already know that it is a Wifi connection. Now we have to determine whether it is a
        // 2.4GHz or 5GHz connection.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        val frequency = wifiManager.connectionInfo.frequency
        // The frequency is in MHz, and anything outside 2412..2484 counts as 5 GHz. For example,
        // 2437 gives WIFI_24_GHZ, while 5180 or 0 gives WIFI_5_GHZ.
        return if (is24GhzFrequency(frequency)) {
            NetworkType.WIFI_24_GHZ
        } else {
            NetworkType.WIFI_5_GHZ
        }
    }

    /**
     * The intent's contents are not read; the new type comes from querying the system services at
     * the moment of delivery.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        detectNetworkType(context).let { newNetworkType ->
            LoggerUtils.logWarning(NetworkTypeLog(currentNetworkType, newNetworkType))
            currentNetworkType = newNetworkType
        }
    }
}
