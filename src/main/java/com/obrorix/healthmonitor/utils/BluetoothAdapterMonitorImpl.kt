/*
 * Publishes the Bluetooth adapter's state as LiveData, watching the system only while
 * bluetoothStatus has active observers. The first observer activates stateSource through the
 * mediator, and its onActive reads the current state and registers a state-change receiver. Losing
 * the last observer unregisters that receiver. The initial read and every broadcast post into
 * statusLiveData, which reaches observers only when the value changes.
 */
package com.obrorix.healthmonitor.utils

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.obrorix.common.util.LoggerUtils

class BluetoothAdapterMonitorImpl(private val context: Context) : BluetoothAdapterMonitor {

    override val bluetoothStatus: LiveData<Int>
        get() = status

    /**
     * Filled with postValue from startMonitoring and the receiver; equal consecutive values are
     * dropped before they reach status.
     */
    private val statusLiveData = MutableLiveData<Int>()
    private val stateSource: LiveData<Int> = object : LiveData<Int>() {
        override fun onActive() {
            startMonitoring()
        }

        override fun onInactive() {
            stopMonitoring()
        }
    }

    private val status: LiveData<Int> = MediatorLiveData<Int>().apply {
        // Observed only so that its active state starts and stops the monitoring
        addSource(stateSource) { }
        addSource(statusLiveData.distinctUntilChanged()) { value = it }
    }

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                LoggerUtils.logInfo("bluetoothChangesReceiver: new state is $state")
                if (state == BluetoothAdapter.STATE_OFF) {
                    LoggerUtils.logWarning("Bluetooth - Permission Denied")
                }
                // Transitional states such as turning on are forwarded too, not just on and off.
                statusLiveData.postValue(state)
            }
        }
    }

    private fun startMonitoring() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With no adapter, STATE_ON is posted and no receiver is registered, so the later
        // unregister throws and is only logged.
        if (bluetoothAdapter == null) {
            statusLiveData.postValue(BluetoothAdapter.STATE_ON)
        } else {
            statusLiveData.postValue(
                if (bluetoothAdapter.isEnabled) {
                    BluetoothAdapter.STATE_ON
                } else {
                    BluetoothAdapter.STATE_OFF
                }
            )
            val bluetoothFilter =
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            context.registerReceiver(stateReceiver, bluetoothFilter)
        }
    }

    private fun stopMonitoring() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as in the no-adapter case.
        try {
            context.unregisterReceiver(stateReceiver)
        } catch (e: Exception) {
            LoggerUtils.logException(e)
        }
    }
}
