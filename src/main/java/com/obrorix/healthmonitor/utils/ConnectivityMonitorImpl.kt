/*
 * Reports network connectivity and server health as LiveData of ConnectivityStatus. create() picks
 * a variant by API level, and each variant feeds connect and lose events into applyConnected.
 * While connected, applyConnected re-checks server reachability every minute and posts the result;
 * on disconnect it posts an offline status at once. notifyServerDown sets a flag that is carried
 * in each connected status, and it polls a status page every minute until that page reports
 * healthy.
 */
package com.obrorix.healthmonitor.utils

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device.support.ConnectivityStatus
import app.device.support.FirmwareImageResult
import com.obrorix.common.util.LoggerUtils
import com.obrorix.healthmonitor.DispatcherProvider
import java.net.URL
import com.obrorix.common.util.ServerOverride
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The private constructor leaves the two nested variants as the only subclasses.
 */
abstract class ConnectivityMonitorImpl private constructor(
    protected val connectivityManager: ConnectivityManager,
    private val dispatchers: DispatcherProvider
) : ConnectivityMonitor {

    @TargetApi(24)
    class Api24ConnectivityMonitor(
        connectivityManager: ConnectivityManager,
        dispatcherProvider: DispatcherProvider
    ) : ConnectivityMonitorImpl(connectivityManager, dispatcherProvider) {

        private val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                applyConnected(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                applyConnected(false)
            }
        }

        override fun startListening() {
            // Republishes the last value, which is false before any callback; the callback then
            // reports the current default network.
            applyConnected(connected)
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }

        override fun stopListening() {
            // Unregistering a callback that was never registered throws, so the error is logged
            // instead.
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                LoggerUtils.logException(e)
            }
            publishTask?.cancel(true)
        }

    }

    class LegacyConnectivityMonitor(
        private val context: Context,
        connectivityManager: ConnectivityManager,
        dispatcherProvider: DispatcherProvider
    ) : ConnectivityMonitorImpl(connectivityManager, dispatcherProvider) {

        /**
         * Each broadcast re-reads the active network instead of trusting the intent extras.
         */
        private val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                applyConnected(isNetworkConnected())
            }
        }


        override fun startListening() {
            applyConnected(isNetworkConnected())
            context.registerReceiver(receiver, intentFilter)
        }

        private fun isNetworkConnected(): Boolean {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

        override fun stopListening() {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                LoggerUtils.logException(e)
            }
            publishTask?.cancel(true)
        }

    }

    /**
     * Publish runs read this under the monitor lock, so results that arrive after a disconnect are
     * dropped.
     */
    protected var connected = false
    /**
     * applyConnected cancels this before scheduling anew, so only one periodic schedule is live at
     * a time.
     */
    protected var publishTask: ScheduledFuture<*>? = null
    private val publishExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val serverDownExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val statusSource: MutableLiveData<ConnectivityStatus> = MutableLiveData()

    override val connectivityStatus: LiveData<ConnectivityStatus> = statusSource

    /**
     * Set by notifyServerDown and cleared only when the status page reports healthy.
     */
    private var serverDown = false
    private var serverDownTask: ScheduledFuture<*>? = null

    @Synchronized
    protected fun applyConnected(
        value: Boolean
    ) {
        connected = value
        if (value) {
            publishTask?.cancel(true)
            // Runs at once, then every minute until cancelled; each tick launches a coroutine that
            // checks reachability and posts ConnectivityStatus(true, reachable, serverDown).
            publishTask = publishExecutor.scheduleAtFixedRate(
                {
                    GlobalScope.launch {
                        val reachingServer = FirmwareImageResult.isServerReachable(dispatchers)
                        synchronized(this@ConnectivityMonitorImpl) {
                            // A check can finish after a disconnect; this test keeps it from
                            // overwriting the offline status.
                            if (connected) {
                                statusSource.postValue(
                                    ConnectivityStatus(
                                        value,
                                        reachingServer,
                                        serverDown
                                    )
                                )
                            }
                        }
                    }
                },
                0,
                1,
                TimeUnit.MINUTES
            )
        } else {
            publishTask?.cancel(true)
            // Posted without a check, since with no network the server can't be reached.
            statusSource.postValue(ConnectivityStatus(connected = false, reachingServer = false))
        }
    }

    override fun notifyServerDown() {
        // Reapplying republishes at once with the flag set: if connected, it restarts the publish
        // job; if disconnected, it reposts the offline status.
        serverDown = true
        applyConnected(connected)
        serverDownTask?.cancel(true)
        // Replaces any earlier poll; checks start now and repeat every minute, with the fetch
        // running on the io dispatcher.
        serverDownTask = serverDownExecutor.scheduleAtFixedRate(
            {
                GlobalScope.launch {
                    val statusPageHealthy = async(dispatchers.io()) {
                        checkStatusPageHealthy()
                    }.await()
                    // Only a healthy result clears the flag, cancels the poll and republishes;
                    // failures keep it polling.
                    if (statusPageHealthy) {
                        serverDown = !statusPageHealthy
                        serverDownTask?.cancel(true)
                        applyConnected(connected)
                    }
                }
            },
            0,
            1,
            TimeUnit.MINUTES
        )


    }

    /**
     * Healthy only when status.indicator equals "none": an indicator of "minor" gives false, and a
     * network error, bad JSON or a missing key is logged and gives false.
     */
    private fun checkStatusPageHealthy(): Boolean {
        val statusPageURL = URL(ServerOverride.resolve("https://status.example/api/v2/status.json"))
        return try {
            val jsonObject =
                JSONObject(statusPageURL.readBytes().toString(Charsets.UTF_8))
            val statusDescription =
                jsonObject.getJSONObject("status").getString("indicator")
            statusDescription == "none"
        } catch (e: java.lang.Exception) {
            LoggerUtils.logWarning("Error while retrieving status.io", e)
            false
        }

    }


    companion object {
        fun create(
            context: Context,
            dispatcherProvider: DispatcherProvider
        ): ConnectivityMonitorImpl {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 24 (N) and later use the default-network callback; older versions use the
            // connectivity broadcast.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Api24ConnectivityMonitor(connectivityManager, dispatcherProvider)

            } else {
                LegacyConnectivityMonitor(context, connectivityManager, dispatcherProvider)
            }
        }
    }
}
